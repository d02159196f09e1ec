package com.soldavo.android.ui.ebook.test;

import com.soldavo.android.ebook.BookDrmManager;

import javax.crypto.spec.SecretKeySpec;

import okio.AsyncTimeout$Companion;
import okio.Utf8;

@SuppressWarnings(value = {"NullableProblems"})
public final class TestBookDrmManager implements BookDrmManager {
    public final String                 mediaKey;
    public final AsyncTimeout$Companion cryptoUtil;
    public final SecretKeySpec          keySpec;

    @Override
    public byte[] decrypt(byte[] contents) {
        try {
            // Every call decrypts with the same key and mediaKey.
            byte[] decrypt = AsyncTimeout$Companion.decrypt(contents, keySpec, mediaKey);
            Utf8.checkNotNullExpressionValue("{\n\t\t\tcryptoUtil.decrypt(\u2026t, keySpec, mediaKey)\n\t\t}", decrypt);
            return decrypt;
        } catch (Throwable ignored) {
        }
        // Any failure gives an empty array, so callers never receive null.
        return new byte[0];
    }

    public TestBookDrmManager(String mediaKey, byte[] decryptionKey) {
        Utf8.checkNotNullParameter("mediaKey", mediaKey);
        Utf8.checkNotNullParameter("decryptionKey", decryptionKey);
        this.mediaKey = mediaKey;
        this.cryptoUtil = new AsyncTimeout$Companion();
        // The raw decryptionKey bytes are wrapped as an AES key.
        this.keySpec = new SecretKeySpec(decryptionKey, "AES");
    }
}
