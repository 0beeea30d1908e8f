/*
 * Registers the operator-only /leaderboard command tree and implements each subcommand against two
 * stores: the LeaderboardConfig from the supplier, which holds saved hologram definitions looked
 * up by normalized name, and the HologramManager, which tracks spawned hologram entities by id.
 * Commands that change a hologram usually update both, keyed by the definition's id, then run
 * refreshCallback; setstat changes only the config and runs reloadCallback instead. Shared helpers
 * carry most of the logic: resolveNamedHologram for commands naming an existing hologram,
 * executeCreateInternal for every create form, moveHologram for move and setpos, and
 * executeSetStatInternal for every setstat form. Handlers return 1 on success and 0 when they stop
 * early, and the listing commands return how many entries they printed.
 */
package com.alrario;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * Holds only static members and is never instantiated; all runtime state reaches the handlers
 * through register's parameters, which the executes lambdas capture.
 */
public class LeaderboardCommand {
    /**
     * Offers the common category ids for the category argument of create and setstat; it ignores
     * the context, so the list is the same whatever was typed before it.
     */
    private static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.suggest(StatisticPathValidator.commonCategories(), builder);

    /**
     * Stat-key suggestions depend on the category typed before them. While suggesting, that
     * category may not have parsed yet, so getArgumentOrEmpty returns an empty string instead of
     * letting Brigadier's lookup throw out of the suggestion call.
     */
    private static final SuggestionProvider<CommandSourceStack> STAT_KEY_SUGGESTIONS = (context, builder) -> {
        String category = getArgumentOrEmpty(context, "category");
        return SharedSuggestionProvider.suggest(StatisticPathValidator.allStatKeys(category), builder);
    };

    /**
     * Preset ids for every preset argument: create quick, create preset and setstat preset.
     */
    private static final SuggestionProvider<CommandSourceStack> PRESET_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.suggest(StatisticPresetRegistry.presetIds(), builder);

    /**
     * Theme ids for settheme; the handler still checks the typed value itself, since a suggestion
     * doesn't restrict what can be entered.
     */
    private static final SuggestionProvider<CommandSourceStack> THEME_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.suggest(HologramThemeRegistry.ids(), builder);

    /**
     * Used for statistic_path, which is a StringArgumentType.string() argument. A full path
     * contains ':' and '/', which Brigadier's unquoted word() rejects, so the path has to be typed
     * inside quotes.
     */
    private static final SuggestionProvider<CommandSourceStack> QUOTED_STAT_PATH_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.suggest(StatisticPresetRegistry.suggestedStatPaths(), builder);

