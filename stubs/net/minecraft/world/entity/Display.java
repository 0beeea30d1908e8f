// Stand-in for Minecraft 1.21.11 (not served here): a text display keeps the text, line width and background that its saved data gives it.
package net.minecraft.world.entity;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Display extends Entity {
    protected Display(Level level) {
        super(level);
    }

    public enum BillboardConstraints {
        CENTER;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();
        private int lineWidth = 200;
        private int backgroundColor = 0x40000000;

        public TextDisplay(EntityType<?> type, Level level) {
            super(level);
        }

        public Component getText() {
            return text;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public void saveWithoutId(ValueOutput output) {
            output.store("text", ComponentSerialization.CODEC, text);
            output.putInt("line_width", lineWidth);
            output.putInt("background", backgroundColor);
        }

        @Override
        public void load(ValueInput input) {
            text = input.read("text", ComponentSerialization.CODEC).orElse(text);
            lineWidth = input.getIntOr("line_width", lineWidth);
            backgroundColor = input.getIntOr("background", backgroundColor);
        }
    }
}
