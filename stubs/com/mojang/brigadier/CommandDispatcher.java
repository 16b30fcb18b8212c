// Stand-in for Brigadier (com.mojang.brigadier), the host's command library: registers commands, then parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Gives the node kept in the tree, which is the older one on a merge; Brigadier returns
        // the newly built node.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip();
            int start = reader.getCursor();
            String word = input.substring(start).split(" ", 2)[0];
            CommandNode<S> next = node.getChild(word);
            // A literal that fails its requirement falls back to the argument children here;
            // Brigadier then tries none.
            if (!(next instanceof LiteralCommandNode) || !next.canUse(source)) next = null;
            reader.setCursor(start + word.length());
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) break;
                if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    ParsedArgument<S, ?> parsed = argument.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') continue;
                    arguments.put(child.getName(), parsed);
                    // The first argument that parses wins here; Brigadier tries every usable child
                    // and keeps the best parse.
                    next = child;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
            if (next == null && error != null) throw error;
            if (next == null) {
                String message = node == root ? "Unknown command" : "Incorrect argument for command";
                throw new CommandSyntaxException(message, input, start);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            String message = "Unknown or incomplete command, see below for error";
            throw new CommandSyntaxException(message, input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments, node.getCommand()));
    }
}
