// Stand-in for Mojang's Brigadier (not served by Maven Central): a parse error, with the place in the
// input where it stopped.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier builds these from an exception type and a Message.
     */
    public CommandSyntaxException(String message, StringReader reader) {
        super(message + " at position " + reader.getCursor() + ": " + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}
