// Stand-in for Brigadier (not served here): only what the mod calls, parsing and running real commands.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Walks the tree word by word: a literal child matches its exact word, an argument child a
     * word its type parses; a redirect carries on from its target. The last node's command runs.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Words are split on single spaces with no quoting, unlike Brigadier's string reader.
        String[] words = input.isEmpty() ? new String[0] : input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : words) {
            CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : from.getChildren()) {
                if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                // The first argument child that parses wins here, whereas Brigadier tries every
                // argument child and ranks the results.
                for (CommandNode<S> child : from.getChildren()) {
                    if (child instanceof ArgumentCommandNode<S, ?> argument) {
                        try {
                            arguments.put(argument.getName(), argument.getType().parse(word));
                            next = child;
                            break;
                        } catch (CommandSyntaxException e) {
                            argumentError = e;
                        }
                    }
                }
            }
            if (next == null) {
                if (argumentError != null) throw argumentError;
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
