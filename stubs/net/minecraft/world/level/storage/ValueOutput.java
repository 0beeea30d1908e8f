// Stand-in for Minecraft 1.21.11 (not served here): what entity data is written to.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putByte(String key, byte value);

    void putBoolean(String key, boolean value);
}
