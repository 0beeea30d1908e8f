// Stand-in for Minecraft 1.21.11 (not served here): the codec under which a text is stored in entity data.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

public final class ComponentSerialization {
    /**
     * Encodes nothing here; the tag stubs keep the text object itself.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
    };

    private ComponentSerialization() {
    }
}
