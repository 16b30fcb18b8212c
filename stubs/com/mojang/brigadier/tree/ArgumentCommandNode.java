// Stand-in for Brigadier (com.mojang.brigadier), the host's command library: a node that parses a typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command,
            Predicate<S> requirement) {
        super(name, command, requirement);
        this.type = type;
    }

    /**
     * Brigadier's parse stores the result in a context builder; this stub returns it instead.
     */
    public ParsedArgument<S, T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        T result = type.parse(reader);
        return new ParsedArgument<>(start, reader.getCursor(), result);
    }
}
