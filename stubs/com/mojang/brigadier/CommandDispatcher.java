// Stand-in for Mojang's Brigadier (not served by Maven Central): holds the command tree, parses and
// runs typed commands and lists the completions of a partial one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final CommandNode<S> root = new CommandNode<>("", null, null, null, source -> true, List.of());

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(root, new StringReader(input), new CommandContext<>(source));
        return context.getNodes().get(context.getNodes().size() - 1).getNode().getCommand().run(context);
    }

    /** The first child branch that takes the whole input and ends at a command wins; else the first error. */
    private CommandContext<S> parse(CommandNode<S> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getRelevantChildren(reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            CommandContext<S> childContext = context.copy();
            try {
                child.parse(childReader, childContext);
                if (!childReader.canRead() && child.getCommand() != null) {
                    return childContext;
                }
                if (!childReader.canRead() || childReader.peek() != ' ') {
                    throw new CommandSyntaxException(UNKNOWN, childReader);
                }
                childReader.skip();
                return parse(child, childReader, childContext);
            } catch (CommandSyntaxException e) {
                error = error == null ? e : error;
            }
        }
        throw error == null ? new CommandSyntaxException(UNKNOWN, reader) : error;
    }

    /**
     * Takes raw input and returns finished Suggestions here; Brigadier takes ParseResults and
     * returns a CompletableFuture.
     */
    public Suggestions getCompletionSuggestions(String input, S source) {
        List<String> result = new ArrayList<>();
        complete(root, new StringReader(input), new CommandContext<>(source), result);
        return new Suggestions(result);
    }

    /** Follows the complete words, then asks each usable child of the node reached for the last, partial word. */
    private void complete(CommandNode<S> node, StringReader reader, CommandContext<S> context, List<String> result) {
        boolean lastWord = !reader.getRemaining().contains(" ");
        for (CommandNode<S> child : lastWord ? node.getChildren() : node.getRelevantChildren(reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                if (lastWord) {
                    result.addAll(child.listSuggestions(context, new SuggestionsBuilder(reader.getRemaining())).join().getList());
                    continue;
                }
                StringReader childReader = new StringReader(reader);
                CommandContext<S> childContext = context.copy();
                child.parse(childReader, childContext);
                if (childReader.canRead() && childReader.peek() == ' ') {
                    childReader.skip();
                    complete(child, childReader, childContext, result);
                }
            } catch (CommandSyntaxException ignored) {
                // A branch that does not take the words typed so far offers nothing.
            }
        }
    }
}
