/*
 * Maps command type strings to Command classes, which subclasses fill in registerCommands.
 */
package com.melrerel.internal.command;

import java.util.HashMap;
import java.util.Map;

public abstract class CommandRegistry {

    private final Map<String, Class<? extends Command>> commandClasses;

    public CommandRegistry() {
        commandClasses = new HashMap<>();
        // Called from the constructor, so registerCommands runs before any subclass field is
        // initialized.
        registerCommands();
    }

    protected abstract void registerCommands();

    public Class<? extends Command> getCommandClass(String commandType) {
        return commandClasses.get(commandType);
    }

    protected void registerCommand(String commandType, Class<? extends Command> commandClass) {
        // A repeated type replaces the earlier class; lookups of unregistered types return null.
        commandClasses.put(commandType, commandClass);
    }

}
