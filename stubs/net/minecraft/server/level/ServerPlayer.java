// Stand-in for Minecraft 1.21.11 (not served here): a joined player with a permission level.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Entity {
    private final String name;
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    /**
     * Only swaps level and position; Minecraft also moves the player into the target level's
     * entities.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public CommandSourceStack createCommandSourceStack(Consumer<String> output) {
        return new CommandSourceStack(output, name, this, (ServerLevel) level, new Vec3(getX(), getY(), getZ()), permissionLevel);
    }
}
