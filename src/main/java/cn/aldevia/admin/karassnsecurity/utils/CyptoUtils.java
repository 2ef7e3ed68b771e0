/*
 * Encrypts strings with DES in CBC mode and carries the ciphertext as uppercase hex. encrypt and
 * decrypt derive the key from the password's bytes and build the same IV, so only the same
 * password reverses a value. bytesToHex and hexToBytes convert between cipher bytes and text.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CyptoUtils {
    /**
     * 加密算法 DES
     */
    public static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    public static String encrypt(String password, String plainText) {
        // 加密失败时返回 null
        String encrypted = null;
        if (plainText == null) {
            return encrypted;
        }
        try {
            // DESKeySpec takes the first 8 bytes of the password and throws if there are fewer
            // than 8; the catch turns that into a null result.
            DESKeySpec keySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding rounds up to whole 8-byte blocks. For example, 5 bytes of text become
            // 8 cipher bytes (16 hex characters), and 8 bytes become 16 because a full padding
            // block is added.
            byte[] cipherBytes = cipher.doFinal(plainText.getBytes());
            encrypted = bytesToHex(cipherBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static String decrypt(String password, String encrypted) {
        // 解密失败时返回原文
        String plainText = encrypted;
        if (encrypted == null) {
            return plainText;
        }
        try {
            DESKeySpec keySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] cipherBytes = cipher.doFinal(hexToBytes(encrypted.getBytes()));
            plainText = new String(cipherBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Masking with 0xff maps a negative byte into 0 to 255, so -1 becomes 255 and prints
            // as ff. A single digit such as a is padded to 0a, so each byte always takes two
            // characters.
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }

    private static byte[] hexToBytes(byte[] bytes){
        // An odd length cannot form whole bytes; decrypt catches this exception and returns its
        // input.
        if(bytes.length % 2 != 0){
            throw new IllegalArgumentException();
        }
        byte[] out = new byte[bytes.length / 2];
        for (int i = 0; i < bytes.length ; i += 2) {
            String item = new String(bytes, i, 2);
            // Each pair is parsed as base 16, so "FF" gives 255, which narrows to the byte -1;
            // lowercase digits parse as well.
            out[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return out;
    }
}
