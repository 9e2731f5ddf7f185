/*
 * Derives device identifiers: the platform's Android ID cached for the process, and a hash that
 * reads an id as hex digits, appends a fixed hex suffix, packs the digit pairs into bytes in
 * reverse order and returns the uppercase SHA-256 hex digest.
 */
package com.melrerel.internal.device;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceId {

  /**
   * Shared by all callers; once set it is never refreshed.
   */
  private static String cachedId = null;

  public static String getDeviceId(Context context) {
    if (cachedId == null) {
      cachedId =
          Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      if (cachedId == null) {
        // fall back in case "android id" is not available
        cachedId = fallbackId(context);
      }
    }
    return cachedId;
  }

  private static String fallbackId(Context context) {
    throw new Error("not implemented");
  }

  public static String hashId(String deviceId) {
    deviceId = stripDashes(deviceId);
    byte[] hashData = toBytes(deviceId);
    String sha256Hash = sha256Hex(hashData);
    sha256Hash = sha256Hash.toUpperCase();
    return sha256Hash;
  }

  private static String stripDashes(String deviceId) {
    return deviceId.replace("-", "");
  }

  /**
   * Odd lengths get a leading zero so pairs line up, and every character must be a hex digit or
   * Integer.decode throws NumberFormatException. Pairs are stored from the end: "1234" plus the
   * suffix puts 0x12 into the last byte and 0x34 into the one before it.
   */
  private static byte[] toBytes(String deviceId) {
    if (hasOddLength(deviceId)) {
      deviceId = "0" + deviceId;
    }

    String salt = "3e92fa";
    deviceId = deviceId + salt;

    int length = deviceId.length() / 2;
    byte[] buff = new byte[length];

    for (int i = 0; i < length; i++) {
      int strIndex = i << 1;
      String str = deviceId.substring(strIndex, strIndex + 2);
      buff[length - i - 1] = (byte) hexToChar(str);
    }
    return buff;
  }

  private static boolean hasOddLength(String deviceId) {
    return deviceId.length() % 2 != 0;
  }

  /**
   * Results above 127 wrap when the caller casts to byte: "ff" gives 255, stored as -1.
   */
  private static char hexToChar(String str) {
    return (char) Integer.decode("0x" + str).intValue();
  }

  private static String sha256Hex(byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.reset();
      byte[] buffer = md.digest(data);
      String sha256 = toHex(buffer);
      sha256 = sha256.toLowerCase();
      return sha256;
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
  }

  /**
   * The width is two digits per byte, so leading zero bytes survive: a 32-byte digest always gives
   * 64 digits.
   */
  private static String toHex(byte[] bytes) {
    String formatString = "%0" + (bytes.length * 2) + 'X';
    return String.format(formatString, new BigInteger(1, bytes));
  }
}
