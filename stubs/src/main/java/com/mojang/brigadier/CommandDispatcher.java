/*
 * Reads a typed line against the registered tree and runs the command of the node it reaches, or
 * collects completions for the last word.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Brigadier's CommandDispatcher: the registered builders are the command tree. A typed
 * command is read word by word; at each node a literal child that matches wins over its argument
 * siblings, else the argument children are tried in order. A node whose requirement fails is unknown
 * to that source.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /** The root commands that the source may use. */
    public List<String> getRoots(S source) {
        List<String> names = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : root.getArguments()) {
            if (child.getRequirement().test(source)) names.add(((LiteralArgumentBuilder<S>) child).getLiteral());
        }
        return names;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            // Any single character between words is skipped without checking that it is a space,
            // whereas Brigadier throws when the argument separator is missing.
            if (node != root) reader.skip();
            node = parseChild(node, reader, context);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(context);
    }

    private ArgumentBuilder<S, ?> parseChild(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(context.getSource())) return child;
        }
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.getRequirement().test(context.getSource())) continue;
            reader.setCursor(start);
            try {
                context.putArgument(argument.getName(), argument.getType().parse(reader));
                return child;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }

    /** The completions of the last word of a partly typed command. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Returns a plain list built from the raw input, while Brigadier takes parse results and
        // returns a future of Suggestions.
        List<String> completions = new ArrayList<>();
        complete(root, new StringReader(input), new CommandContext<>(source), completions);
        return completions;
    }

    private void complete(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context, List<String> completions) {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(context.getSource())) continue;
            reader.setCursor(start);
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                String word = reader.readWord();
                if (!reader.canRead()) {
                    if (literal.getLiteral().startsWith(word)) completions.add(literal.getLiteral());
                    continue;
                }
                if (!literal.getLiteral().equals(word)) continue;
            } else {
                RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) child;
                try {
                    context.putArgument(argument.getName(), argument.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    reader.setCursor(reader.getString().length()); // only the word being typed can fail
                }
                if (!reader.canRead()) {
                    if (argument.getSuggestionsProvider() == null) continue;
                    try {
                        completions.addAll(argument.getSuggestionsProvider()
                            .getSuggestions(context, new SuggestionsBuilder(reader.getString(), start)).join().getList());
                    } catch (CommandSyntaxException ignored) { }
                    continue;
                }
            }
            reader.skip();
            complete(child, reader, context, completions);
        }
    }
}
