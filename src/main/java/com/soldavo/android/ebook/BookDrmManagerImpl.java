package com.soldavo.android.ebook;

import android.util.Base64;

import com.soldavo.android.bean.PlayableContent;
import com.soldavo.android.download.DownloadSqlOpenHelper;
import com.soldavo.android.download.DownloadsDataStore;
import com.soldavo.android.service.Framework;
import com.soldavo.android.sqlite.OfflineLicenseDataStore;
import com.soldavo.android.util.AESCryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.apache.commons.io.IOUtils;

public final class BookDrmManagerImpl implements BookDrmManager {

    public final PlayableContent content;
    public final AESCryptoUtil cryptoUtil;
    public final OfflineLicenseDataStore offlineLicenseDate;
    public final SecretKeySpec keySpec;
    public final byte[] emptyByteArray;

    public BookDrmManagerImpl(PlayableContent content) {
        byte[] byteArray;

        Objects.requireNonNull(content, "content");
        this.content = content;
        cryptoUtil = new AESCryptoUtil();
        offlineLicenseDate = Framework.instance.offlineLicenseDataStore;
        emptyByteArray = new byte[0];

        try {
            byteArray = getDecryptionKey();
        } catch (Throwable t) {
            try {
                // fall back to converting a key file from the downloads directory
                byteArray = upgradeKey();
            } catch (Throwable t2) {
                byteArray = emptyByteArray;
            }
        }

        keySpec = new SecretKeySpec(byteArray, "AES");
    }

    @Override
    public final byte[] decrypt(byte[] file) {
        byte[] decrypted;
        try {
            AESCryptoUtil cryptoUtil = this.cryptoUtil;
            SecretKeySpec key = this.keySpec;
            String mediaKey = this.content.getMediaKey();
            cryptoUtil.getClass();
            decrypted = cryptoUtil.decrypt(file, key, mediaKey);
            Objects.requireNonNull(decrypted, "{\n\t\t\tcryptoUtil.decrypt(\u2026his.content.mediaKey)\n\t\t}");
        } catch (Throwable t) {
            decrypted = this.emptyByteArray;
        }

        return decrypted;
    }

    /**
     * Retrieve the stored offline license key for the content, base-64 decode it and decrypt it.
     *
     * @return byte array of the decrypted key or throws exception
     * @throws Exception
     */
    public final byte[] getDecryptionKey() throws Exception {
        String mediaKey = content.getMediaKey();
        String offlineLicenseKey = offlineLicenseDate.getOfflineLicenseKey(mediaKey);
        if (StringsKt.isBlank(offlineLicenseKey)) { // key not found
            throw new Exception();
        }

        Charset charset = Charsets.UTF_8;

        byte[] licenseKeyUTF8 = offlineLicenseKey.getBytes(charset);
        Objects.requireNonNull(licenseKeyUTF8, "this as java.lang.String).getBytes(charset)");

        byte[] b64decodedLicenseKey = Base64.decode(licenseKeyUTF8, Base64.DEFAULT);
        byte[] decrypter = buildDecrypter();
        cryptoUtil.getClass();

        // SHA-1 digest of the decrypter, truncated to 16 bytes, is the AES key
        SecretKeySpec decryptKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(decrypter), 16), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(2, decryptKey);
        byte[] decrypted = cipher.doFinal(b64decodedLicenseKey);

        Objects.requireNonNull(decrypted, "cryptoUtil.decrypt(Base6\u2026FAULT), buildDecrypter())");
        return decrypted;
    }

    /**
     * Reads the key file (mediaKey + ".key") from the download location, decrypts it with a key
     * derived from the circulation due date, patron id and circ id, stores the key re-encrypted
     * as the offline license key, deletes the file and returns the key.
     *
     * @return byte array of the decrypted key or throws exception
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public final byte[] upgradeKey() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AESCryptoUtil cryptoUtil = this.cryptoUtil;
        PlayableContent content = this.content;
        FileInputStream stream = null;
        byte[] key;

        try {
            DownloadsDataStore downloadsDataStore = Framework.instance.downloadsDataStore;
            long contentId = content.getContentId();
            String directoryName = ((DownloadSqlOpenHelper) downloadsDataStore).getDownloadLocation(contentId);
            File keyFile = new File(directoryName, content.getMediaKey() + ".key");

            // dueDate:patronId:circId
            byte[] decrypter;
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
                long circDueDate = content.getCircDueDate();
                decrypter = (dateFormat.format(new Date(circDueDate)) + ":" + content.getPatronId() + ":" + content.getCircId())
                        .getBytes(Charsets.UTF_8);
                Objects.requireNonNull(decrypter, "this as java.lang.String).getBytes(charset)");
            } catch (Throwable t) {
                decrypter = this.emptyByteArray;
            }

            stream = new FileInputStream(keyFile);
            byte[] base64Decoded = Base64.decode(IOUtils.toByteArray(stream), Base64.DEFAULT);

            cryptoUtil.getClass();
            SecretKeySpec decryptionPassword = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(decrypter), 16), "AES");
            Cipher decrypterCipher = Cipher.getInstance("AES");
            decrypterCipher.init(Cipher.DECRYPT_MODE, decryptionPassword);
            key = decrypterCipher.doFinal(base64Decoded);
            Objects.requireNonNull(key, "cryptoUtil.decrypt(\n\t\t\t\t\u2026se64.DEFAULT), decrypter)");

            byte[] newDecrypter = this.buildDecrypter();
            byte[] encryptedKey = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(newDecrypter), 16);

            SecretKeySpec encryptionPassword = new SecretKeySpec(encryptedKey, "AES");
            Cipher encrypter = Cipher.getInstance("AES");
            encrypter.init(Cipher.ENCRYPT_MODE, encryptionPassword);

            byte[] encommunited = Base64.encode(encrypter.doFinal(key), Base64.DEFAULT);

            // store the re-encrypted key as the offline license key
            OfflineLicenseDataStore offlineLicenseDate = this.offlineLicenseDate;
            String mediaKey = content.getMediaKey();
            Objects.requireNonNull(encommunited, "newKey");
            offlineLicenseDate.setOfflineLicenseKey(mediaKey, new String(encommunited, Charsets.UTF_8));
            keyFile.delete();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable t) {
                    // ignore close failures
                }
            }
        }

        return key;
    }

    /**
     * Builds the decrypter for the stored key - concatenates media key, patron id and media key
     *
     * @return the decrypter as a byte array
     */
    public final byte[] buildDecrypter() {
        PlayableContent content = this.content;
        // mediaKey:patronId:mediaKey
        byte[] bytes = (content.getMediaKey() + ":" + content.getPatronId() + ":" + content.getMediaKey()).getBytes(Charsets.UTF_8);

        Objects.requireNonNull(bytes, "this as java.lang.String).getBytes(charset)");
        return bytes;
    }
}
