// A stand-in for Brigadier.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public class CommandNode<S> {

    private final String name;
    private final ArgumentType<?> type;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private ToIntFunction<CommandContext<S>> command;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public CommandNode<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public CommandNode<S> then(CommandNode<S> child) {
        children.add(child);
        return this;
    }

    public CommandNode<S> executes(ToIntFunction<CommandContext<S>> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> build() {
        return this;
    }

    /** A bad, unknown or incomplete line throws and runs nothing. */
    public int execute(String line, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = this;
        for (String token : line.trim().split(" +")) {
            CommandNode<S> parent = node;
            node = null;
            for (CommandNode<S> child : parent.children) {
                // The first matching child wins, even an argument listed before a literal.
                // Brigadier prefers a matching literal and tries other arguments when one fails to
                // parse.
                if (child.requirement.test(source) && (child.type != null || child.name.equals(token))) {
                    if (child.type != null) {
                        arguments.put(child.name, child.type.parse(token));
                    }
                    node = child;
                    break;
                }
            }
            if (node == null) {
                break;
            }
        }
        if (node == null || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + line);
        }
        return node.command.applyAsInt(new CommandContext<>(source, arguments));
    }
}
