// Stand-in for Brigadier (not served here): only what the mod calls, parsing and running real commands.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Parses one space-separated word of the input.
     */
    T parse(String word) throws CommandSyntaxException;
}
