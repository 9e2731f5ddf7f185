/*
 * Pairs an encoding step with its exact inverse for stored values.
 */
package com.melrerel.internal.persistence;

public interface Obfuscator<T> {
	T obfuscate(T plain);

	T deobfuscate(T encoded);
}
