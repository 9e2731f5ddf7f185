package com.melrerel.internal.device;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Works out a device identifier and the hashed form of a UDID. All members are static, so the
 * cached identifier is shared by the whole process.
 */
public class DeviceIdProducer {

    /**
     * Holds the first non-null identifier found and keeps it for the life of the process.
     */
    private static String DEVICE_ID = null;

    /**
     * Get the device identifier. It tries to retrieve the one provided by Android API. If the id is unavailable,
     * it falls back to {@link #createAndPersistRandomDeviceId(Context)}. The result is cached for later calls.
     * @param context the context
     * @return the device identifier
     */
    public static String getId(Context context) {
        if(DEVICE_ID == null) {
            DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(DEVICE_ID == null) {
                DEVICE_ID = createAndPersistRandomDeviceId(context);
            }
        }

        return DEVICE_ID;
    }

    private static String createAndPersistRandomDeviceId(Context context) {
        throw new Error("not implemented");
    }

	/* Algorithm: take UDID, remove "-" characters,
	 * left-pad with "0" to an even length and append a fixed suffix,
	 * convert every 2 HEX characters to a byte value, stored in reversed order,
	 * create an SHA-256 hash from the bytes,
	 * convert to hex all uppercase */

    /**
     * Returns the hashed UDID.
     *
     * @param udid the UDID to hash
     * @return uppercase hex SHA-256 hash of the UDID
     */
    public static String udidHashed(String udid) {
        // For example, "ab-c" becomes "abc" here.
        String udidNoDahs = removeDashes(udid);
        byte[] reversedBytesArray = hexStringToReverseBytesArray(udidNoDahs);
        String hashedUdid = sha256(reversedBytesArray);
        return hashedUdid.toUpperCase();
    }

    private static String removeDashes(String udid) {
        return udid.replace("-", "");
    }

    private static byte[] hexStringToReverseBytesArray(String udidNoDahs) {
        // An odd length is padded: for example, "abc" becomes "0abc" so that every byte has two
        // hex digits.
        if (isOddLength(udidNoDahs)) {
            udidNoDahs = "0" + udidNoDahs;
        }
        // The suffix is six hex digits, so the length stays even. For example, "0abc" becomes
        // "0abc3e92fa", which is 10 characters and 5 bytes.
        udidNoDahs += "3e92fa";

        int len = udidNoDahs.length();
        int blen = len / 2;
        byte bytesArray[] = new byte[blen];
        for (int i = 0; i < blen; i++) {
            String hexValString = udidNoDahs.substring(i << 1, (i << 1) + 2);
            char hexValueChar = hexStringToValueChar(hexValString);
            // Writes from the end, so the first pair "0a" lands in the last slot and the array
            // comes out reversed.
            bytesArray[blen - i - 1] = (byte) (hexValueChar);

        }

        return bytesArray;
    }

    // returns true when the length is odd and needs padding
    private static boolean isOddLength(String udidNoDahs) {
        return udidNoDahs.length() % 2 != 0;
    }

    private static char hexStringToValueChar(String hexOfTwoBytes) {
        hexOfTwoBytes = "0x" + hexOfTwoBytes;
        // Two hex digits give 0 to 255, and the byte cast wraps anything above 127. For example,
        // "ff" is 255 and is stored as -1. A non-hex pair throws NumberFormatException.
        int i = Integer.decode(hexOfTwoBytes);
        char byteChar = (char) i;
        return byteChar;
    }

    private static String sha256(byte[] bytesArray) {
        String str = null;
        MessageDigest sha256Digest;
        try {
            sha256Digest = MessageDigest.getInstance("SHA-256");
            sha256Digest.reset();
            byte[] digest = sha256Digest.digest(bytesArray);
            // str stays null if SHA-256 is unavailable. The digest is lowercased here, and
            // udidHashed uppercases it again.
            str = bin2hex(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // should not happen
        }
        return str;
    }

    private static String bin2hex(byte[] b) {
        // Signum 1 reads the bytes as unsigned, and the width keeps leading zeros. For example, a
        // 32-byte digest always gives 64 characters.
        String str = String.format("%0" + (b.length * 2) + 'X', new BigInteger(1, b));
        return str;
    }
}
