// Stand-in for Minecraft 1.21.11 (not served here): writes entity data into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess registries) {
        return new TagValueOutput();
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // The codec is ignored and the object itself is kept, where Minecraft encodes it into NBT.
        tag.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.put(key, value);
    }

    @Override
    public void putByte(String key, byte value) {
        tag.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.put(key, value);
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
