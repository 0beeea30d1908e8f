// Stand-in for Minecraft 1.21.11 (not served here): the registries that commands are built with.
package net.minecraft.commands;

public interface CommandBuildContext {
}
