// Stand-in for Minecraft 1.21.11 (not served here): who runs a command, where, at which permission level, and where its answers go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Consumer<String> output;
    private final String textName;
    private final ServerPlayer player;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;

    public CommandSourceStack(Consumer<String> output, String textName, ServerPlayer player, ServerLevel level, Vec3 position, int permissionLevel) {
        this.output = output;
        this.textName = textName;
        this.player = player;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public Entity getEntity() {
        return player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public PermissionSet permissions() {
        return permission -> permission instanceof Permission.HasCommandLevel required && permissionLevel >= required.level().id();
    }

    /**
     * broadcastToOps is ignored and the text goes only to the output with the source name in
     * front; Minecraft also relays it to operators when the flag is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept("[" + textName + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept("[" + textName + "] failed: " + message.getString());
    }
}
