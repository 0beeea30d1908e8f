// Stand-in for Minecraft 1.21.11 (not served here): the chat colours that the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA, DARK_GRAY, GRAY, GREEN, AQUA, LIGHT_PURPLE, YELLOW, WHITE, GOLD
}