    /**
     * Builds and registers the whole tree in one call. The config is fetched through
     * configSupplier on every command run rather than captured once, so a config replaced later is
     * seen by later commands, and each handler has to cope with the supplier returning null.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                HologramManager hologramManager,
                                Supplier<LeaderboardConfig> configSupplier,
                                Runnable refreshCallback,
                                Runnable reloadCallback) {
        // Built once here and shared by every subcommand that takes an existing hologram name,
        // because it needs the captured configSupplier and can't be a static field like the other
        // providers.
        SuggestionProvider<CommandSourceStack> hologramNameSuggestions = createHologramNameSuggestions(configSupplier);

        // The requires check sits on the root literal, so sources below permission level 2 can
        // neither see nor run any subcommand. Under create, the literals quick, preset and path
        // sit beside the bare name argument; Brigadier tries literal children first, so those
        // words always select their own branch. Each optional top_count repeats the same executes
        // call one level deeper, and getTopCount tells the two depths apart.
        dispatcher.register(literal("leaderboard")
                .requires(source -> CompatibilityBridge.hasPermissionLevel(source, 2))

                .then(literal("create")
                        .then(literal("quick")
                                .then(argument("preset", StringArgumentType.word())
                                        .suggests(PRESET_SUGGESTIONS)
                                        .executes(ctx -> executeCreateQuickPreset(ctx, hologramManager, configSupplier, refreshCallback))
                                        .then(argument("top_count", IntegerArgumentType.integer(1, LeaderboardConfig.MAX_TOP_COUNT))
                                                .executes(ctx -> executeCreateQuickPreset(ctx, hologramManager, configSupplier, refreshCallback)))))
                        .then(literal("preset")
                                .then(argument("name", StringArgumentType.word())
                                        .then(argument("preset", StringArgumentType.word())
                                                .suggests(PRESET_SUGGESTIONS)
                                                .executes(ctx -> executeCreateFromPreset(ctx, hologramManager, configSupplier, refreshCallback))
                                                .then(argument("top_count", IntegerArgumentType.integer(1, LeaderboardConfig.MAX_TOP_COUNT))
                                                        .executes(ctx -> executeCreateFromPreset(ctx, hologramManager, configSupplier, refreshCallback))))))
                        .then(literal("path")
                                .then(argument("name", StringArgumentType.word())
                                        .then(argument("statistic_path", StringArgumentType.string())
                                                .suggests(QUOTED_STAT_PATH_SUGGESTIONS)
                                                .executes(ctx -> executeCreateFromPath(ctx, hologramManager, configSupplier, refreshCallback))
                                                .then(argument("top_count", IntegerArgumentType.integer(1, LeaderboardConfig.MAX_TOP_COUNT))
                                                        .executes(ctx -> executeCreateFromPath(ctx, hologramManager, configSupplier, refreshCallback))))))
                        .then(argument("name", StringArgumentType.word())
                                .then(argument("category", IdentifierArgument.id())
                                        .suggests(CATEGORY_SUGGESTIONS)
                                        .then(argument("stat_key", IdentifierArgument.id())
                                                .suggests(STAT_KEY_SUGGESTIONS)
                                                .executes(ctx -> executeCreate(ctx, hologramManager, configSupplier, refreshCallback))
                                                .then(argument("top_count", IntegerArgumentType.integer(1, LeaderboardConfig.MAX_TOP_COUNT))
                                                        .executes(ctx -> executeCreate(ctx, hologramManager, configSupplier, refreshCallback)))))))

                .then(literal("remove")
                        .then(literal("nearest")
                                .executes(ctx -> executeRemoveNearest(ctx, hologramManager, configSupplier)))
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .executes(ctx -> executeRemoveByName(ctx, hologramManager, configSupplier))))

                .then(literal("rename")
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .then(argument("new_name", StringArgumentType.word())
                                        .executes(ctx -> executeRename(ctx, hologramManager, configSupplier, refreshCallback)))))

                .then(literal("move")
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .executes(ctx -> executeMoveToPlayer(ctx, hologramManager, configSupplier, refreshCallback))))

                .then(literal("setpos")
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .then(argument("pos", Vec3Argument.vec3())
                                        .executes(ctx -> executeSetPos(ctx, hologramManager, configSupplier, refreshCallback)))))

                .then(literal("settop")
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .then(argument("top_count", IntegerArgumentType.integer(1, LeaderboardConfig.MAX_TOP_COUNT))
                                        .executes(ctx -> executeSetTop(ctx, hologramManager, configSupplier, refreshCallback)))))

                .then(literal("settheme")
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .then(argument("theme", StringArgumentType.word())
                                        .suggests(THEME_SUGGESTIONS)
                                        .executes(ctx -> executeSetTheme(ctx, hologramManager, configSupplier, refreshCallback)))))

                .then(literal("setstat")
                        .then(literal("preset")
                                .then(argument("name", StringArgumentType.word())
                                        .suggests(hologramNameSuggestions)
                                        .then(argument("preset", StringArgumentType.word())
                                                .suggests(PRESET_SUGGESTIONS)
                                                .executes(ctx -> executeSetStatFromPreset(ctx, configSupplier, reloadCallback)))))
                        .then(literal("path")
                                .then(argument("name", StringArgumentType.word())
                                        .suggests(hologramNameSuggestions)
                                        .then(argument("statistic_path", StringArgumentType.string())
                                                .suggests(QUOTED_STAT_PATH_SUGGESTIONS)
                                                .executes(ctx -> executeSetStatFromPath(ctx, configSupplier, reloadCallback)))))
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .then(argument("category", IdentifierArgument.id())
                                        .suggests(CATEGORY_SUGGESTIONS)
                                        .then(argument("stat_key", IdentifierArgument.id())
                                                .suggests(STAT_KEY_SUGGESTIONS)
                                                .executes(ctx -> executeSetStat(ctx, configSupplier, reloadCallback))))))

                .then(literal("info")
                        .then(argument("name", StringArgumentType.word())
                                .suggests(hologramNameSuggestions)
                                .executes(ctx -> executeInfo(ctx, configSupplier))))

                .then(literal("list")
                        .executes(ctx -> executeList(ctx, hologramManager)))

                .then(literal("presets")
                        .executes(ctx -> executeListPresets(ctx, ""))
                        .then(argument("query", StringArgumentType.greedyString())
                                .executes(ctx -> executeListPresets(ctx, StringArgumentType.getString(ctx, "query")))))

                .then(literal("themes")
                        .executes(LeaderboardCommand::executeListThemes))

                .then(literal("search")
                        .then(argument("query", StringArgumentType.greedyString())
                                .executes(ctx -> executeListPresets(ctx, StringArgumentType.getString(ctx, "query")))))

                .then(literal("refresh")
                        .executes(ctx -> executeRefresh(ctx, refreshCallback)))

                .then(literal("reload")
                        .executes(ctx -> executeReload(ctx, reloadCallback)))
        );
    }

    /**
     * Builds a path by joining the two identifiers with '/'. The identifier arguments fill in the
     * default namespace, so typing custom and jump parses as minecraft:custom and minecraft:jump
     * and yields "minecraft:custom/minecraft:jump".
     */
    private static int executeCreate(CommandContext<CommandSourceStack> ctx,
                                     HologramManager hologramManager,
                                     Supplier<LeaderboardConfig> configSupplier,
                                     Runnable refreshCallback) {
        // toString gives the full namespace:path form, so the joined path always carries both
        // namespaces.
        String category = IdentifierArgument.getId(ctx, "category").toString();
        String statKey = IdentifierArgument.getId(ctx, "stat_key").toString();

        return executeCreateInternal(
                ctx,
                hologramManager,
                configSupplier,
                refreshCallback,
                StringArgumentType.getString(ctx, "name"),
                category + "/" + statKey
        );
    }

    /**
     * Passes the quoted path through untouched; validation and normalization both happen inside
     * executeCreateInternal, the same as for the other create forms.
     */
    private static int executeCreateFromPath(CommandContext<CommandSourceStack> ctx,
                                             HologramManager hologramManager,
                                             Supplier<LeaderboardConfig> configSupplier,
                                             Runnable refreshCallback) {
        return executeCreateInternal(
                ctx,
                hologramManager,
                configSupplier,
                refreshCallback,
                StringArgumentType.getString(ctx, "name"),
                StringArgumentType.getString(ctx, "statistic_path")
        );
    }

