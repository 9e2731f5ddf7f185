package com.melrerel.internal.command;

/**
 * Marks the command that initializes a state.
 */
public interface InitCommand {
}
