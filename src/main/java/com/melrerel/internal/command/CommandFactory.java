/*
 * Maps command type names to command classes that subclasses register in registerCommands, which
 * runs from the constructor. Lookups of unregistered names return null.
 */
package com.melrerel.internal.command;

import java.util.HashMap;
import java.util.Map;

public abstract class CommandFactory {
    private final Map<String, Class<? extends Command>> commandMap = new HashMap<>();

    public CommandFactory() {
        registerCommands();
    }

    protected abstract void registerCommands();

    public Class<? extends Command> getCommandTypeForName(String commandType) {
        return commandMap.get(commandType);
    }

    protected void addCommandType(String type, Class<? extends Command> commandClass) {
        commandMap.put(type, commandClass);
    }
}
