// Stand-in for Mojang's Brigadier (not served by Maven Central): one node of the command tree, a
// literal word when it has no argument type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestionsProvider;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final List<CommandNode<S>> children;

    public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestionsProvider, Command<S> command, Predicate<S> requirement, List<CommandNode<S>> children) {
        this.name = name;
        this.type = type;
        this.suggestionsProvider = suggestionsProvider;
        this.command = command;
        this.requirement = requirement;
        this.children = new ArrayList<>(children);
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /**
     * A child whose name is already taken is added beside the old one; Brigadier merges it into
     * the existing node, keeping one node per name.
     */
    public void addChild(CommandNode<S> child) {
        children.add(child);
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }

    /** A literal child named by the next word is the only candidate; otherwise every argument child is, in order. */
    public List<CommandNode<S>> getRelevantChildren(StringReader reader) {
        String next = reader.getRemaining().split(" ", -1)[0];
        for (CommandNode<S> child : children) {
            if (child.type == null && child.name.equals(next)) {
                return List.of(child);
            }
        }
        return children.stream().filter(child -> child.type != null).toList();
    }

    /** Reads this node's text at the cursor into the context: a literal must match a whole word. */
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (type == null) {
            int end = reader.getCursor() + name.length();
            if (!reader.getString().startsWith(name, reader.getCursor()) || end < reader.getString().length() && reader.getString().charAt(end) != ' ') {
                throw new CommandSyntaxException("Unknown or incomplete command", reader);
            }
            reader.setCursor(end);
        } else {
            context.withArgument(name, type.parse(reader));
        }
        context.withNode(this);
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type == null) {
            // Literal completion here is case-sensitive; Brigadier compares the literal with the
            // typed text in lower case.
            return (name.startsWith(builder.getRemaining()) ? builder.suggest(name) : builder).buildFuture();
        }
        return suggestionsProvider == null ? builder.buildFuture() : suggestionsProvider.getSuggestions(context, builder);
    }
}
