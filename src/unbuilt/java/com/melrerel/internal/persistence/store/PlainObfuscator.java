package com.melrerel.internal.persistence.store;

import com.melrerel.internal.persistence.Obfuscator;

public class PlainObfuscator implements Obfuscator {
	public String encodePlain(String plain) {
		return plain;
	}

	public String decodePlain(String encoded) {
		return encoded;
	}

	@Override
	public Object deobfuscate(Object str) {
		return decodePlain((String) str);
	}

	@Override
	public Object obfuscate(Object str) {
		return encodePlain((String) str);
	}
}
