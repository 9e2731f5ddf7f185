package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.ApiCommandRegistry;
import com.melrerel.internal.command.CommandRegistry;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;
import com.melrerel.internal.persistence.impl.PersistenceImpl;
import com.melrerel.internal.persistence.impl.PersistenceSchedulerImpl;
import com.melrerel.internal.persistence.impl.SerializerImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PersistenceModule {

    @Singleton
    @Provides
    public Obfuscator<String> provideObfuscator() {
        return ObfuscatorProvider.provideObfuscator();
    }

    @Singleton
    @Provides
    public PersistenceScheduler providePersistenceScheduler() {
        return new PersistenceSchedulerImpl();
    }

    @Singleton
    @Provides
    public Serializer<String> provideSerializer(Obfuscator<String> stringObfuscator, CommandRegistry commandRegistry) {
        return new SerializerImpl(stringObfuscator, commandRegistry);
    }

    @Singleton
    @Provides
    public CommandRegistry provideCommand() {
        return new ApiCommandRegistry();
    }

    /**
     * Persistence is built from the shared serializer and scheduler, so the component holds a
     * single Persistence.
     */
    @Singleton
    @Provides
    public Persistence providePersistence(Context context, Serializer<String> serializer, PersistenceScheduler persistenceScheduler) {
        return new PersistenceImpl(context, serializer, persistenceScheduler);
    }
}
