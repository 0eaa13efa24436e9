package br.com.obnelia.ps.library.api.crypto;

/**
 * Utility class to work with hexadecimal strings.
 */
public class HexUtils {

    /**
     * Converts a byte array to hexadecimal string.
     * @param bytes byte array to be converted.
     * @return hexadecimal {@link String}.
     */
    public static String toHex(byte[] bytes) {
        // Two characters per input byte, so the capacity never has to grow.
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            int intValue = bytes[i];
            if (intValue < 0) {
                // Maps signed bytes onto 0..255, so -1 becomes 255 and prints as "ff".
                intValue = 256 + intValue;
            }
            // Pads values below 16 so every byte gives exactly two characters, e.g. 10 becomes
            // "0a".
            sb.append((intValue < 16 ? "0" : "") + Integer.toHexString(intValue));
        }
        return sb.toString();
    }

}
