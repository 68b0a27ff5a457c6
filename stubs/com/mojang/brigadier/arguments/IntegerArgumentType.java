// A stand-in for Brigadier.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public record IntegerArgumentType(int minimum) implements ArgumentType<Integer> {

    public static IntegerArgumentType integer(int minimum) {
        return new IntegerArgumentType(minimum);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return (Integer) context.arguments().get(name);
    }

    @Override
    public Integer parse(String text) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Invalid integer '" + text + "'");
        }
        // Brigadier throws CommandSyntaxException for both failures; this stub throws
        // IllegalArgumentException.
        if (value < minimum) {
            throw new IllegalArgumentException("Integer must not be less than " + minimum + ", found " + value);
        }
        return value;
    }
}
