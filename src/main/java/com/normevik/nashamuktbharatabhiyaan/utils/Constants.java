package com.normevik.nashamuktbharatabhiyaan.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The server's address and the app's wire encryption. The server side encrypts and decrypts the
 * same way: AES/CBC/PKCS5Padding, sent as one line of standard Base64.
 */
public class Constants {

    /**
     * Root of every request, ending in "/". Set by the system property "nmba.server.url"; the
     * default is the local server stand-in of stubs/.
     */
    public static final String BASE_URL = System.getProperty("nmba.server.url", "http://127.0.0.1:8086/");

    /**
     * The server hands out stored files (photos, pictures, uploaded files) by name under this
     * address.
     */
    public static final String FILE_URL = BASE_URL + "FileDownload/download1?fileName=";

    /**
     * Snapshot of the form's answers that MVUploadDataScreen keeps while it rebuilds its form.
     */
    public static JSONObject reqJson;

    private static final byte[] KEY = "NMBA-wire-key-16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "NMBA-wire-iv-016".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plainText) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String encryptedText) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptedText.trim(), Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
