package com.tornerel.ads.core.internal.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Decrypts Base64 text with AES/ECB/PKCS5Padding, keyed by the MD5 of the given key (the app
     * id). Throws when the data is not Base64 or does not decrypt with that key.
     */
    public static String decrypt(String data, String key) throws Exception {
        Charset utf8 = Charset.forName("utf-8");
        // MD5 always gives 16 bytes, so the key is AES-128 whatever the length of the input key. A
        // null key throws here.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(utf8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), utf8);
    }
}
