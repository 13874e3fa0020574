/*
 * Converts between byte arrays and uppercase hex text, two digits per byte.
 */
package cn.ralvefen.xushizhinengyaokongqi.fastble;

public class ByteUtil {

    /**
     * 字节数组转大写十六进制字符串，无分隔符
     */
    public static String bytes2HexStr(byte[] bytes) {
        return bytes2HexStr(bytes, 0, bytes.length);
    }

    public static String bytes2HexStr(byte[] bytes, int offset, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            // Masking with 0xFF keeps a negative byte from sign-extending, so (byte) 0x88 prints
            // as 88 and not FFFFFF88.
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 十六进制字符串转字节数组, "885A" -> {0x88, 0x5A}
     */
    public static byte[] hexStr2bytes(String hex) {
        // Each byte takes two characters. An odd trailing character is ignored, and a pair that is
        // not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 十进制转两位十六进制, 40 -> "28"
     */
    public static String decimal2fitHex(int num) {
        return String.format("%02X", num);
    }
}
