// Stand-in for Mojang's Brigadier (not served by Maven Central): reads one argument's value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier's listSuggestions and getExamples defaults are absent here.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