    /**
     * Creates a hologram under a caller-chosen name from a preset's stat reference. The preset
     * line is sent only after a successful create, so a failed create shows nothing but its
     * failure message.
     */
    private static int executeCreateFromPreset(CommandContext<CommandSourceStack> ctx,
                                               HologramManager hologramManager,
                                               Supplier<LeaderboardConfig> configSupplier,
                                               Runnable refreshCallback) {
        // On null, resolvePreset has already told the player the preset is unknown, so this only
        // has to return 0.
        StatisticPreset preset = resolvePreset(ctx);
        if (preset == null) {
            return 0;
        }

        int result = executeCreateInternal(
                ctx,
                hologramManager,
                configSupplier,
                refreshCallback,
                StringArgumentType.getString(ctx, "name"),
                preset.statReference()
        );

        // executeCreateInternal returns exactly 1 on success, which is what this check relies on.
        if (result == 1) {
            sendPresetFeedback(ctx.getSource(), preset);
        }

        return result;
    }

    /**
     * Same as executeCreateFromPreset, except the hologram name is made from the preset id, with a
     * numeric suffix added when that name is already taken.
     */
    private static int executeCreateQuickPreset(CommandContext<CommandSourceStack> ctx,
                                                HologramManager hologramManager,
                                                Supplier<LeaderboardConfig> configSupplier,
                                                Runnable refreshCallback) {
        StatisticPreset preset = resolvePreset(ctx);
        if (preset == null) {
            return 0;
        }

        // Fetched here because createUniqueHologramName needs the config before
        // executeCreateInternal runs; executeCreateInternal fetches it again through the supplier
        // for its own checks.
        LeaderboardConfig config = configSupplier.get();
        if (config == null) {
            ctx.getSource().sendFailure(Component.literal("Leaderboard config is not ready yet."));
            return 0;
        }

        // The generated name still goes through name validation and the duplicate check inside
        // executeCreateInternal, like a name the user typed.
        int result = executeCreateInternal(
                ctx,
                hologramManager,
                configSupplier,
                refreshCallback,
                createUniqueHologramName(config, preset.id()),
                preset.statReference()
        );

        if (result == 1) {
            sendPresetFeedback(ctx.getSource(), preset);
        }

        return result;
    }

