package com.melrerel.internal.persistence.store;

import com.melrerel.internal.command.CommandRegistry;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Serializer;
import com.google.gson.Gson;

public class SerializerImpl implements Serializer {
	private final Obfuscator<String> obfuscator;
	private final Logger logger = LoggerFactory.getSilentLogger();
	private final Gson gson;

	public SerializerImpl(Obfuscator<String> obfuscator, CommandRegistry commandRegistry) {
		this.obfuscator = obfuscator;
		gson = GsonFactory.createGson(commandRegistry);
	}

	public String serializeToString(Object object) {
		// Failures are logged and returned as null, so a null result must be treated as failure.
		try {
			String json = gson.toJson(object);
			return obfuscator.obfuscate(json);
		} catch (Exception e) {
			logger.error(e, "Serialization error", object);
			return null;
		}
	}

	public <O> O deserializeFromString(String encoded, Class<O> type) {
		try {
			String json = obfuscator.deobfuscate(encoded);
			return gson.fromJson(json, type);
		} catch (Exception e) {
			logger.error(e, "Deserialization error", encoded);
			return null;
		}
	}


	@Override
	public Object deSerialize(Object encoded, Class type) {
		// A non-String argument throws ClassCastException here, outside the catch in
		// deserializeFromString.
		return deserializeFromString((String) encoded, type);
	}

	@Override
	public Object serialize(Object object) {
		return serializeToString(object);
	}
}
