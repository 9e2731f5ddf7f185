/*
 * Builds a Gson instance that can read and write Command objects whose concrete class is only
 * known at runtime. Serialization hands the command straight back to Gson's context.
 * Deserialization reads the commandType string from the JSON object and asks the CommandRegistry
 * for the matching class. Gson then deserializes into that concrete class, and a null result is
 * turned into an IllegalArgumentException.
 */
package com.melrerel.internal.persistence.store;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandRegistry;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonFactory {
	private static final String COMMAND_TYPE_KEY = "commandType";
	private static Logger logger = LoggerFactory.getSilentLogger();

	/**
	 * registerTypeAdapter binds both adapters to the exact Command type, so they apply where
	 * Command is the declared type, not where a subclass is declared.
	 */
	public static Gson createGson(CommandRegistry commandTypes) {
		return new GsonBuilder()
				.registerTypeAdapter(Command.class, new CommandSerializer())
				.registerTypeAdapter(Command.class, new CommandDeserializer(commandTypes))
				.create();
	}

	static class CommandSerializer implements JsonSerializer<Command> {
		public JsonElement serializeCommand(Command src, Type typeOfSrc, JsonSerializationContext context) {
			return context.serialize(src);
		}

		public JsonElement serialize(Command src, Type typeOfSrc, JsonSerializationContext context) {
			return serializeCommand(src, typeOfSrc, context);
		}
	}

	static class CommandDeserializer implements JsonDeserializer<Command> {
		private final CommandRegistry commandTypes;

		CommandDeserializer(CommandRegistry commandTypes) {
			this.commandTypes = commandTypes;
		}

		public Command deserializeCommand(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
				JsonParseException {
			JsonObject commandObject = json.getAsJsonObject();
			// Every stored command needs a commandType field; when it is absent, get returns null
			// and getAsString fails with a NullPointerException. For example,
			// {"commandType":"x",...} is looked up under "x".
			String commandTypeKey = commandObject.get(COMMAND_TYPE_KEY).getAsString();
			Command deserialized = context.deserialize(commandObject, commandTypes.getCommandClass(commandTypeKey));
			// A null from Gson is treated as an unknown command type: it is logged, then thrown.
			if (deserialized == null) {
				logger.error("cannot find command type " + commandTypeKey);
				throw new IllegalArgumentException("cannot find command type " + commandTypeKey);
			}
			return deserialized;
		}

		public Command deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
				JsonParseException {
			return deserializeCommand(json, typeOfT, context);
		}
	}
}
