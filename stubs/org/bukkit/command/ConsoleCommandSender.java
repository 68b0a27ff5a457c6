// A stand-in for Paper's API.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        // Prints only the top text component's content, without children or styling.
        System.out.println("[Console] " + ((TextComponent) message).content());
    }
}
