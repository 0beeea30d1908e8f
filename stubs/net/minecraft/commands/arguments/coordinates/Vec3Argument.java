// Stand-in for Minecraft 1.21.11 (not served here): reads three coordinates, each a number or ~ (plus an offset) relative to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        Coordinates coordinates = context.getArgument(name, Coordinates.class);
        Vec3 origin = context.getSource().getPosition();
        double[] base = {origin.x, origin.y, origin.z};
        double[] position = new double[3];
        for (int i = 0; i < 3; i++) {
            position[i] = coordinates.values()[i] + (coordinates.relative()[i] ? base[i] : 0.0);
        }
        return new Vec3(position[0], position[1], position[2]);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader);
                }
                reader.skip();
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            boolean bareTilde = relative[i] && (!reader.canRead() || reader.peek() == ' ');
            // Whole numbers stay as typed and ^ local coordinates fail as invalid doubles;
            // Minecraft's vec3() adds 0.5 to absolute whole x and z values and reads ^ as local.
            values[i] = bareTilde ? 0.0 : reader.readDouble();
        }
        return new Coordinates(values, relative);
    }

    public record Coordinates(double[] values, boolean[] relative) {
    }
}
