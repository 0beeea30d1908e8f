/*
 * Collects static helpers that reach server-side entity, world, command-source and server-path
 * state through one place. Most methods are one-line delegations to the game objects. The three
 * entity-data methods first resolve the entity's ServerLevel, because they need its registry
 * access to build the tag output or input. They throw IllegalStateException for an entity that is
 * not in a ServerLevel. applyTextDisplayStyle joins the save and load steps that writeEntityData
 * and readEntityData do separately.
 */
package com.alrario;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

public final class CompatibilityBridge {
  /**
   * Private constructor: the class holds only static methods and is never instantiated here.
   */
  private CompatibilityBridge() {
  }

  public static Vec3 getEntityPos(Entity entity) {
    return new Vec3(entity.getX(), entity.getY(), entity.getZ());
  }

  public static ServerLevel getEntityWorld(Entity entity) {
    // Resolves the level by pattern matching; any other kind of level makes the three entity-data
    // methods below fail with this exception.
    if (entity.level() instanceof ServerLevel serverWorld) {
      return serverWorld;
    }
    throw new IllegalStateException("Could not resolve world for entity " + entity.getClass().getName());
  }

  public static ServerLevel getServerPlayerWorld(ServerPlayer player) {
    if (player.level() instanceof ServerLevel serverWorld) {
      return serverWorld;
    }
    throw new IllegalStateException("Could not resolve world for player entity " + player.getClass().getName());
  }

  public static boolean hasPermissionLevel(CommandSourceStack source, int requiredLevel) {
    // A source with no entity passes regardless of level. Otherwise requiredLevel is turned into a
    // permission level by id and checked against the source's permissions, e.g. 2 asks whether the
    // source holds command level 2.
    return source.getEntity() == null || source.permissions().hasPermission(new Permission.HasCommandLevel(PermissionLevel.byId(requiredLevel)));
  }

  public static void applyTextDisplayStyle(
      Display.TextDisplay display,
      Component text,
      int lineWidth,
      int background,
      byte textOpacity,
      boolean shadow,
      boolean seeThrough,
      boolean defaultBackground,
      String alignment) {
    ServerLevel world = getEntityWorld(display);
    TagValueOutput view = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
    // Saves the display's full current state first, so every field not overwritten below survives
    // the reload unchanged.
    display.saveWithoutId(view);
    view.store("text", ComponentSerialization.CODEC, text);
    // The billboard is always forced to center, whatever the display had before.
    view.putString("billboard", Display.BillboardConstraints.CENTER.getSerializedName());
    view.putInt("line_width", lineWidth);
    view.putInt("background", background);
    view.putByte("text_opacity", textOpacity);
    view.putBoolean("shadow", shadow);
    view.putBoolean("see_through", seeThrough);
    view.putBoolean("default_background", defaultBackground);
    // A null alignment falls back to center rather than writing a null string.
    view.putString("alignment", alignment == null ? "center" : alignment);
    // Loading the edited tag applies all the new values at once through the entity's own load
    // logic.
    display.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), view.buildResult()));
  }

  public static void writeEntityData(Entity entity, CompoundTag nbt) {
    ServerLevel world = getEntityWorld(entity);
    TagValueOutput view = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
    entity.saveWithoutId(view);
    // merge keeps any keys already in nbt that the entity did not write and overwrites those it
    // did, so callers may pass a pre-filled tag.
    nbt.merge(view.buildResult());
  }

  public static void readEntityData(Entity entity, CompoundTag nbt) {
    ServerLevel world = getEntityWorld(entity);
    // The registry access from the entity's own level lets registry-backed values in the tag, such
    // as text components, be decoded.
    entity.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), nbt));
  }

  public static Path resolveServerRunDirectory(MinecraftServer server) {
    return server.getServerDirectory();
  }

  public static Path getWorldSavePath(MinecraftServer server) {
    return server.getWorldPath(LevelResource.ROOT);
  }

  public static Iterable<ServerLevel> getWorlds(MinecraftServer server) {
    return server.getAllLevels();
  }

  public static String getWorldId(ServerLevel world) {
    // Returns the dimension's identifier as text, for example minecraft:overworld for the main
    // world.
    return world.dimension().identifier().toString();
  }

  public static boolean addFreshEntity(ServerLevel world, Entity entity) {
    // Returns whether the level accepted the entity.
    return world.addFreshEntity(entity);
  }

  public static void moveEntity(Entity entity, Vec3 pos) {
    entity.setPos(pos.x, pos.y, pos.z);
  }

  public static ServerPlayer getSourcePlayer(CommandSourceStack source) {
    return source.getPlayer();
  }

  public static ServerLevel getSourceWorld(CommandSourceStack source) {
    return source.getLevel();
  }
}
