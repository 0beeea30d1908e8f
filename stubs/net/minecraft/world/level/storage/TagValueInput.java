// Stand-in for Minecraft 1.21.11 (not served here): reads entity data from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

import java.util.Optional;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(String key, Codec<T> codec) {
        // The codec is ignored and the stored object comes back as it is, where Minecraft decodes
        // it from NBT.
        return Optional.ofNullable((T) tag.get(key));
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return tag.get(key) instanceof Integer value ? value : defaultValue;
    }
}
