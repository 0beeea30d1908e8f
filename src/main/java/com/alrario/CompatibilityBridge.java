package com.alrario;

import net.minecraft.class_11352;
import net.minecraft.class_11362;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8113;
import net.minecraft.class_8824;
import net.minecraft.class_8942;

/**
 * Static helpers only; all mapped-name entity and world calls go through here.
 */
public final class CompatibilityBridge {
  private CompatibilityBridge() {
  }

  public static class_243 getEntityPos(class_1297 entity) {
    return new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321());
  }

  public static class_3218 getEntityWorld(class_1297 entity) {
    if (entity.method_73183() instanceof class_3218 serverWorld) {
      return serverWorld;
    }
    // Callers rely on getting a server world, so any other world type fails loudly instead of
    // returning null.
    throw new IllegalStateException("Could not resolve world for entity " + entity.getClass().getName());
  }

  public static class_3218 getServerPlayerWorld(class_3222 player) {
    if (player.method_51469() instanceof class_3218 serverWorld) {
      return serverWorld;
    }
    throw new IllegalStateException("Could not resolve world for player entity " + player.getClass().getName());
  }

  public static boolean hasPermissionLevel(class_2168 source, int requiredLevel) {
    // A source with no entity is always allowed; only entity-backed sources are checked against
    // the permission level.
    return source.method_9228() == null || source.method_75037().hasPermission(new class_12087.class_12089(class_12094.method_75027(requiredLevel)));
  }

  public static void applyTextDisplayStyle(
      class_8113.class_8123 display,
      class_2561 text,
      int lineWidth,
      int background,
      byte textOpacity,
      boolean shadow,
      boolean seeThrough,
      boolean defaultBackground,
      String alignment) {
    class_3218 world = getEntityWorld(display);
    class_11362 view = class_11362.method_71459(class_8942.field_60348, world.method_30349());
    // The display's current state is written first so the keys set below overwrite only those
    // fields and everything else survives the reload.
    display.method_5647(view);
    view.method_71468("text", class_8824.field_46597, text);
    view.method_71469("billboard", class_8113.class_8114.field_42409.method_15434());
    view.method_71465("line_width", lineWidth);
    view.method_71465("background", background);
    view.method_71462("text_opacity", textOpacity);
    view.method_71472("shadow", shadow);
    view.method_71472("see_through", seeThrough);
    view.method_71472("default_background", defaultBackground);
    // A null alignment falls back to "center" so the key is always present when the data is read
    // back.
    view.method_71469("alignment", alignment == null ? "center" : alignment);
    // Reading the edited data back into the entity is what applies the style; the writes above
    // alone change nothing on the display.
    display.method_5651(class_11352.method_71417(class_8942.field_60348, world.method_30349(), view.method_71475()));
  }

  public static void writeEntityData(class_1297 entity, class_2487 nbt) {
    class_3218 world = getEntityWorld(entity);
    class_11362 view = class_11362.method_71459(class_8942.field_60348, world.method_30349());
    entity.method_5647(view);
    // Entity fields are merged into the caller's compound, so keys already in nbt that the entity
    // does not write are kept.
    nbt.method_10543(view.method_71475());
  }

  public static void readEntityData(class_1297 entity, class_2487 nbt) {
    class_3218 world = getEntityWorld(entity);
    entity.method_5651(class_11352.method_71417(class_8942.field_60348, world.method_30349(), nbt));
  }
}
