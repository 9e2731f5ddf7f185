package com.melrerel.internal.persistence.impl;

import com.melrerel.internal.persistence.Obfuscator;

public class TrivialObfuscator implements Obfuscator<String> {
    @Override
    public String obfuscate(String input) {
        return input;
    }

    @Override
    public String deobfuscate(String obfuscated) {
        return obfuscated;
    }
}
