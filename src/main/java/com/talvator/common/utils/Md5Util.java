/*
 * Computes MD5 digests as lowercase 32-character hex for a file or a string. Separately, it builds
 * a string by picking characters from a fixed table at positions given by an offset array.
 */
package com.talvator.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Each entry, minus its own position, is an index into charTable. The 44 entries give a
     * 44-character result.
     */
    private static final int[] offsets = new int[]{13, 30, 2, 49, 46, 29, 59, 32, 44, 25, 15, 65, 42, 20, 14, 76, 40, 45, 55, 61, 32, 38, 71, 68, 76, 51, 57, 76, 56, 80, 65, 46, 40, 42, 95, 63, 60, 40, 49, 48, 48, 52, 91, 105};

    private static final char[] charTable = new char[]{'F', 'a', 'L', 'M', '8', '9', 'c', '7', 'Y', 'Z', 'A', 'f', 'g', 'U', 'y', 'q',
            '1', 'l', 'm', 'n', 'i', 'R', 'x', 'S', 'G', 'k', 'D', '4', 'h', '2', '3', 'Q',
            'B', 'C', 'T', '5', 'X', 'v', 't', 'u', 'b', 'E', 'd', 'H', 'I', 'r', 's', 'j',
            'N', 'o', 'p', 'w', '6', 'V', 'W', 'e', 'z', '0', 'J', 'K', 'O', 'P', '='};

    public static String getFileMd5(File fileObj) {
        StringBuilder sb = new StringBuilder();
        // Returns null when the file is null, is not a regular file or does not exist.
        if ((fileObj != null) && fileObj.isFile() && fileObj.exists()) {
            MessageDigest messageDigest;
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                try (FileInputStream inputStream = new FileInputStream(fileObj)) {
                    // The file is fed to the digest in 1024-byte chunks, and only the bytes
                    // actually read are used.
                    while ((bytesRead = inputStream.read(buffer, 0, 1024)) != -1) {
                        messageDigest.update(buffer, 0, bytesRead);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            byte[] array = messageDigest.digest();

            for (byte b : array) {
                // Masking removes the sign of the byte. The zero pad keeps two characters per
                // byte, so 0x0a becomes "0a" and not "a".
                int value = b & 0xFF;
                if (value < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public static String getStringMd5(String input) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset. A null input throws NullPointerException.
            digest = md.digest(input.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int value = b & 0xFF;
            if (value < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(value));
        }
        return hexString.toString();
    }

    // Each character is picked from the table at offsets[i] - i
    public static String buildTableString() {
        String value = "";
        // Each index offsets[i] - i must lie in 0..62, the bounds of charTable; for example, i = 2
        // with offset 2 reads index 0. An index outside that range throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < offsets.length; i++) {
            value += charTable[offsets[i] - i];
        }
        return value;
    }

}
