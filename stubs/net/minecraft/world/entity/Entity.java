// Stand-in for Minecraft 1.21.11 (not served here): an entity's position, world and removal; no physics.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Entity {
    protected Level level;
    private double x;
    private double y;
    private double z;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    /**
     * This and setNoGravity keep nothing in this stub, whereas Minecraft stores both flags and
     * saves them with the entity.
     */
    public void setInvulnerable(boolean invulnerable) {
    }

    public void setNoGravity(boolean noGravity) {
    }

    public void saveWithoutId(ValueOutput output) {
    }

    public void load(ValueInput input) {
    }
}