    /**
     * Shared by every create form. All checks run before anything is spawned: config present, name
     * valid, name unused, path valid, source is a player, and no other hologram within 1.5 blocks
     * of the target spot. Only after all of these pass is the entity spawned and the definition
     * saved, so an early failure leaves no trace in either store.
     */
    private static int executeCreateInternal(CommandContext<CommandSourceStack> ctx,
                                             HologramManager hologramManager,
                                             Supplier<LeaderboardConfig> configSupplier,
                                             Runnable refreshCallback,
                                             String rawName,
                                             String rawStatPath) {
        CommandSourceStack source = ctx.getSource();
        LeaderboardConfig config = configSupplier.get();
        if (config == null) {
            source.sendFailure(Component.literal("Leaderboard config is not ready yet."));
            return 0;
        }

        // The result carries either an error message or the normalized name; from here on only the
        // normalized name is used, so the duplicate check, the stored name and the feedback all
        // agree.
        HologramNameHelper.ValidationResult nameValidation = HologramNameHelper.validate(rawName);
        if (!nameValidation.valid()) {
            source.sendFailure(Component.literal(nameValidation.error()));
            return 0;
        }

        // Looks up by the normalized form, the same form stored in the definition below, so two
        // inputs that normalize to the same name count as a clash.
        if (config.findByName(nameValidation.normalizedName()) != null) {
            source.sendFailure(Component.literal("A hologram with that name already exists."));
            return 0;
        }

        // Validation gives back the normalized path stored in the definition and a flag saying
        // whether the category is a common one, which decides the note sent at the end.
        StatisticPathValidator.ValidationResult validation = StatisticPathValidator.validate(rawStatPath);
        if (!validation.valid()) {
            source.sendFailure(Component.literal(validation.error()));
            return 0;
        }

        // getTopCount returns the default when top_count wasn't typed, so this method serves both
        // the short and the long form of every create command.
        int topCount = getTopCount(ctx);
        ServerPlayer player = CompatibilityBridge.getSourcePlayer(source);
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        ServerLevel world = CompatibilityBridge.getServerPlayerWorld(player);
        // Places the hologram 2.5 blocks above the player's position: a player standing at y =
        // 64.0 gets a hologram at y = 66.5, with x and z unchanged.
        Vec3 pos = CompatibilityBridge.getEntityPos(player).add(0, 2.5, 0);

        // The proximity check uses the raised position, so it compares against other holograms at
        // hologram height, within a radius of 1.5.
        if (hologramManager.hasNearby(world, pos, 1.5)) {
            source.sendFailure(Component.literal("Another leaderboard hologram is too close. Move at least 2 blocks away."));
            return 0;
        }

        // The definition starts on the default theme; settheme changes it afterwards. Its id, not
        // its name, is the key shared by the config and the hologram manager in every later call.
        LeaderboardConfig.HologramDefinition def = new LeaderboardConfig.HologramDefinition(
                nameValidation.normalizedName(),
                CompatibilityBridge.getWorldId(world),
                pos.x,
                pos.y,
                pos.z,
                validation.normalizedPath(),
                topCount,
                HologramThemeRegistry.DEFAULT_THEME_ID
        );

        // The entity is spawned before the config is written; a null result aborts with nothing
        // saved.
        if (hologramManager.spawnHologram(world, pos, def.id, def.name, def.statPath, def.topCount, def.theme) == null) {
            source.sendFailure(Component.literal("Failed to spawn leaderboard hologram in this world."));
            return 0;
        }

        // If the config rejects the definition, the freshly spawned entity is removed by id, so
        // the manager isn't left tracking a hologram that has no saved definition.
        if (!config.addHologram(def)) {
            hologramManager.removeById(def.id);
            source.sendFailure(Component.literal("Failed to save leaderboard hologram because it conflicts with an existing entry."));
            return 0;
        }

        // Refresh runs only once both the entity and the saved entry exist.
        refreshCallback.run();

        // Passing true to sendSuccess also broadcasts the message to other operators; the commands
        // that change holograms pass true, and the purely informational messages pass false.
        source.sendSuccess(() -> Component.literal("Created hologram ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(def.name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true)))
                .append(Component.literal(" for ").withStyle(style -> style.withColor(ChatFormatting.GREEN)))
                .append(Component.literal(describeStatReference(def.statPath)).withStyle(style -> style.withColor(ChatFormatting.GOLD)))
                .append(Component.literal(" (top " + def.topCount + ", theme " + def.theme + ")").withStyle(style -> style.withColor(ChatFormatting.AQUA))), true);

        // This note is a follow-up, not a failure: the path passed validation and the hologram has
        // already been created and saved.
        if (!validation.knownCategory()) {
            source.sendSuccess(() -> Component.literal("Note: this statistic category is not a common vanilla category. It may still work for modded stats.")
                    .withStyle(style -> style.withColor(ChatFormatting.YELLOW)), false);
        }

        return 1;
    }

    /**
     * Resolves the name, then removes the tracked entity and the saved entry, both by the
     * definition's id. Success is reported as soon as the name resolves, whatever those two calls
     * return.
     */
    private static int executeRemoveByName(CommandContext<CommandSourceStack> ctx,
                                           HologramManager hologramManager,
                                           Supplier<LeaderboardConfig> configSupplier) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        hologramManager.removeById(resolved.definition().id);
        resolved.config().removeHologram(resolved.definition().id);

        ctx.getSource().sendSuccess(() -> Component.literal("Removed hologram ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(resolved.definition().name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true))), true);

        return 1;
    }

    /**
     * Works from the live entities rather than the config: the manager picks the closest tracked
     * hologram within 10 blocks of the player, and the saved entry is then dropped by that
     * entity's id.
     */
    private static int executeRemoveNearest(CommandContext<CommandSourceStack> ctx,
                                            HologramManager hologramManager,
                                            Supplier<LeaderboardConfig> configSupplier) {
        CommandSourceStack source = ctx.getSource();
        LeaderboardConfig config = configSupplier.get();
        if (config == null) {
            source.sendFailure(Component.literal("Leaderboard config is not ready yet."));
            return 0;
        }

        ServerPlayer player = CompatibilityBridge.getSourcePlayer(source);
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        // Searches from the player's own position, without the 2.5-block raise used at creation,
        // so the 10-block radius is measured from the player.
        HologramManager.TrackedHologram removed = hologramManager.removeNearest(
                CompatibilityBridge.getServerPlayerWorld(player),
                CompatibilityBridge.getEntityPos(player),
                10.0
        );

        if (removed == null) {
            source.sendFailure(Component.literal("No leaderboard hologram found within 10 blocks."));
            return 0;
        }

        // The config entry is removed by the id the manager returned, so the entity and its saved
        // definition go together.
        config.removeHologram(removed.id);

        source.sendSuccess(() -> Component.literal("Removed nearest hologram ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(removed.name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true))), true);

        return 1;
    }

    /**
     * Renames a hologram in the config and then on the tracked entity. The new name goes through
     * the same validation as at creation.
     */
    private static int executeRename(CommandContext<CommandSourceStack> ctx,
                                     HologramManager hologramManager,
                                     Supplier<LeaderboardConfig> configSupplier,
                                     Runnable refreshCallback) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        HologramNameHelper.ValidationResult validation = HologramNameHelper.validate(StringArgumentType.getString(ctx, "new_name"));
        if (!validation.valid()) {
            ctx.getSource().sendFailure(Component.literal(validation.error()));
            return 0;
        }

        // A match on this hologram's own id is allowed, so renaming to its current normalized name
        // passes this check.
        LeaderboardConfig.HologramDefinition existing = resolved.config().findByName(validation.normalizedName());
        if (existing != null && !existing.id.equals(resolved.definition().id)) {
            ctx.getSource().sendFailure(Component.literal("Another hologram already uses that name."));
            return 0;
        }

        // The saved entry is renamed first; the manager's rename and the refresh run only after
        // that succeeds.
        if (!resolved.config().renameHologram(resolved.definition().id, validation.normalizedName())) {
            ctx.getSource().sendFailure(Component.literal("Failed to rename hologram."));
            return 0;
        }

        hologramManager.rename(resolved.definition().id, validation.normalizedName());
        refreshCallback.run();

        ctx.getSource().sendSuccess(() -> Component.literal("Renamed hologram to ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(validation.normalizedName()).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true))), true);
        return 1;
    }

    /**
     * Moves a hologram to 2.5 blocks above the player, the same offset used at creation, into
     * whichever world the player is in.
     */
    private static int executeMoveToPlayer(CommandContext<CommandSourceStack> ctx,
                                           HologramManager hologramManager,
                                           Supplier<LeaderboardConfig> configSupplier,
                                           Runnable refreshCallback) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        ServerPlayer player = CompatibilityBridge.getSourcePlayer(ctx.getSource());
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        ServerLevel world = CompatibilityBridge.getServerPlayerWorld(player);
        Vec3 pos = CompatibilityBridge.getEntityPos(player).add(0, 2.5, 0);
        return moveHologram(ctx, hologramManager, refreshCallback, resolved, world, pos);
    }

    /**
     * Takes the world from the command source rather than from a player, so setpos can run without
     * a player. Vec3Argument resolves relative coordinates such as ~ ~1 ~ against the source's
     * position.
     */
    private static int executeSetPos(CommandContext<CommandSourceStack> ctx,
                                     HologramManager hologramManager,
                                     Supplier<LeaderboardConfig> configSupplier,
                                     Runnable refreshCallback) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        ServerLevel world = CompatibilityBridge.getSourceWorld(ctx.getSource());
        Vec3 pos = Vec3Argument.getVec3(ctx, "pos");
        return moveHologram(ctx, hologramManager, refreshCallback, resolved, world, pos);
    }

    /**
     * Shared by move and setpos. The new world id and coordinates are saved first and the entity
     * is moved second; if saving fails, the entity is not touched. If moving the entity fails
     * after a successful save, the command returns 0 with the config already holding the new
     * position.
     */
    private static int moveHologram(CommandContext<CommandSourceStack> ctx,
                                    HologramManager hologramManager,
                                    Runnable refreshCallback,
                                    ResolvedHologram resolved,
                                    ServerLevel world,
                                    Vec3 pos) {
        if (!resolved.config().updatePosition(resolved.definition().id, CompatibilityBridge.getWorldId(world), pos.x, pos.y, pos.z)) {
            ctx.getSource().sendFailure(Component.literal("Failed to save hologram position."));
            return 0;
        }

        if (!hologramManager.moveTo(resolved.definition().id, world, pos)) {
            ctx.getSource().sendFailure(Component.literal("Failed to move hologram entity."));
            return 0;
        }

        refreshCallback.run();

        // %.1f rounds each coordinate to one decimal, so a position of 12.345 is shown as 12.3.
        ctx.getSource().sendSuccess(() -> Component.literal("Moved hologram ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(resolved.definition().name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true)))
                .append(Component.literal(String.format(" to (%.1f, %.1f, %.1f)", pos.x, pos.y, pos.z)).withStyle(style -> style.withColor(ChatFormatting.AQUA))), true);
        return 1;
    }

    /**
     * The argument type already limits top_count to 1..MAX_TOP_COUNT, so there is no range check
     * here. The saved value changes first, then the tracked entity's value.
     */
    private static int executeSetTop(CommandContext<CommandSourceStack> ctx,
                                     HologramManager hologramManager,
                                     Supplier<LeaderboardConfig> configSupplier,
                                     Runnable refreshCallback) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        int topCount = IntegerArgumentType.getInteger(ctx, "top_count");
        if (!resolved.config().updateTopCount(resolved.definition().id, topCount)) {
            ctx.getSource().sendFailure(Component.literal("Failed to update top count."));
            return 0;
        }

        // Runs only after the config update succeeded; its own result isn't checked.
        hologramManager.updateTopCount(resolved.definition().id, topCount);
        refreshCallback.run();

        ctx.getSource().sendSuccess(() -> Component.literal("Updated top count for ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(resolved.definition().name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true)))
                .append(Component.literal(" to " + topCount).withStyle(style -> style.withColor(ChatFormatting.AQUA))), true);
        return 1;
    }

    /**
     * Normalizes the typed theme before checking it against the registry, but echoes the raw text
     * in the failure, so the player sees exactly what they typed.
     */
    private static int executeSetTheme(CommandContext<CommandSourceStack> ctx,
                                       HologramManager hologramManager,
                                       Supplier<LeaderboardConfig> configSupplier,
                                       Runnable refreshCallback) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        String rawTheme = StringArgumentType.getString(ctx, "theme");
        String normalizedTheme = HologramThemeRegistry.normalize(rawTheme);
        if (!HologramThemeRegistry.isKnownTheme(normalizedTheme)) {
            ctx.getSource().sendFailure(Component.literal("Unknown theme '" + rawTheme + "'. Use /leaderboard themes"));
            return 0;
        }

        // Saved first, then applied to the live entity; a failure at either step returns 0, and
        // only a full success runs the refresh.
        if (!resolved.config().updateTheme(resolved.definition().id, normalizedTheme)) {
            ctx.getSource().sendFailure(Component.literal("Failed to update hologram theme."));
            return 0;
        }

        if (!hologramManager.updateTheme(resolved.definition().id, normalizedTheme)) {
            ctx.getSource().sendFailure(Component.literal("Failed to apply hologram theme to the active entity."));
            return 0;
        }

        refreshCallback.run();

        // get is called only after isKnownTheme accepted this same normalized id, so the feedback
        // describes the theme that was stored.
        HologramTheme theme = HologramThemeRegistry.get(normalizedTheme);
        ctx.getSource().sendSuccess(() -> Component.literal("Updated theme for ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(resolved.definition().name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true)))
                .append(Component.literal(" to ").withStyle(style -> style.withColor(ChatFormatting.GREEN)))
                .append(Component.literal(theme.id()).withStyle(style -> style.withColor(ChatFormatting.AQUA).withBold(true)))
                .append(Component.literal(" (" + theme.displayName() + ")").withStyle(style -> style.withColor(ChatFormatting.GRAY))), true);
        return 1;
    }

    /**
     * Builds the path the same way as executeCreate, by joining the two full identifiers with '/'.
     */
    private static int executeSetStat(CommandContext<CommandSourceStack> ctx, Supplier<LeaderboardConfig> configSupplier, Runnable reloadCallback) {
        String category = IdentifierArgument.getId(ctx, "category").toString();
        String statKey = IdentifierArgument.getId(ctx, "stat_key").toString();
        return executeSetStatInternal(ctx, configSupplier, reloadCallback, category + "/" + statKey);
    }

    /**
     * The preset line is sent only after the stat change succeeds, matching the create-from-preset
     * behaviour.
     */
    private static int executeSetStatFromPreset(CommandContext<CommandSourceStack> ctx,
                                                Supplier<LeaderboardConfig> configSupplier,
                                                Runnable reloadCallback) {
        StatisticPreset preset = resolvePreset(ctx);
        if (preset == null) {
            return 0;
        }

        int result = executeSetStatInternal(ctx, configSupplier, reloadCallback, preset.statReference());
        if (result == 1) {
            sendPresetFeedback(ctx.getSource(), preset);
        }
        return result;
    }

    /**
     * Passes the quoted path through untouched; executeSetStatInternal validates it.
     */
    private static int executeSetStatFromPath(CommandContext<CommandSourceStack> ctx,
                                               Supplier<LeaderboardConfig> configSupplier,
                                               Runnable reloadCallback) {
        return executeSetStatInternal(ctx, configSupplier, reloadCallback, StringArgumentType.getString(ctx, "statistic_path"));
    }

    /**
     * Shared by every setstat form. The hologram is resolved before the path is validated, so an
     * unknown name is reported even when the path is also bad. Only the saved stat path changes
     * here; no hologram manager call is made, and reloadCallback runs after a successful save.
     */
    private static int executeSetStatInternal(CommandContext<CommandSourceStack> ctx,
                                              Supplier<LeaderboardConfig> configSupplier,
                                              Runnable reloadCallback,
                                              String rawStatPath) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        StatisticPathValidator.ValidationResult validation = StatisticPathValidator.validate(rawStatPath);
        if (!validation.valid()) {
            ctx.getSource().sendFailure(Component.literal(validation.error()));
            return 0;
        }

        if (!resolved.config().updateStatPath(resolved.definition().id, validation.normalizedPath())) {
            ctx.getSource().sendFailure(Component.literal("Failed to update hologram statistic."));
            return 0;
        }

        reloadCallback.run();

        // The message shows describeStatReference of the normalized path, the form that was
        // actually stored.
        ctx.getSource().sendSuccess(() -> Component.literal("Updated statistic for ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(resolved.definition().name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true)))
                .append(Component.literal(" to ").withStyle(style -> style.withColor(ChatFormatting.GREEN)))
                .append(Component.literal(describeStatReference(validation.normalizedPath())).withStyle(style -> style.withColor(ChatFormatting.GOLD))), true);
        return 1;
    }

    /**
     * Prints a hologram's saved definition from the config, not from the live entity: a bold
     * header, a preset line only when the stat path maps to a preset, then theme, stat, position
     * with one decimal and world id, and top count.
     */
    private static int executeInfo(CommandContext<CommandSourceStack> ctx, Supplier<LeaderboardConfig> configSupplier) {
        ResolvedHologram resolved = resolveNamedHologram(ctx, configSupplier);
        if (resolved == null) {
            return 0;
        }

        LeaderboardConfig.HologramDefinition def = resolved.definition();
        StatisticPreset preset = StatisticPresetRegistry.findByStatPath(def.statPath);
        ctx.getSource().sendSuccess(() -> Component.literal("Hologram ")
                .withStyle(style -> style.withColor(ChatFormatting.GOLD).withBold(true))
                .append(Component.literal(def.name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true))), false);
        if (preset != null) {
            ctx.getSource().sendSuccess(() -> Component.literal("  preset: " + preset.id() + " (" + preset.displayName() + ")")
                    .withStyle(style -> style.withColor(ChatFormatting.AQUA)), false);
        }

        HologramTheme theme = HologramThemeRegistry.get(def.theme);
        ctx.getSource().sendSuccess(() -> Component.literal("  theme: " + theme.id() + " (" + theme.displayName() + ")")
                .withStyle(style -> style.withColor(ChatFormatting.WHITE)), false);

        ctx.getSource().sendSuccess(() -> Component.literal("  stat: " + describeStatReference(def.statPath))
                .withStyle(style -> style.withColor(ChatFormatting.WHITE)), false);
        ctx.getSource().sendSuccess(() -> Component.literal(String.format("  pos: %.1f %.1f %.1f [%s]", def.x, def.y, def.z, def.worldId))
                .withStyle(style -> style.withColor(ChatFormatting.WHITE)), false);
        ctx.getSource().sendSuccess(() -> Component.literal("  top: " + def.topCount)
                .withStyle(style -> style.withColor(ChatFormatting.WHITE)), false);
        return 1;
    }

    /**
     * Lists the holograms the manager is tracking, so positions come from the live entities and
     * saved definitions without a tracked entity are absent. Returns the number listed, or 0 with
     * a non-failure notice when none are active.
     */
    private static int executeList(CommandContext<CommandSourceStack> ctx, HologramManager hologramManager) {
        CommandSourceStack source = ctx.getSource();
        List<HologramManager.TrackedHologram> holograms = hologramManager.getTracked();

        if (holograms.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No active leaderboard holograms.")
                    .withStyle(style -> style.withColor(ChatFormatting.YELLOW)), false);
            return 0;
        }

        source.sendSuccess(() -> Component.literal("=== Active Leaderboards ===")
                .withStyle(style -> style.withColor(ChatFormatting.GOLD).withBold(true)), false);

        for (HologramManager.TrackedHologram trackedHologram : holograms) {
            StatisticPreset preset = StatisticPresetRegistry.findByStatPath(trackedHologram.statPath);
            // A path that maps to a preset is shown as "presetId -> Display Name (path)" through
            // describeStatReference; any other path is shown as stored.
            String statLabel = preset == null
                    ? trackedHologram.statPath
                    : preset.id() + " -> " + describeStatReference(trackedHologram.statPath);
            HologramTheme theme = HologramThemeRegistry.get(trackedHologram.themeId);
            source.sendSuccess(() -> Component.literal(String.format("  %s -> %s at (%.1f, %.1f, %.1f) [%s] top=%d theme=%s",
                            trackedHologram.name,
                            statLabel,
                            trackedHologram.entity.getX(),
                            trackedHologram.entity.getY(),
                            trackedHologram.entity.getZ(),
                            trackedHologram.worldId,
                            trackedHologram.topCount,
                            theme.id()))
                    .withStyle(style -> style.withColor(ChatFormatting.WHITE)), false);
        }

        return holograms.size();
    }

    /**
     * Shared by presets with or without a query and by search. greedyString takes the rest of the
     * line, so a query may contain spaces. Each match becomes one line of id, display name and
     * description, with an aggregate marker only for aggregate presets; the other branch appends
     * an empty component. Returns the number of matches.
     */
    private static int executeListPresets(CommandContext<CommandSourceStack> ctx, String query) {
        List<StatisticPreset> presets = StatisticPresetRegistry.search(query);
        if (presets.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No presets matched '" + query + "'."));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.literal("=== Available Presets ===")
                .withStyle(style -> style.withColor(ChatFormatting.GOLD).withBold(true)), false);

        for (StatisticPreset preset : presets) {
            ctx.getSource().sendSuccess(() -> Component.literal("  " + preset.id())
                    .withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true))
                    .append(Component.literal(" -> " + preset.displayName()).withStyle(style -> style.withColor(ChatFormatting.WHITE)))
                    .append(Component.literal(" | " + preset.description()).withStyle(style -> style.withColor(ChatFormatting.GRAY)))
                    .append(preset.isAggregate()
                            ? Component.literal(" | aggregate").withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY))
                            : Component.literal("").withStyle(style -> style.withColor(ChatFormatting.GRAY))), false);
        }

        ctx.getSource().sendSuccess(() -> Component.literal("Use /leaderboard create quick <preset> or /leaderboard create preset <name> <preset>")
                .withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY)), false);
        return presets.size();
    }

    /**
     * Prints every registered theme with its display name and description, then a usage hint, and
     * returns the theme count.
     */
    private static int executeListThemes(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.literal("=== Available Themes ===")
                .withStyle(style -> style.withColor(ChatFormatting.GOLD).withBold(true)), false);

        for (HologramTheme theme : HologramThemeRegistry.all()) {
            ctx.getSource().sendSuccess(() -> Component.literal("  " + theme.id())
                    .withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true))
                    .append(Component.literal(" -> " + theme.displayName()).withStyle(style -> style.withColor(ChatFormatting.WHITE)))
                    .append(Component.literal(" | " + theme.description()).withStyle(style -> style.withColor(ChatFormatting.GRAY))), false);
        }

        ctx.getSource().sendSuccess(() -> Component.literal("Use /leaderboard settheme <name> <theme>")
                .withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY)), false);
        // all() is called again to get the count; it is the same registry that was just listed.
        return HologramThemeRegistry.all().size();
    }

    /**
     * Always reports success after running the callback; what a refresh does is decided by whoever
     * passed refreshCallback to register.
     */
    private static int executeRefresh(CommandContext<CommandSourceStack> ctx, Runnable refreshCallback) {
        refreshCallback.run();
        ctx.getSource().sendSuccess(() -> Component.literal("Leaderboard data refreshed from the latest saved player stats.")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)), false);
        return 1;
    }

    /**
     * Like executeRefresh, this always reports success; the reload itself is whatever
     * reloadCallback does.
     */
    private static int executeReload(CommandContext<CommandSourceStack> ctx, Runnable reloadCallback) {
        reloadCallback.run();
        ctx.getSource().sendSuccess(() -> Component.literal("Leaderboard holograms reloaded from config.")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)), false);
        return 1;
    }

    // top_count is optional, so check the parsed nodes before reading it and fall back to 10.
    private static int getTopCount(CommandContext<CommandSourceStack> ctx) {
        // Brigadier's getInteger throws IllegalArgumentException for an argument that wasn't
        // parsed, so presence is checked first by scanning the parsed nodes. The name compared
        // here has to match the "top_count" used in register.
        boolean hasTopCountArgument = ctx.getNodes().stream()
                .anyMatch(node -> "top_count".equals(node.getNode().getName()));
        return hasTopCountArgument ? IntegerArgumentType.getInteger(ctx, "top_count") : LeaderboardConfig.DEFAULT_TOP_COUNT;
    }

    /**
     * Suggests names from the saved definitions, not the live entities, so a saved hologram whose
     * entity isn't spawned is still offered. A null config yields an empty suggestion list instead
     * of an error.
     */
    private static SuggestionProvider<CommandSourceStack> createHologramNameSuggestions(Supplier<LeaderboardConfig> configSupplier) {
        return (context, builder) -> {
            LeaderboardConfig config = configSupplier.get();
            if (config == null) {
                return builder.buildFuture();
            }

            return SharedSuggestionProvider.suggest(
                    config.getHolograms().stream().map(def -> def.name),
                    builder
            );
        };
    }

    /**
     * Looks up the raw preset argument and, on a miss, sends the failure message itself, so
     * callers only need to return 0 on null.
     */
    private static StatisticPreset resolvePreset(CommandContext<CommandSourceStack> ctx) {
        String rawPreset = StringArgumentType.getString(ctx, "preset");
        StatisticPreset preset = StatisticPresetRegistry.find(rawPreset);
        if (preset == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown preset '" + rawPreset + "'. Use /leaderboard presets"));
        }
        return preset;
    }

    /**
     * Picks the first free name built from the normalized base. The base is used as is when free;
     * otherwise numbered suffixes are tried in order until the config has no entry with that name.
     */
    private static String createUniqueHologramName(LeaderboardConfig config, String baseName) {
        String normalizedBase = HologramNameHelper.normalize(baseName);
        if (config.findByName(normalizedBase) == null) {
            return normalizedBase;
        }

        // Suffixes start at 2, so the bare name counts as the first copy. With N and N_2 taken,
        // the loop checks N_2, moves on to 3, finds N_3 free and returns it.
        int suffix = 2;
        while (config.findByName(normalizedBase + "_" + suffix) != null) {
            suffix++;
        }

        return normalizedBase + "_" + suffix;
    }

    /**
     * Sent as an extra, non-broadcast line after a preset-based create or setstat succeeds. It
     * shows the preset id, display name and the preset's own stat reference, with [aggregate]
     * added only for aggregate presets.
     */
    private static void sendPresetFeedback(CommandSourceStack source, StatisticPreset preset) {
        source.sendSuccess(() -> Component.literal("Preset: ")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN))
                .append(Component.literal(preset.id()).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withBold(true)))
                .append(Component.literal(" -> ").withStyle(style -> style.withColor(ChatFormatting.GREEN)))
                .append(Component.literal(preset.displayName()).withStyle(style -> style.withColor(ChatFormatting.AQUA)))
                .append(Component.literal(" (" + preset.statReference() + ")").withStyle(style -> style.withColor(ChatFormatting.GRAY)))
                .append(preset.isAggregate()
                        ? Component.literal(" [aggregate]").withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY))
                        : Component.literal("").withStyle(style -> style.withColor(ChatFormatting.GRAY))), false);
    }

    /**
     * Turns a stat path into readable text. A path with no matching preset comes back unchanged; a
     * matching one becomes "Display Name (reference)".
     */
    private static String describeStatReference(String statReference) {
        StatisticPreset preset = StatisticPresetRegistry.findByStatPath(statReference);
        if (preset == null) {
            return statReference;
        }

        // When the normalized input equals the preset's reference, the preset's own text is shown;
        // otherwise the normalized input is shown, so the player sees what was actually stored
        // next to the preset's name.
        String normalized = StatisticPathValidator.normalize(statReference);
        if (normalized.equals(preset.statReference())) {
            return preset.displayName() + " (" + preset.statReference() + ")";
        }

        return preset.displayName() + " (" + normalized + ")";
    }

    /**
     * Shared first step for every command that names an existing hologram: config present, name
     * valid, name found. Each failure sends its own message and returns null, so callers just
     * return 0. Returning the config with the definition lets callers update that same config
     * object instead of fetching the supplier again.
     */
    private static ResolvedHologram resolveNamedHologram(CommandContext<CommandSourceStack> ctx, Supplier<LeaderboardConfig> configSupplier) {
        LeaderboardConfig config = configSupplier.get();
        if (config == null) {
            ctx.getSource().sendFailure(Component.literal("Leaderboard config is not ready yet."));
            return null;
        }

        String rawName = StringArgumentType.getString(ctx, "name");
        HologramNameHelper.ValidationResult validation = HologramNameHelper.validate(rawName);
        if (!validation.valid()) {
            ctx.getSource().sendFailure(Component.literal(validation.error()));
            return null;
        }

        // Looks up by the normalized name, the same form create and rename store, so any input
        // that normalizes to a saved name finds it.
        LeaderboardConfig.HologramDefinition definition = config.findByName(validation.normalizedName());
        if (definition == null) {
            ctx.getSource().sendFailure(Component.literal("No hologram named '" + validation.normalizedName() + "' exists."));
            return null;
        }

        return new ResolvedHologram(config, definition);
    }

    /**
     * Catches only IllegalArgumentException, which Brigadier throws for an argument missing from
     * the context; a category that is present is returned in full namespace:path form.
     */
    private static String getArgumentOrEmpty(CommandContext<CommandSourceStack> context, String argument) {
        try {
            return IdentifierArgument.getId(context, argument).toString();
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    /**
     * Pairs the config that was looked up with the definition found in it, so callers write
     * changes back to the same config object they searched.
     */
    private record ResolvedHologram(LeaderboardConfig config, LeaderboardConfig.HologramDefinition definition) {
    }
}
