package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.CommandFactoryImpl;
import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;
import com.melrerel.internal.persistence.impl.GsonSerializer;
import com.melrerel.internal.persistence.impl.InternalStorageFilePersistence;
import com.melrerel.internal.persistence.impl.SingleThreadPerKeyScheduler;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * A DI Module for Persistence
 *
 */
@Module
public class PersistenceModule {

    @Singleton
    @Provides
    public Obfuscator<String> providesObfuscator() {
        return ObfuscatorFactory.getObfuscator();
    }

    @Singleton
    @Provides
    public PersistenceScheduler providesPersistenceScheduler() {
        return new SingleThreadPerKeyScheduler();
    }

    @Singleton
    @Provides
    public Serializer<String> providesSerializer(Obfuscator<String> obfuscator, CommandFactory commandFactory) {
        // The serializer is handed the command factory from providesCommandFactory, so both share
        // that singleton within a component.
        return new GsonSerializer(obfuscator, commandFactory);
    }

    @Singleton
    @Provides
    public CommandFactory providesCommandFactory(){
        return new CommandFactoryImpl();
    }

    @Singleton
    @Provides
    public Persistence providesPersistenceManager(Context context, Serializer<String> serializer, PersistenceScheduler scheduler) {
        // Uses the singleton serializer and scheduler declared above, so every consumer of
        // Persistence goes through the same pair.
        return new InternalStorageFilePersistence(context, serializer, scheduler);
    }
}
