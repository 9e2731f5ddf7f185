/*
 * Fixed build settings for the SDK: version, service base address, debug switch, package, flavor,
 * suffix and release code.
 */
package com.melrerel.sdk;

public final class SdkConstants {
    public static final String sdkVersion = "5.0.8";
    public static final String apiBaseUrl = "https://api.eu.melrerel.com";
	/**
	 * As a compile-time constant, code branching on this false flag can be dropped by the
	 * compiler.
	 */
	public static final boolean debugMode = false;
	public static final String packageName = "com.melrerel.sdk";
	public static final String flavorName = "frankfart";
	public static final String defaultSuffix = "";
	public static final int releaseCode = 1;
}
