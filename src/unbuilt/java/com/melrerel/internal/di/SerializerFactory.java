/*
 * Produces the Serializer<String> used by persistence. It resolves its two providers, a
 * string-typed helper and a CommandRegistry, and passes both to
 * PersistenceModule.provideSerializer. get() and createSerializer() go through the static
 * createSerializer to proxyProvideSerializer, which throws NullPointerException if the module
 * returns null.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.command.CommandRegistry;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SerializerFactory implements Factory<Serializer<String>> {
  private final PersistenceModule module;

  private final Provider<Obfuscator<String>> obfuscatorProvider;

  /**
   * The registry is handed to the module as its command argument.
   */
  private final Provider<CommandRegistry> commandProvider;

  public SerializerFactory(
      PersistenceModule module,
      Provider<Obfuscator<String>> obfuscatorProvider,
      Provider<CommandRegistry> commandProvider
  ) {
    this.module = module;
    this.obfuscatorProvider = obfuscatorProvider;
    this.commandProvider = commandProvider;
  }

  @Override
  public Serializer<String> get() {
    return createSerializer(module, obfuscatorProvider, commandProvider);
  }

  public Serializer<String> createSerializer() {
    return createSerializer(
        module,
        obfuscatorProvider,
        commandProvider
    );
  }

  public static Serializer<String> createSerializer(
      PersistenceModule module,
      Provider<Obfuscator<String>> obfuscatorProvider,
      Provider<CommandRegistry> commandProvider
  ) {
    // The first provider is resolved before the registry; an exception from either stops the
    // serializer from being built.
    return proxyProvideSerializer(module, obfuscatorProvider.get(), commandProvider.get());
  }

  public static SerializerFactory create(
      PersistenceModule module,
      Provider<Obfuscator<String>> obfuscatorProvider,
      Provider<CommandRegistry> commandProvider
  ) {
    return new SerializerFactory(module, obfuscatorProvider, commandProvider);
  }

  public static Serializer<String> proxyProvideSerializer(
      PersistenceModule instance,
      Obfuscator<String> obfuscator,
      CommandRegistry command
  ) {
    // Rejects a null serializer from the module with a NullPointerException carrying the message
    // below.
    return Preconditions.checkNotNull(
        instance.provideSerializer(obfuscator, command), "Cannot return null from a non-@Nullable @Provides method");
  }
}
