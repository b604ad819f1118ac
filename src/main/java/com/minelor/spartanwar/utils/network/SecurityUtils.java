/*
 * String and byte helpers for URL coding, an MD5 hex digest, Base64 and AES. The Base64 AES
 * wrappers chain the lower methods: encryptAesBase64 runs encryptAes in CBC mode with a
 * zero-filled 16-byte IV, Base64-encodes the result without line breaks, then URL-encodes it.
 * decryptAesBase64 and decryptBase64Bytes undo the Base64 step and call decryptAes with the key
 * from NetUtils.fuck() and the same kind of IV. Failures inside the try blocks are logged through
 * AppLog and turned into a fallback value (the input, an empty string or null) rather than thrown.
 */
package com.minelor.spartanwar.utils.network;

import android.util.Base64;

import com.minelor.spartanwar.utils.system.AppLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class SecurityUtils {

    public static String urlDecode(String string) {
        try {
            // The one-argument URLDecoder.decode uses the platform default charset; on a failure,
            // such as a malformed percent escape, the input comes back unchanged.
            return java.net.URLDecoder.decode(string);
        } catch (Exception e) {
            AppLog.logException("SecurityUtils", e);
            return string;
        }
    }


    public static String urlEncode(String string) {
        try {
            // Spaces become '+' and other reserved characters become percent escapes in the
            // platform default charset; on failure the input is returned as is.
            return java.net.URLEncoder.encode(string);
        } catch (Exception e) {
            AppLog.logException("SecurityUtils", e);
            return string;
        }
    }

    public static String md5Hex(String plainText) {
        MessageDigest md;
        try {
            // If no MD5 provider is available the method returns an empty string instead of a
            // digest.
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            AppLog.logException("SecurityUtils", e);
            return "";
        }
        // Each char is cast to a byte, keeping only its low 8 bits; ASCII text hashes the same as
        // its ASCII bytes, while a char such as U+4E2D contributes only 0x2D.
        char[] charArray = plainText.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255 before it is formatted.
            int val = md5Bytes[i] & 0xff;
            // toHexString drops leading zeros, so 0x0A would print as "a"; the padding keeps each
            // byte at two digits, giving 32 characters for the 16-byte digest.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString().toUpperCase();
    }

    // base64
    public static String base64Encode(String str) {
        // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 output on one
        // line with no trailing newline.
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }

    // AES
    /**
     *
     * @param cleartext 需要加密的字符串
     * @param secretKey 加密的key
     */
    public static String encryptAesBase64(String cleartext, String secretKey) {
        // Stays empty if any step below throws, so callers get "" on failure.
        String encryptedData = "";
        // A null or empty key falls back to the key from NetUtils.fuck(), the same one the two
        // decrypt helpers use.
        if (secretKey == null || secretKey.length() == 0) {
            secretKey = NetUtils.fuck();
        }
        try {
            // The key bytes must be 16, 24 or 32 long, or encryptAes yields null and no ciphertext
            // is produced; the non-null IV selects CBC mode.
            encryptedData = urlEncode(Base64.encodeToString(encryptAes(
                            cleartext.getBytes(), secretKey.getBytes(), new byte[16]),
                            Base64.NO_WRAP));
        } catch (NullPointerException npe) {
            AppLog.logException("SecurityUtils", npe);
        } catch (Exception e) {
            AppLog.logException("SecurityUtils", e);
        }

        return encryptedData.equals("null") ? "" : encryptedData;
    }

    public static String decryptAesBase64(byte[] encryptedData){
        String result = "";
        try {
            // The argument holds Base64 text as bytes, not raw ciphertext; decoding, decryption or
            // string building that fails leaves result empty.
            byte[] decoded = Base64.decode(encryptedData, Base64.NO_WRAP);
            // The plaintext bytes are read as UTF-8, while encryptAesBase64 encodes with the
            // platform default charset, so both sides must use UTF-8 for text to round-trip.
            result = new String(decryptAes(decoded, NetUtils.fuck().getBytes(), new byte[16]),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.logException("SecurityUtils", e);
        } catch (NullPointerException npe) {
            AppLog.logException("SecurityUtils", npe);
        } catch (Exception e) {
            AppLog.logException("SecurityUtils", e);
        }
        return result.equals("null") ? "" : result;
    }

    public static byte[] decryptBase64Bytes(byte[] encryptedData){
        // Returns null rather than an empty array when decoding or decryption fails; unlike
        // decryptAesBase64 the plaintext stays as bytes.
        byte[] decoded = null;
        try {
            decoded = Base64.decode(encryptedData, Base64.NO_WRAP);
            decoded = decryptAes(decoded, NetUtils.fuck().getBytes(),
                    new byte[16]);
        } catch (NullPointerException e) {
            AppLog.logException("SecurityUtils", e);
            decoded = null;
        } catch (Exception e) {
            AppLog.logException("SecurityUtils", e);
            decoded = null;
        }
        return decoded;
    }

    public static byte[] encryptAes(byte[] content, byte[] keyBytes, byte[] ivBytes) {
        byte[] result = null;
        // Key lengths of 16, 24 and 32 bytes select AES-128, -192 and -256; a null key or any
        // other length skips encryption and returns null.
        if (keyBytes != null && (keyBytes.length == 16 || keyBytes.length == 24 || keyBytes.length == 32)) {
            // A 16-byte IV selects CBC, a null IV selects ECB, and any other IV length returns
            // null without logging.
            if (ivBytes == null || ivBytes.length == 16) {
                try {
                    javax.crypto.SecretKey key;
                    javax.crypto.Cipher cipher;
                    if (ivBytes != null) {
                        key = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES/CBC/PKCS7Padding");
                        cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding");
                        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(ivBytes));
                    }  else {
                        key = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES/ECB/PKCS7Padding");
                        cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS7Padding");
                        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
                    }
                    // PKCS7 padding rounds the output up to the next multiple of 16 bytes, so 5
                    // bytes of input give 16 and exactly 16 bytes give 32.
                    result = cipher.doFinal(content);
                } catch (Exception e) {
                    AppLog.logException("SecurityUtils", e);
                }
            }
        }
        return result;
    }

    /**
     * Mirrors encryptAes with the same key and IV rules but logs which check failed; content must
     * come from the same key, IV and mode, or doFinal throws on bad padding and null is returned.
     */
    public static byte[] decryptAes(byte[] content, byte[] keyBytes, byte[] iv) {
        byte[] result = null;
        if (keyBytes != null && (keyBytes.length == 16 || keyBytes.length == 24 || keyBytes.length == 32)) {
            if (iv == null || iv.length == 16) {
                try {
                    javax.crypto.SecretKey key;
                    javax.crypto.Cipher cipher;
                    if (iv != null) {
                        key = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES/CBC/PKCS7Padding");
                        cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding");
                        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(iv));
                    }  else {
                        key = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES/ECB/PKCS7Padding");
                        cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS7Padding");
                        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
                    }
                    result = cipher.doFinal(content);
                } catch (Exception e) {
                    AppLog.logException("SecurityUtils", e);
                }
            } else {
                AppLog.logError("SecurityUtils", "iv's bit length is not 16");
            }
        } else {
            AppLog.logError("SecurityUtils", "key's bit length is not 128/192/256");
        }
        return result;
    }
}
