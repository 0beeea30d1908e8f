// Stand-in for Minecraft 1.21.11 (not served here): the permissions of a command source.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
