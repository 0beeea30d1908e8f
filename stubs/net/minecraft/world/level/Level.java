// Stand-in for Minecraft 1.21.11 (not served here): a world that entities live in.
package net.minecraft.world.level;

public abstract class Level {
}
