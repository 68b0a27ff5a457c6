// A stand-in for Paper's API.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    boolean isOp();

    void sendMessage(Component message);
}
