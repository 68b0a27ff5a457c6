// A stand-in for Paper's API.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;

public final class LifecycleEvents {

    public static final Class<CommandsEvent> COMMANDS = CommandsEvent.class;

    public record CommandsEvent(Commands registrar) {
    }
}
