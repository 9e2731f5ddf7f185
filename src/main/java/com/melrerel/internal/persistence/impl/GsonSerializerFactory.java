/*
 * Builds the Gson used by GsonSerializer, with a serializer and a deserializer registered for the
 * Command type. Commands are written using their runtime class. They are read back by looking up
 * the concrete class named in the JSON's "commandType" property through the CommandFactory. A
 * field declared as Command can therefore be restored as its concrete class, provided the written
 * JSON carries that property.
 */
package com.melrerel.internal.persistence.impl;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandFactory;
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

public class GsonSerializerFactory {
    private static final String COMMAND_TYPE_FIELD_NAME = "commandType";

    private static Logger log = LoggerFactory.getDevLogger();

    public static Gson getGson(CommandFactory commandFactory) {
            return new GsonBuilder()
                    .registerTypeAdapter(Command.class, new CommandSerializer())
                    .registerTypeAdapter(Command.class, new CommandDeserializer(commandFactory))
                    .create();
        }


        static class CommandSerializer implements JsonSerializer<Command> {

            @Override
            public JsonElement serialize(Command src, Type typeOfSrc, JsonSerializationContext context) {
                // context.serialize(Object) uses src's runtime class, so the implementing class's
                // own fields are written, not only those declared on Command.
                return context.serialize(src);
            }
        }

        static class CommandDeserializer implements JsonDeserializer<Command> {
            private final CommandFactory commandFactory;

            CommandDeserializer(CommandFactory commandFactory) {
                this.commandFactory = commandFactory;
            }

            @Override
            public Command deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                JsonObject jsonObject = json.getAsJsonObject();
                // The property must exist; when it is missing, the element is null and getAsString
                // fails.
                JsonElement commandTypeElement = jsonObject.get(COMMAND_TYPE_FIELD_NAME);

                String commandType = commandTypeElement.getAsString();
                // Delegating with the concrete Type does not re-enter this adapter, because
                // registerTypeAdapter binds it to Command exactly, not to its subtypes.
                Command command = context.deserialize(jsonObject, commandFactory.getCommandTypeForName(commandType));
                if (command == null) {
                    log.e("cannot find command type " + commandType);
                    throw new IllegalArgumentException("cannot find command type " + commandType);
                }
                return command;
            }
        }

}
