package com.melrerel.internal.command;

/**
 * Marks a command that only changes local state and is never sent to the server.
 */
public interface NoNetworkOpCommand {
}
