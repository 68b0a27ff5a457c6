// A stand-in for Paper's API.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

public class Commands {

    private final CommandNode<CommandSourceStack> root;

    public Commands(CommandNode<CommandSourceStack> root) {
        this.root = root;
    }

    public static CommandNode<CommandSourceStack> literal(String name) {
        return new CommandNode<>(name, null);
    }

    public static CommandNode<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return new CommandNode<>(name, type);
    }

    public void register(CommandNode<CommandSourceStack> node, String description) {
        // The description is dropped here; Paper uses it as the command's help text.
        root.then(node);
    }
}
