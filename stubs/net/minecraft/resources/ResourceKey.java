// Stand-in for Minecraft 1.21.11 (not served here): the id of a registered thing, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
