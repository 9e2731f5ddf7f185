package com.melrerel.internal.persistence.impl;

import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Serializer;
import com.google.gson.Gson;

public class GsonSerializer implements Serializer<String> {

    private final Logger devLog = LoggerFactory.getDevLogger();

    private final Gson gson;
    private final Obfuscator<String> obfuscator;

    public GsonSerializer(Obfuscator<String> obfuscator, CommandFactory commandFactory) {
        this.obfuscator = obfuscator;
        gson = GsonSerializerFactory.getGson(commandFactory);
    }

    @Override
    public String serialize(Object objectToSerialize) {
        try {
            String serializedObject = gson.toJson(objectToSerialize);
            String obfuscated = obfuscator.obfuscate(serializedObject);
            return obfuscated;
        } catch (Exception e) {
            devLog.e(e,"Serialization error",objectToSerialize);
            return null;
        }

    }

    @Override
    public <O> O deSerialize(String serializedObject, Class<O> clz) {
        try {
            String deobfuscated = obfuscator.deobfuscate(serializedObject);
            O object = gson.fromJson(deobfuscated, clz);
            return object;
        } catch (Exception e) {
            devLog.e(e,"Deserialization error",serializedObject);
            return null;
        }
    }

}
