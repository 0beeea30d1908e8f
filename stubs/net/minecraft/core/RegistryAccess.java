// Stand-in for Minecraft 1.21.11 (not served here): the registries that saved data is read and written with.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
