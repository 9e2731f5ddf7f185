package com.melrerel.internal.di;

import com.melrerel.internal.persistence.Obfuscator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ObfuscatorFactory implements Factory<Obfuscator<String>> {
  private final PersistenceModule module;

  public ObfuscatorFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override
  public Obfuscator<String> get() {
    return createInstance();
  }

  public Obfuscator<String> createInstance() {
    return createFromModule(module);
  }

  public static Obfuscator<String> createFromModule(PersistenceModule module) {
    return provideObfuscator(module);
  }

  public static ObfuscatorFactory create(PersistenceModule module) {
    return new ObfuscatorFactory(module);
  }

  /**
   * If the module returns null, this throws NullPointerException with the message below.
   */
  public static Obfuscator<String> provideObfuscator(PersistenceModule instance) {
    return Preconditions.checkNotNull(
        instance.provideObfuscator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
