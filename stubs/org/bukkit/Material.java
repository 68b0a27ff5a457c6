// A stand-in for Paper's API.
package org.bukkit;

public enum Material {
    AIR(true, true), STONE(true, true), BEDROCK(true, true), TALL_GRASS(true, true), FERN(true, true),
    OAK_DOOR(true, true), KELP_PLANT(false, true), WATER_BUCKET(true, false), PIG_SPAWN_EGG(true, false),
    DIAMOND(true, false), LEGACY_STONE(true, true);

    private final boolean item;
    private final boolean block;

    Material(boolean item, boolean block) {
        this.item = item;
        this.block = block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
