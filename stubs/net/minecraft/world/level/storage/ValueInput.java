// Stand-in for Minecraft 1.21.11 (not served here): what entity data is read from.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    int getIntOr(String key, int defaultValue);
}
