/*
 * Encrypts strings to uppercase hex text and decrypts that text back to strings, using a symmetric
 * cipher from javax.crypto. With useSeed set, both directions pass the seed's bytes to
 * generateKey, which seeds a SecureRandom and draws a 128-bit key from a KeyGenerator. Otherwise
 * both directions use GameState.emptyBytes directly as the key bytes. toHex and toByte handle the
 * text encoding on either side of the cipher.
 */
package org.dk.ulib;

import java.security.NoSuchAlgorithmException;

public final class Crypto {

    /**
     * Each output char is the matching entry of k XOR-ed with one constant. KeyGenerator,
     * SecretKeySpec and Cipher all take their algorithm name from this method, so they always
     * agree.
     */
    private static String cipherAlgorithm() {
        char[] s = {(char)0x20, (char)0x20, (char)0x20};
        char[] k = {(char)0x3e, (char)0x3a, (char)0x2c};
        s[0] = (char)(k[0] ^ 0x7f);
        s[1] = (char)(k[1] ^ 0x7f);
        s[2] = (char)(k[2] ^ 0x7f);
        StringBuilder builder = new StringBuilder();
        builder.append(Character.toString(s[0]));
        builder.append(Character.toString(s[1]));
        builder.append(Character.toString(s[2]));
        return builder.toString();
    }

    private static byte[] generateKey(byte[] key) throws NoSuchAlgorithmException {
        javax.crypto.KeyGenerator keyGenerator = javax.crypto.KeyGenerator
                .getInstance(cipherAlgorithm());
        // The SecureRandom algorithm name is built the same way as in cipherAlgorithm, from eight
        // chars and a different constant, then joined in order.
        String rng = "";
        char s[] = {(char)0x20, (char)0x20, (char)0x20, (char)0x20,
            (char)0x20, (char)0x20, (char)0x20, (char)0x20};
        char k[] = {(char)0x37, (char)0x2c, (char)0x25, (char)0x55,
            (char)0x34, (char)0x36, (char)0x2a, (char)0x23};
        s[0] = (char)(k[0] ^ 0x64);
        s[1] = (char)(k[1] ^ 0x64);
        s[2] = (char)(k[2] ^ 0x64);
        s[3] = (char)(k[3] ^ 0x64);
        s[4] = (char)(k[4] ^ 0x64);
        s[5] = (char)(k[5] ^ 0x64);
        s[6] = (char)(k[6] ^ 0x64);
        s[7] = (char)(k[7] ^ 0x64);
        for (int i = 0; i < 8; i++) {
            rng = rng + Character.toString(s[i]);
        }
        java.security.SecureRandom securerandom = java.security.SecureRandom
                .getInstance(rng);
        // The seed bytes are the key material, because they seed the generator that KeyGenerator
        // draws from. Encrypt and decrypt must therefore receive the same seed.
        securerandom.setSeed(key);
        keyGenerator.init(128, securerandom);
        return keyGenerator.generateKey().getEncoded();
    }

    /**
     * Wraps raw as a key for the cipher algorithm and runs one doFinal over all of clear. init
     * throws InvalidKeyException if raw has a length the algorithm rejects.
     */
    private static byte[] encryptBytes(byte[] raw, byte[] clear)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        byte[] encrypted;
        javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(
                raw, cipherAlgorithm());
        javax.crypto.Cipher cipher = javax.crypto.Cipher
                .getInstance(cipherAlgorithm());
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec);
        encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * Works like encryptBytes in decrypt mode, with the same key wrapping and algorithm name.
     */
    private static byte[] decryptBytes(byte[] raw, byte[] encrypted)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(
                raw, cipherAlgorithm());
        javax.crypto.Cipher cipher = javax.crypto.Cipher
                .getInstance(cipherAlgorithm());
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String decrypt(String seed, String encrypted, boolean useSeed)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        // getBytes and new String use the platform default charset, so text must be encrypted and
        // decrypted under the same one.
        byte[] rawBytes = toByte(encrypted);
        if (useSeed) {
            byte[] skey = generateKey(seed.getBytes());
            byte[] clear = decryptBytes(skey, rawBytes);
            return new String(clear);
        } else {
            byte[] clear = decryptBytes(GameState.emptyBytes, rawBytes);
            return new String(clear);
        }
    }

    public static String encrypt(String seed, String cleartext, boolean useSeed)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        if (useSeed) {
            byte[] rawBytes = encryptBytes(generateKey(seed.getBytes()), cleartext.getBytes());
            return toHex(rawBytes);
        } else {
            byte[] rawBytes = encryptBytes(GameState.emptyBytes, cleartext.getBytes());
            return toHex(rawBytes);
        }
    }

    /**
     * Reads two hex digits per byte and drops an odd trailing digit. For example, "3AFF" gives
     * {58, -1}, because byteValue wraps 255 to -1, and "ABC" gives one byte. Non-hex characters
     * throw NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public static String toHex(byte[] buf) {
        // A null array yields the empty string rather than an exception.
        if (buf != null) {
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHex(result, buf[i]);
            }
            return result.toString();
        } else {
            return "";
        }
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // Writes the high nibble, then the low one, each masked so sign extension has no effect.
        // Byte -1 gives "FF" and byte 0x3A gives "3A".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
