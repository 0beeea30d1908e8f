// Stand-in for Minecraft 1.21.11 (not served here): the dedicated server's console. Started with a run folder (default
// ".") and optionally "singleplayer"; reads console lines until "stop" or the end of input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

public class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "."), args.length > 1 && args[1].equals("singleplayer"), System.out::println);
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split(" +");
            String[] headAndRest = line.stripLeading().split(" ", 2);
            String rest = headAndRest.length > 1 ? headAndRest[1] : "";
            try {
                switch (words[0]) {
                    case "join" -> server.join(words[1], Integer.parseInt(words[2]));
                    // Here tp and tick are handled by this console itself, not as the vanilla /tp
                    // and /tick commands with their own syntax.
                    case "tp" -> server.getPlayer(words[1]).teleportTo(server.getLevel(words.length > 5 ? words[5] : "minecraft:overworld"),
                            Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    case "as" -> server.runCommand(server.createCommandSourceStack(words[1]), rest.trim().split(" +", 2)[1]);
                    case "complete" -> System.out.println(String.join(" ", server.complete(rest)));
                    case "tick" -> server.tick(Integer.parseInt(words[1]));
                    case "displays" -> server.displays().forEach(System.out::println);
                    default -> {
                        if (!line.isBlank()) {
                            server.runCommand(server.createCommandSourceStack(), line.trim());
                        }
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line + "': " + e.getMessage());
            }
        }
        server.stop();
    }
}
