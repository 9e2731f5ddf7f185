package com.melrerel.internal.di;

import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.impl.ObfuscatorImpl;

public class ObfuscatorProvider {
  public static Obfuscator<String> provideObfuscator() {
    return new ObfuscatorImpl();
  }
}
