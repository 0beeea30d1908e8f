// Stand-in for Minecraft 1.21.11 (not served here): a permission that a command source may hold.
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
