// Stand-in for Minecraft 1.21.11 (not served here): the kinds of entity that the mod spawns.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = new EntityType<>();
}
