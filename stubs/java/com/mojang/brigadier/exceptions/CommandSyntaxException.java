// Stand-in for Brigadier (not served here): only what the mod calls, parsing and running real commands.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
