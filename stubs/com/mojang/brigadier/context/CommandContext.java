// Stand-in for Mojang's Brigadier (not served by Maven Central): the source, the parsed arguments by
// name and the parsed nodes in order.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final List<ParsedCommandNode<S>> nodes;

    public CommandContext(S source) {
        this(source, new HashMap<>(), new ArrayList<>());
    }

    private CommandContext(S source, Map<String, Object> arguments, List<ParsedCommandNode<S>> nodes) {
        this.source = source;
        this.arguments = arguments;
        this.nodes = nodes;
    }

    public CommandContext<S> copy() {
        return new CommandContext<>(source, new HashMap<>(arguments), new ArrayList<>(nodes));
    }

    public S getSource() {
        return source;
    }

    /**
     * A missing argument and one of another type both give this message; Brigadier words the two
     * cases differently.
     */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("No argument '" + name + "' of type " + clazz.getSimpleName() + " on this command");
        }
        return clazz.cast(value);
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withNode(CommandNode<S> node) {
        nodes.add(new ParsedCommandNode<>(node));
    }
}
