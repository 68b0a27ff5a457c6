// A stand-in for Paper's API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {

    public final List<ItemStack> contents = new ArrayList<>();

    public void clear() {
        contents.clear();
    }
}
