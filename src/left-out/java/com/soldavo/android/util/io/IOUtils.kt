/*
 * Stream helpers on top of commons-io: quiet closing, byte copying with a count, reading a whole
 * stream into bytes, and decoding a whole stream into a String. copy is the core loop; toByteArray
 * runs it through a ThresholdingOutputStream wired to the id-0 lambda and a
 * SharedCallbackListener, and toString reads into the char array obtained from
 * SCRATCH_CHAR_BUFFER_RW. The companion's initializer sets both shared fields before any method
 * can use them.
 */
package com.soldavo.android.util.io

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Objects

import org.apache.commons.io.output.StringBuilderWriter
import org.apache.commons.io.output.ThresholdingOutputStream
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream

abstract class IOUtils {

    companion object {
        @JvmField
        val EMPTY_BYTE_ARRAY: ByteArray

        /**
         * Supplies, through get(), the char array that toString reads into on each call.
         */
        @JvmField
        val SCRATCH_CHAR_BUFFER_RW: ScratchBufferThreadLocal

        init {
            File.separatorChar
            EMPTY_BYTE_ARRAY = ByteArray(0)
            System.lineSeparator()
            StandardLineSeparator.LF.getString()
            StandardLineSeparator.CRLF.getString()
            ScratchBufferThreadLocal(ScratchBufferSupplier(0), 0)
            SCRATCH_CHAR_BUFFER_RW = ScratchBufferThreadLocal(ScratchBufferSupplier(1), 1)
        }

        /**
         * Swallows any IOException from close; a null argument does nothing.
         */
        @JvmStatic
        fun closeQ(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignored: IOException) {
                }

            }
        }

        /**
         * Copies in 8192-byte chunks until read returns -1 and returns the byte count, or -1 past
         * Integer.MAX_VALUE: 3,000,000,000 bytes are all written but the result is -1. Only
         * inputStream is null-checked, and neither stream is closed.
         */
        @JvmStatic
        fun copy(inputStream: InputStream, outputStream: OutputStream): Int {
            val byteBuffer: ByteArray = ByteArray(8192)
            var c: Int
            Objects.requireNonNull(inputStream, "inputStream")
            var count: Long = 0
            while (inputStream.read(byteBuffer).also({ c = it }) != -1) {
                outputStream.write(byteBuffer, 0, c)
                count += c.toLong()
            }
            if (count > Integer.MAX_VALUE) {
                return -1
            }
            return count.toInt()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun toByteArray(inputStream: InputStream): ByteArray {
            Charset.defaultCharset()
            Charset.defaultCharset()
            // The bytes end up in functionOutput, which is handed to SharedCallbackListener and
            // read back after the copy.
            val functionOutput = UnsynchronizedByteArrayOutputStream()
            // Passing the maximum size makes the first lambda reject the input
            ThresholdingOutputStream(`IOUtils$$ExternalSyntheticLambda0`(0), SharedCallbackListener(0, functionOutput)).use { outputStream ->
                copy(inputStream, outputStream)
                // The array is taken inside use, before the thresholding stream is closed on
                // leaving the block.
                return functionOutput.toByteArray()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun toString(inputStream: InputStream, charset: Charset?): String {
            val builderWriter = StringBuilderWriter()
            // A null charset falls back to the platform default.
            val reader: Reader = InputStreamReader(inputStream, charset ?: Charset.defaultCharset())
            val charArray: CharArray = SCRATCH_CHAR_BUFFER_RW.get() as CharArray
            val streamBuffer: CharArray = charArray
            // The reused buffer is cleared so nothing from an earlier call remains in it; only the
            // first n chars of each read are appended.
            Arrays.fill(streamBuffer, '\u0000')
            while (true) {
                val n: Int = reader.read(charArray)
                // A read of -1 marks end of input and returns everything gathered so far.
                if (-1 == n) return builderWriter.builder.toString()
                builderWriter.write(charArray, 0, n)
            }
        }
    }
}
