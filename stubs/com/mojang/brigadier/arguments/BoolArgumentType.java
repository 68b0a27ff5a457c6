// A stand-in for Brigadier.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class BoolArgumentType implements ArgumentType<Boolean> {

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return (Boolean) context.arguments().get(name);
    }

    @Override
    public Boolean parse(String text) {
        if (!text.matches("true|false")) {
            // Brigadier signals this with a CommandSyntaxException, not an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid boolean, expected true or false but found '" + text + "'");
        }
        return text.equals("true");
    }
}
