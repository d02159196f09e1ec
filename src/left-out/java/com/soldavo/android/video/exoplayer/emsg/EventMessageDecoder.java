/*
 * Turns one metadata sample into a Metadata object in one of two ways, chosen by the integer given
 * at construction. One way walks a binary section bit by bit, through a list of entries and each
 * entry's descriptors, and keeps one AppInfoTable for each entry that carries both strings it
 * looks for. It returns null when the first byte does not match or no entry qualifies. The other
 * way reads two null-terminated strings, two longs and the remaining bytes into a single
 * EventMessage. The only state is the final mode value, so decode keeps nothing between calls.
 */
package com.soldavo.android.video.exoplayer.emsg;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import okio.Okio;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

public final class EventMessageDecoder extends Okio {
    // 0 decodes event messages, any other value decodes application information tables
    public final int classId;

    public EventMessageDecoder(int i) {
        this.classId = i;
    }

    /**
     * Both parsers index the buffer's backing array from 0 up to buffer.limit(), whatever the
     * buffer's position.
     */
    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
        int i2 = this.classId;
        if (i2 != 0) {
            Metadata metadata = null;
            // 0x74 is the application information table id
            if (buffer.get() == 116) {
                ParsableBitArray sectionData = new ParsableBitArray(buffer.limit(), buffer.array());
                sectionData.skipBits(12);
                int sectionLength = sectionData.readBits(12);
                // After 24 bits the reader sits at byte 3, so crcPosition is 3 + sectionLength -
                // 4; e.g. a sectionLength of 40 stops the entry loop before byte 39, leaving the
                // section's last 4 bytes unread.
                int bytePosition = sectionData.getBytePosition();
                int crcPosition = (bytePosition + sectionLength) - 4;
                // Skips 44 fixed bits, then a 12-bit length whose bytes are skipped whole, then 16
                // more bits, which leaves the reader at the first entry.
                sectionData.skipBits(44);
                int descriptorsLength = sectionData.readBits(12);
                sectionData.skipBytes(descriptorsLength);
                sectionData.skipBits(16);
                ArrayList<AppInfoTable> appInfoTables = new ArrayList<>();
                // Each pass reads one entry: 48 skipped bits, an 8-bit value kept as appId, 4
                // skipped bits and the 12-bit length of the entry's descriptor block.
                while (sectionData.getBytePosition() < crcPosition) {
                    sectionData.skipBits(48);
                    int appId = sectionData.readBits(8);
                    sectionData.skipBits(4);
                    int descriptorsLength2 = sectionData.readBits(12);
                    int descriptorsEndPosition = sectionData.getBytePosition() + descriptorsLength2;
                    // Reset for each entry, so strings found in one entry never carry into the
                    // next.
                    String providerName = null;
                    String serviceName = null;
                    // Each descriptor is a tag byte, a length byte and that many content bytes.
                    while (sectionData.getBytePosition() < descriptorsEndPosition) {
                        int descriptorTag = sectionData.readBits(8);
                        int descriptorLength = sectionData.readBits(8);
                        int descriptorContentsEndPosition = sectionData.getBytePosition() + descriptorLength;
                        if (descriptorTag == 2) {
                            int transportProtocolLabel = sectionData.readBits(16);
                            sectionData.skipBits(8);
                            // In a tag-2 descriptor only label 3 is parsed; any other label leaves
                            // providerName as it was.
                            if (transportProtocolLabel == 3) {
                                // Each pass reads a string with an 8-bit length into providerName,
                                // so when there are several the last one wins. It then reads an
                                // 8-bit count of length-prefixed runs and skips each one; e.g.
                                // bytes 2 'a' 'b' 1 1 'x' set "ab" and skip one run of one byte.
                                while (sectionData.getBytePosition() < descriptorContentsEndPosition) {
                                    int serviceNameLength = sectionData.readBits(8);
                                    Charset charset = Charsets.US_ASCII;
                                    byte[] bArr = new byte[serviceNameLength];
                                    sectionData.readBytes(bArr, serviceNameLength);
                                    providerName = new String(bArr, charset);
                                    int urlLength = sectionData.readBits(8);
                                    for (int i3 = 0; i3 < urlLength; i3++) {
                                        sectionData.skipBytes(sectionData.readBits(8));
                                    }
                                }
                            }
                        } else if (descriptorTag == 21) {
                            // The whole content becomes serviceName as ASCII; a zero length gives
                            // an empty string.
                            Charset charset2 = Charsets.US_ASCII;
                            byte[] bArr2 = new byte[descriptorLength];
                            sectionData.readBytes(bArr2, descriptorLength);
                            serviceName = new String(bArr2, charset2);
                        }
                        // Jumping to the recorded end skips the content of other tags and realigns
                        // the reader, however much the branch above consumed.
                        sectionData.setPosition(descriptorContentsEndPosition * 8);
                    }
                    // Realigns to the end of the entry's descriptor block, as the per-descriptor
                    // jump does.
                    sectionData.setPosition(descriptorsEndPosition * 8);
                    // An entry is kept only when both strings were found; e.g. "ab" and "cd" give
                    // "abcd", while an empty serviceName gives a copy of providerName.
                    if (!(providerName == null || serviceName == null)) {
                        if (serviceName.length() != 0) {
                            serviceName = providerName.concat(serviceName);
                        } else {
                            serviceName = new String(providerName);
                        }
                        appInfoTables.add(new AppInfoTable(appId, serviceName));
                    }
                }
                // With no entry kept, the method returns null, not an empty Metadata.
                if (!appInfoTables.isEmpty()) {
                    metadata = new Metadata(appInfoTables);
                }
            }
            return metadata;
        }
        // The event layout is two null-terminated strings, two 8-byte longs, then every remaining
        // byte up to the limit as the body.
        ParsableByteArray emsgData = new ParsableByteArray(buffer.limit(), buffer.array());
        // checkNotNull throws if readNullTerminatedString returns null, so no EventMessage is
        // built with a null string.
        String schemeIdUri = Assertions.checkNotNull(emsgData.readNullTerminatedString());
        String value = Assertions.checkNotNull(emsgData.readNullTerminatedString());
        long durationMs = emsgData.readLong();
        long id = emsgData.readLong();
        // Copies from the position after the two longs up to the limit; with no bytes left,
        // messageData is an empty array.
        byte[] messageData = Arrays.copyOfRange(emsgData.data, emsgData.position, emsgData.limit);
        return new Metadata(new EventMessage(schemeIdUri, value, durationMs, id, messageData));
    }
}
