/*
 * Decrypts Base64 text that was encrypted with AES-CBC and PKCS5 padding. decryptWithShopKeys
 * derives the IV from a SHA-256 hash of the app key and the key from a hash of the shop URL
 * followed by the app key. It passes both to decryptData, which decodes the Base64 text, calls
 * aesDecrypt and returns the plaintext as a UTF-8 string.
 */
package co.belvirex.app.id_voggBfQKf3.features;

import android.content.Context;
import android.util.Base64;

import ecommerce.plobalapps.shopify.common.Utility;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import privaza.android.baselib.analytics.AppConfig;

public class AesCrypto {

    public static final String logTag = "a";

    /**
     * The IV must be 16 bytes and the key 16, 24 or 32 bytes. The base64 parameter takes
     * already-decoded ciphertext bytes, not Base64 text. A wrong key usually shows up as
     * BadPaddingException.
     */
    public static byte[] aesDecrypt(byte[] iv, byte[] key, byte[] base64)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParamSpec);
        return cipher.doFinal(base64);
    }

    /**
     * Returns null when any of the listed crypto exceptions occurs. Other exceptions, such as
     * those from Base64 decoding, reach the caller.
     */
    public static String decryptData(String encryptedData, String ne1, String secretKey) {
        try {
            byte[] data = aesDecrypt(ne1.getBytes(StandardCharsets.UTF_8), secretKey.getBytes(StandardCharsets.UTF_8), Base64.decode(encryptedData, Base64.DEFAULT));
            String decryptedData = new String(data, StandardCharsets.UTF_8);
            return decryptedData;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String decryptWithShopKeys(Context context, String encryptedData) {
        String appKey = AppConfig.clientInfo.getApp_key();
        String shopUrl = Utility.getInstance(context).getShop_url();
        String secretKey = shopUrl + appKey;
        // Each digest becomes 64 lowercase hex characters. The first 16 of the app key hash become
        // a 16-byte IV, and the first 32 of the second hash become a 32-byte key, so decryption
        // runs as AES-256.
        String finalAppKey = sha256Hex(appKey);
        String finalSecretKey = sha256Hex(secretKey);
        return decryptData(encryptedData, finalAppKey.substring(0, 16), finalSecretKey.substring(0, 32));
    }

    public static String sha256Hex(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes here uses the platform default charset, unlike the UTF-8 conversions in
            // decryptData.
            digest.update(base.getBytes());
            return toHex(digest.digest());
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Each byte is masked to 0..255 and 256 is added, so it always has three hex digits, and then
     * the leading 1 is dropped. For example, byte 5 gives 105 and then 05, and byte -1 gives 1ff
     * and then ff.
     */
    private static String toHex(byte[] hash) {
        StringBuffer hexString = new StringBuffer();
        for (byte aHash : hash) {
            // two lowercase hex digits per byte, zero-padded
            hexString.append(Integer.toString((aHash & 0xff) + 0x100, 16).substring(1));
        }
        String hash256 = hexString.toString();
        return hash256;
    }
}
