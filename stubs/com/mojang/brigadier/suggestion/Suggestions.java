// Stand-in for Mojang's Brigadier (not served by Maven Central): a list of completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Brigadier keeps Suggestion objects with a range, not plain strings.
 */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
