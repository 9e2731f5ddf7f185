package com.melrerel.internal.di;

import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistenceModule_ProvidesSerializerFactory
    implements Factory<Serializer<String>> {
  private final PersistenceModule module;

  private final Provider<Obfuscator<String>> obfuscatorProvider;

  private final Provider<CommandFactory> commandFactoryProvider;

  public PersistenceModule_ProvidesSerializerFactory(
      PersistenceModule module,
      Provider<Obfuscator<String>> obfuscatorProvider,
      Provider<CommandFactory> commandFactoryProvider) {
    this.module = module;
    this.obfuscatorProvider = obfuscatorProvider;
    this.commandFactoryProvider = commandFactoryProvider;
  }

  @Override
  public Serializer<String> get() {
    return providesSerializer(module, obfuscatorProvider.get(), commandFactoryProvider.get());
  }

  public static PersistenceModule_ProvidesSerializerFactory create(
      PersistenceModule module,
      Provider<Obfuscator<String>> obfuscatorProvider,
      Provider<CommandFactory> commandFactoryProvider) {
    return new PersistenceModule_ProvidesSerializerFactory(
        module, obfuscatorProvider, commandFactoryProvider);
  }

  public static Serializer<String> providesSerializer(
      PersistenceModule instance, Obfuscator<String> obfuscator, CommandFactory commandFactory) {
    // Lets the serializer be built without a factory instance; a null from the module surfaces
    // here as a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesSerializer(obfuscator, commandFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
