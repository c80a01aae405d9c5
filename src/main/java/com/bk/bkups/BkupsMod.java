/*
 * Runs a Fabric backup system that zips the running world into Manual, Auto or Exit subfolders of
 * a configurable backups root. Admins can restore, favorite, delete, trash and recover those zips
 * through the /bk and /bkup commands. A shared static ModConfig drives every decision, and
 * settings commands save it after changing it. The end-of-tick handler counts ticks to trigger
 * periodic trash cleanup and, in singleplayer only, a one-shot session reminder and timed auto
 * backups; the stopping event runs a blocking exit backup. Zipping, extraction, cleanup and status
 * reporting run in CompletableFuture tasks, and the restore and backup tasks post their chat
 * output back through server.execute. Filenames carry state: a [Fav] prefix shields a zip from
 * cleanup and deletion, and an [Rn]_ prefix counts restore generations.
 */
package com.bk.bkups;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BkupsMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("bkups");
    /**
     * Loaded in onInitialize and read by static helpers such as getBackupsFolder, so those helpers
     * must not run before initialization. Background tasks also read it while commands change and
     * save it.
     */
    public static ModConfig config;
    
    /**
     * Counts end-of-server ticks toward the next auto backup. It only advances in singleplayer
     * while auto backups are enabled, and it resets to zero each time one fires.
     */
    private int ticks = 0;
    /**
     * Counts every server tick. At 6000 ticks (300 seconds at 20 ticks per second) it wraps to
     * zero and triggers a trash cleanup if the trash is enabled.
     */
    private int trashCheckTicks = 0;
    /**
     * Singleplayer session length in ticks. It is used both for the one-shot long-session reminder
     * and for the minimum-play check before the exit backup.
     */
    private int sessionTicks = 0;
    /**
     * Set by runBackup. Once true, the long-session reminder is no longer sent for the rest of
     * this server run.
     */
    private boolean backupMadeThisSession = false;
    /**
     * Number of asynchronous backups in flight. World saving stays disabled until this falls back
     * to zero, so overlapping backups cannot turn saving back on under each other.
     */
    private int backupsRunning = 0;

    /**
     * Channel id bkups:admin_sync. The same Type object is used to register the codec and is
     * returned by every payload instance, so the two must stay identical.
     */
    public static final CustomPacketPayload.Type<AdminSyncPayload> ADMIN_SYNC_TYPE = 
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("bkups", "admin_sync"));

    /**
     * Clientbound message with a single boolean telling a player whether they currently hold
     * backup-admin rights. It is sent on join and again whenever admin or unadmin changes that
     * player's status.
     */
    public record AdminSyncPayload(boolean isAdmin) implements CustomPacketPayload {
        /**
         * Encodes the payload as one boolean via ByteBufCodecs.BOOL, writing through the record
         * accessor and reading back through the canonical constructor.
         */
        public static final StreamCodec<ByteBuf, AdminSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, AdminSyncPayload::isAdmin,
            AdminSyncPayload::new
        );

        /**
         * Returns the shared ADMIN_SYNC_TYPE so the networking layer picks the codec registered
         * for it.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ADMIN_SYNC_TYPE;
        }
    }

    // --- MÉTODOS DE RUTA ---

    public static File getBackupsFolder(MinecraftServer server) {
        // Si el server es null, usamos el directorio actual.
        File rootDir = (server != null) ? server.getServerDirectory().toFile() : new File(".");
        // Relative config paths such as the default bkups land under the server directory; an
        // absolute backupPath is used unchanged.
        return resolvePath(rootDir, config.backupPath);
    }

    /**
     * Builds backups-root/trash and creates it, with any missing parents, on every call. Callers
     * that only list or look up files therefore still create the folder as a side effect.
     */
    public static File getTrashFolder(MinecraftServer server) {
        File bkup = getBackupsFolder(server);
        File trash = new File(bkup, "trash");
        if (!trash.exists()) trash.mkdirs();
        return trash;
    }

    /**
     * Returns pathStr itself when it is absolute, otherwise resolves it against rootGameDir. The
     * result is neither checked for existence nor canonicalized here.
     */
    public static File resolvePath(File rootGameDir, String pathStr) {
        File f = new File(pathStr);
        if (f.isAbsolute()) {
            return f; // "C:/..." -> File("C:/...")
        }
        // "bkups" -> File(Root, "bkups")
        return new File(rootGameDir, pathStr);
    }

    // --- SUGERENCIAS ---

    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> SUGGEST_ALL_ZIP = (context, builder) -> {
        // Suggests bare zip names from Manual, Auto and Exit, the three folders executeRestore
        // searches. It also suggests zips from the legacy backups folder under the server
        // directory, with a Legacy/ prefix.
        File bkupsRoot = getBackupsFolder(context.getSource().getServer());
        List<String> suggestions = new ArrayList<>();
        
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File dir = new File(bkupsRoot, t);
            if (dir.exists()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip"));
                if (files != null) {
                    // Each name is wrapped in double quotes for display; the command handlers
                    // strip every quote character before using the argument.
                    for (String f : files) suggestions.add("\"" + f + "\"");
                }
            }
        }
        
        // Legacy
        File legacy = new File(context.getSource().getServer().getServerDirectory().toFile(), "backups");
        // Legacy entries get the Legacy/ prefix that executeRestore looks for to switch lookup to
        // serverDir/backups.
        if (legacy.exists()) {
            String[] files = legacy.list((d, name) -> name.endsWith(".zip"));
            if (files != null) {
                for (String f : files) suggestions.add("\"Legacy/" + f + "\"");
            }
        }
        // SharedSuggestionProvider.suggest only offers the entries that match what the player has
        // typed so far.
        return SharedSuggestionProvider.suggest(suggestions, builder);
    };

    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> SUGGEST_BACKUPS = (context, builder) -> {
        // Used by delete. It suggests quoted folder/file paths relative to the backups root, trash
        // folder included, so resolveFile can rejoin them to the root. Favorites are left out
        // because deleting them is refused.
        File bkupsRoot = getBackupsFolder(context.getSource().getServer());
        String[] subFolders = {"Manual", "Auto", "Exit", "trash"};
        for (String folder : subFolders) {
            File dir = new File(bkupsRoot, folder);
            if (dir.exists() && dir.isDirectory()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip") && !name.startsWith("[Fav]"));
                if (files != null) {
                    // Entries are added straight to the builder, so unlike the
                    // SharedSuggestionProvider variants they are offered without server-side
                    // matching against the typed text.
                    for (String file : files) builder.suggest("\"" + folder + "/" + file + "\"");
                }
            }
        }
        return builder.buildFuture();
    };

    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> SUGGEST_NON_FAV = (context, builder) -> {
        // Feeds fav. It offers only zips in Manual, Auto and Exit that do not yet carry the [Fav]
        // prefix, as bare names that executeSetFavorite looks up in those three folders.
        File bkupsRoot = getBackupsFolder(context.getSource().getServer());
        List<String> suggestions = new ArrayList<>();
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File dir = new File(bkupsRoot, t);
            if (dir.exists()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip") && !name.startsWith("[Fav]"));
                if (files != null) {
                    for (String f : files) suggestions.add("\"" + f + "\"");
                }
            }
        }
        return SharedSuggestionProvider.suggest(suggestions, builder);
    };

    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> SUGGEST_ONLY_FAV = (context, builder) -> {
        // Feeds unfav: the mirror of the non-favorite list, keeping only names that start with
        // [Fav].
        File bkupsRoot = getBackupsFolder(context.getSource().getServer());
        List<String> suggestions = new ArrayList<>();
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File dir = new File(bkupsRoot, t);
            if (dir.exists()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip") && name.startsWith("[Fav]"));
                if (files != null) {
                    for (String f : files) suggestions.add("\"" + f + "\"");
                }
            }
        }
        return SharedSuggestionProvider.suggest(suggestions, builder);
    };

    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> SUGGEST_TRASH = (context, builder) -> {
        // Feeds trash recover with trash/-prefixed names, which executeRecover strips again.
        // Calling getTrashFolder here creates the trash folder if it is missing.
        File trashRoot = getTrashFolder(context.getSource().getServer());
        if (trashRoot.exists() && trashRoot.isDirectory()) {
            String[] files = trashRoot.list((d, name) -> name.endsWith(".zip"));
            if (files != null) {
                for (String file : files) builder.suggest("\"trash/" + file + "\"");
            }
        }
        return builder.buildFuture();
    };

    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> SUGGEST_HELP = (context, builder) -> {
        // Static list of help topics. showHelp turns any word into the key
        // text.bkups.help.detail.<word>, so a topic added here needs a matching translation key.
        return SharedSuggestionProvider.suggest(new String[]{
            "bk", "restore", "fav", "unfav", "auto", "exit", "storage", "path", "config", "delete", "admin", "status", "trash", "compression"
        }, builder);
    };

    /**
     * Builds a fresh white [Bkups] tag for each message. A new component is needed per call
     * because append mutates the component it is called on.
     */
    private MutableComponent getPrefix() {
        return Component.literal("[Bkups] ").withStyle(ChatFormatting.WHITE);
    }

    @Override
    public void onInitialize() {
        // Config must load first, because every handler registered below reads the static config.
        config = ModConfig.load();

        // Registers the payload codec for the clientbound play phase; ServerPlayNetworking.send
        // below needs this registration to encode AdminSyncPayload.
        PayloadTypeRegistry.clientboundPlay().register(ADMIN_SYNC_TYPE, AdminSyncPayload.CODEC);

        // On each join, the player's admin status is computed with the same check the commands use
        // and pushed to their client.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            boolean isAdmin = hasAdminPermission(handler.getPlayer().createCommandSourceStack());
            sender.sendPacket(new AdminSyncPayload(isAdmin));
        });

        // Reset del tiempo de sesión al iniciar el servidor
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The counters live on the mod instance, which can outlast one server start. Each
            // start therefore zeroes the session, auto-backup and trash timers and re-arms the
            // reminder.
            sessionTicks = 0;
            ticks = 0;
            trashCheckTicks = 0;
            backupMadeThisSession = false;
        });

        // Registers both command roots. The requires predicate is evaluated per player when the
        // command tree is sent, so players who fail hasAdminPermission do not see /bkup or /bk at
        // all.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Subcommands that take file names use greedyString so spaces and quotes in names
            // survive parsing; the handlers strip the quotes again.
            dispatcher.register(Commands.literal("bkup")
                .requires(this::hasAdminPermission)
                .then(Commands.literal("restore")
                    .then(Commands.argument("file", StringArgumentType.greedyString())
                        .suggests(SUGGEST_ALL_ZIP)
                        .executes(ctx -> { executeRestore(ctx.getSource(), StringArgumentType.getString(ctx, "file")); return 1; })))
                .then(Commands.literal("fav")
                    .then(Commands.argument("file", StringArgumentType.greedyString())
                        .suggests(SUGGEST_NON_FAV)
                        .executes(ctx -> { executeSetFavorite(ctx.getSource(), StringArgumentType.getString(ctx, "file"), true); return 1; })))
                .then(Commands.literal("unfav")
                    .then(Commands.argument("file", StringArgumentType.greedyString())
                        .suggests(SUGGEST_ONLY_FAV)
                        .executes(ctx -> { executeSetFavorite(ctx.getSource(), StringArgumentType.getString(ctx, "file"), false); return 1; })))
                
                .then(Commands.literal("help")
                    .executes(context -> { showHelp(context.getSource(), null); return 1; })
                    .then(Commands.argument("command", StringArgumentType.word())
                        .suggests(SUGGEST_HELP)
                        .executes(context -> {
                            // The topic word is passed through unchecked, and showHelp builds its
                            // translation key from it.
                            String cmd = StringArgumentType.getString(context, "command");
                            showHelp(context.getSource(), cmd);
                            return 1;
                        })))
                .then(Commands.literal("delete")
                    .then(Commands.argument("file_path", StringArgumentType.greedyString())
                        .suggests(SUGGEST_BACKUPS)
                        .executes(ctx -> { executeDeleteRequest(ctx.getSource(), StringArgumentType.getString(ctx, "file_path")); return 1; })))
                .then(Commands.literal("admin")
                    .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(ctx.getSource().getOnlinePlayerNames(), b))
                        .executes(ctx -> {
                            // Grants backup-admin rights by name. The name is stored in
                            // config.admins exactly as typed, and hasAdminPermission later
                            // compares it case-sensitively with the player's scoreboard name.
                            String targetName = StringArgumentType.getString(ctx, "player");
                            MinecraftServer server = ctx.getSource().getServer();
                            
                            // In singleplayer the world owner already passes hasAdminPermission by
                            // UUID, so changing their entry is refused. The owner is matched here
                            // by name, ignoring case.
                            if (server.isSingleplayer()) {
                                var owner = server.getSingleplayerProfile();
                                if (owner != null && targetName.equalsIgnoreCase(owner.name())) {
                                    ctx.getSource().sendFailure(getPrefix().append(Component.translatable("text.bkups.error.owner_protected").withStyle(ChatFormatting.RED)));
                                    return 0;
                                }
                            }

                            // A duplicate grant only reports; the list is changed and saved just
                            // for a new name.
                            if (config.admins.contains(targetName)) {
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.admin.already", targetName)), false);
                            } else {
                                config.admins.add(targetName);
                                config.save();
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.admin.added", targetName)), true);
                                
                                // An offline target just gets the config entry. An online target
                                // is told, sent a true AdminSyncPayload and given a fresh command
                                // tree.
                                ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
                                if(target != null) {
                                    target.sendSystemMessage(getPrefix().append(Component.translatable("text.bkups.notify.granted")));
                                    ServerPlayNetworking.send(target, new AdminSyncPayload(true));
                                    // Resending the command tree re-runs the requires checks for
                                    // that player, so /bkup and /bk appear or vanish without
                                    // relogging.
                                    ctx.getSource().getServer().getCommands().sendCommands(target);
                                }
                            }
                            return 1;
                        })))
                .then(Commands.literal("unadmin")
                    .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(config.admins, b))
                        .executes(ctx -> {
                            // Revokes rights granted by admin. Operators and the singleplayer
                            // owner still pass hasAdminPermission through their own checks.
                            String targetName = StringArgumentType.getString(ctx, "player");
                            MinecraftServer server = ctx.getSource().getServer();

                            if (server.isSingleplayer()) {
                                var owner = server.getSingleplayerProfile();
                                if (owner != null && targetName.equalsIgnoreCase(owner.name())) {
                                    ctx.getSource().sendFailure(getPrefix().append(Component.translatable("text.bkups.error.owner_protected").withStyle(ChatFormatting.RED)));
                                    return 0;
                                }
                            }

                            // List lookup and removal use exact, case-sensitive string equality.
                            if (config.admins.contains(targetName)) {
                                config.admins.remove(targetName);
                                config.save();
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.admin.removed", targetName)), true);
                                
                                ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
                                if(target != null) {
                                    target.sendSystemMessage(getPrefix().append(Component.translatable("text.bkups.notify.revoked")));
                                    ServerPlayNetworking.send(target, new AdminSyncPayload(false));
                                    ctx.getSource().getServer().getCommands().sendCommands(target);
                                }
                            } else {
                                // A name not in the list, including an operator who was never
                                // added, gets not_found and nothing changes.
                                ctx.getSource().sendFailure(getPrefix().append(Component.translatable("text.bkups.admin.not_found", targetName).withStyle(ChatFormatting.RED)));
                            }
                            return 1;
                        })))
                .then(Commands.literal("compression")
                    .then(Commands.literal("fast").executes(ctx -> {
                        // Stores the mode string that runBackup and runBackupSync read at zip
                        // time: fast maps to Deflater.BEST_SPEED and heavy to
                        // Deflater.BEST_COMPRESSION.
                        config.compression = "fast"; config.save();
                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.compression.set_fast")), false);
                        return 1;
                    }))
                    .then(Commands.literal("heavy").executes(ctx -> {
                        config.compression = "heavy"; config.save();
                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.compression.set_heavy")), false);
                        return 1;
                    })))
                .then(Commands.literal("trash")
                    .then(Commands.literal("on")
                        .executes(ctx -> {
                            // Enables the trash but keeps the previously stored limit and mode.
                            config.trashEnabled = true; config.save();
                            ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.on_default")), false);
                            return 1;
                        })
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .then(Commands.literal("hours")
                                .executes(ctx -> {
                                    int val = IntegerArgumentType.getInteger(ctx, "amount");
                                    // Hours mode deletes trashed zips whose modification time is
                                    // more than amount hours old. The cleanup runs at once so the
                                    // new rule applies immediately.
                                    config.trashEnabled = true; config.trashLimit = val; config.trashType = "hours";
                                    config.save();
                                    ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.set_hours", val)), false);
                                    checkAndCleanTrash(ctx.getSource().getServer()); return 1;
                                }))
                            .then(Commands.literal("backups")
                                .executes(ctx -> {
                                    int val = IntegerArgumentType.getInteger(ctx, "amount");
                                    // Batch mode deletes every trashed zip together once the trash
                                    // holds more than amount of them. With amount 3, a fourth
                                    // arrival clears all four.
                                    config.trashEnabled = true; config.trashLimit = val; config.trashType = "backups"; 
                                    config.save();
                                    ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.set_backups_batch", val)), false);
                                    checkAndCleanTrash(ctx.getSource().getServer()); return 1;
                                })
                                .then(Commands.literal("accumulated")
                                    .executes(ctx -> {
                                        int val = IntegerArgumentType.getInteger(ctx, "amount");
                                        // Accumulated mode deletes the oldest zips one by one
                                        // until amount remain. With amount 3 and 5 zips, the 2
                                        // oldest go.
                                        config.trashEnabled = true; config.trashLimit = val; config.trashType = "backups_accumulated";
                                        config.save();
                                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.set_backups_accumulated", val)), false);
                                        checkAndCleanTrash(ctx.getSource().getServer()); return 1;
                                    })))))
                    .then(Commands.literal("off").executes(ctx -> {
                        // Turning the trash off leaves existing trash contents alone. Later
                        // deletes and storage cleanup then remove files directly instead of moving
                        // them.
                        config.trashEnabled = false; config.save();
                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.off")), false);
                        return 1;
                    }))
                    .then(Commands.literal("clear").executes(ctx -> {
                        // Empties the trash folder, counting successful deletes for the message.
                        File trash = getTrashFolder(ctx.getSource().getServer());
                        File[] files = trash.listFiles();
                        int count = 0;
                        // Every entry in the folder is tried, not only zips. File.delete fails on
                        // non-empty directories, and those are simply not counted.
                        if(files != null) for(File f : files) if(f.delete()) count++;
                        int finalCount = count;
                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.cleared", finalCount)), false);
                        return 1;
                    }))
                    .then(Commands.literal("recover")
                        .then(Commands.argument("file", StringArgumentType.greedyString())
                            .suggests(SUGGEST_TRASH)
                            .executes(ctx -> { executeRecover(ctx.getSource(), StringArgumentType.getString(ctx, "file")); return 1; }))))
                .then(Commands.literal("auto")
                    .then(Commands.literal("on")
                        .executes(ctx -> {
                            // Plain on resets the interval to 60 minutes. The tick handler then
                            // fires after 60 * 1200 = 72000 ticks of singleplayer play.
                            config.autoEnabled = true; config.backupIntervalMinutes = 60; config.save();
                            ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.enabled", 60)), false);
                            return 1;
                        })
                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                // IntegerArgumentType.integer(1) rejects zero and negatives, so
                                // the interval is at least one minute (1200 ticks).
                                config.backupIntervalMinutes = IntegerArgumentType.getInteger(ctx, "minutes");
                                config.autoEnabled = true; config.save();
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.enabled", config.backupIntervalMinutes)), false);
                                return 1;
                            })))
                    .then(Commands.literal("off").executes(ctx -> {
                        config.autoEnabled = false; config.save();
                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.disabled")), false);
                        return 1;
                    })))
                .then(Commands.literal("exit")
                    .then(Commands.literal("on")
                        .executes(ctx -> {
                            // A minExitMinutes of 0 makes the stopping check sessionTicks >= 0
                            // true, so every singleplayer shutdown makes an exit backup while this
                            // is on.
                            config.exitEnabled = true; config.minExitMinutes = 0; config.save();
                            ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.exit_on_always")), false);
                            return 1;
                        })
                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                // With a value, the exit backup only happens once the session has
                                // reached minutes * 1200 ticks; 30 means 36000 ticks.
                                config.minExitMinutes = IntegerArgumentType.getInteger(ctx, "minutes");
                                config.exitEnabled = true; config.save();
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.exit_on_min", config.minExitMinutes)), false);
                                return 1;
                            })))
                    .then(Commands.literal("off").executes(ctx -> {
                        config.exitEnabled = false; config.save();
                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.exit_off")), false);
                        return 1;
                    })))
                .then(Commands.literal("path")
                    .then(Commands.argument("path_or_reset", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // All double quotes are removed so that quoted paths containing spaces
                            // work.
                            String inputPath = StringArgumentType.getString(ctx, "path_or_reset").replace("\"", ""); 
                            File rootDir = ctx.getSource().getServer().getServerDirectory().toFile();

                            // Reset restores the relative default bkups and creates its Manual,
                            // Auto, Exit and trash folders under the server directory.
                            if (inputPath.equalsIgnoreCase("reset")) {
                                config.backupPath = "bkups"; 
                                config.save();
                                createStructure(resolvePath(rootDir, "bkups"));
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.path_reset")), true);
                                return 1;
                            }
                            
                            // A new path must already exist; only its subfolders are created. Zips
                            // in the old location stay where they are.
                            File targetDir = resolvePath(rootDir, inputPath);
                            if (!targetDir.exists()) {
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.error.path_not_found").withStyle(ChatFormatting.RED)), false);
                                return 0;
                            }
                            // The raw input is stored, so a relative path keeps resolving against
                            // the server directory in getBackupsFolder.
                            config.backupPath = inputPath; config.save();
                            createStructure(targetDir);
                            ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.path_set", config.backupPath)), true);
                            return 1;
                        })))
                .then(Commands.literal("storage")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .then(Commands.argument("type", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(new String[]{"gb", "backups"}, b))
                            .executes(ctx -> {
                                // The amount is at least 1. The type is lowercased before
                                // validation, so GB or Backups are accepted and stored as gb or
                                // backups.
                                int val = IntegerArgumentType.getInteger(ctx, "amount");
                                String type = StringArgumentType.getString(ctx, "type").toLowerCase();
                                if (!type.equals("gb") && !type.equals("backups")) {
                                     ctx.getSource().sendFailure(getPrefix().append(Component.translatable("text.bkups.error.invalid_type")));
                                     return 0;
                                }
                                // gb means a byte budget of amount * 1024^3 bytes in
                                // checkAndCleanStorage; backups means a count of non-favorite
                                // zips.
                                config.storageLimit = val; config.storageType = type; config.save();
                                if(type.equals("gb")) ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.storage_set_gb", val)), false);
                                else ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.storage_set_count", val)), false);
                                // Cleanup runs right away, so lowering the limit can move or
                                // delete old zips at once.
                                checkAndCleanStorage(ctx.getSource().getServer());
                                return 1;
                            }))))
                .then(Commands.literal("config")
                    .then(Commands.literal("noti")
                        .then(Commands.literal("on")
                            .executes(ctx -> {
                                // Plain on uses 3 hours, which puts the reminder at 3 * 60 * 60 *
                                // 20 = 216000 session ticks.
                                config.reminderEnabled = true; config.reminderHours = 3; config.save();
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.config.noti_on", 3)), false);
                                return 1;
                            })
                            .then(Commands.argument("hours", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    int h = IntegerArgumentType.getInteger(ctx, "hours");
                                    config.reminderEnabled = true; config.reminderHours = h; config.save();
                                    ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.config.noti_on", h)), false);
                                    return 1;
                                })))
                        .then(Commands.literal("off").executes(ctx -> {
                            config.reminderEnabled = false; config.save();
                            ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.config.noti_off")), false);
                            return 1;
                        })))
                    .then(Commands.literal("progress")
                        .then(Commands.argument("visibility", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(new String[]{"hide", "show"}, b))
                            .executes(ctx -> {
                                // Any word other than hide turns progress display on. The reply
                                // echoes the lowercased word.
                                String vis = StringArgumentType.getString(ctx, "visibility").toLowerCase();
                                config.showProgress = !vis.equals("hide");
                                config.save();
                                ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.config_set", 
                                    "progress", vis, "-")), false);
                                return 1;
                            })))
                    .then(Commands.argument("category", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(new String[]{"all", "manual", "auto"}, b))
                        .then(Commands.argument("visibility", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(new String[]{"hide", "show"}, b))
                            .then(Commands.argument("sound", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(new String[]{"sound", "mute"}, b))
                                .executes(ctx -> {
                                    // The category all updates both the manual and auto settings.
                                    // An unrecognized category changes nothing but still saves and
                                    // reports.
                                    String cat = StringArgumentType.getString(ctx, "category").toLowerCase();
                                    String vis = StringArgumentType.getString(ctx, "visibility").toLowerCase();
                                    String snd = StringArgumentType.getString(ctx, "sound").toLowerCase();
                                    // Only the exact words hide and sound count as true, so any
                                    // other visibility word shows notices and any other sound word
                                    // mutes them.
                                    boolean hide = vis.equals("hide"); boolean sound = snd.equals("sound");
                                    // Manual backups read hideManual and soundManual; runBackup
                                    // uses the auto pair for any other type.
                                    if (cat.equals("all") || cat.equals("manual")) { config.hideManual = hide; config.soundManual = sound; }
                                    if (cat.equals("all") || cat.equals("auto")) { config.hideAuto = hide; config.soundAuto = sound; }
                                    config.save();
                                    ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.config_set", cat, vis, snd)), false);
                                    return 1;
                                })))))
                .then(Commands.literal("status").executes(ctx -> { showStatus(ctx.getSource()); return 1; }))
            );

            // /bk starts a manual backup immediately, announcing the start before the async zip
            // begins. A custom name replaces the base name derived from the world.
            dispatcher.register(Commands.literal("bk")
                .requires(this::hasAdminPermission)
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.manual_start")), false);
                    runBackup(ctx.getSource().getServer(), "Manual", null);
                    return 1;
                })
                .then(Commands.argument("custom_name", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        String customName = StringArgumentType.getString(ctx, "custom_name");
                        ctx.getSource().sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.manual_start")), false);
                        runBackup(ctx.getSource().getServer(), "Manual", customName);
                        return 1;
                    }))
            );
        });

        // Runs once per server tick, after that tick's work, on the server thread, so the counters
        // here need no locking.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            trashCheckTicks++;
            // 300 * 20 = 6000 ticks, five minutes at the normal 20 ticks per second. The counter
            // advances even when the trash is off.
            if (trashCheckTicks >= 300 * 20) { 
                trashCheckTicks = 0;
                if (config.trashEnabled) checkAndCleanTrash(server);
            }

            // Session tracking, reminders and auto backups only run in singleplayer; on dedicated
            // servers only the trash timer and the commands act.
            if (server.isSingleplayer()) {
                sessionTicks++;
                // The reminder needs a positive hour count and no backup yet in this run. Any
                // manual or auto backup disarms it.
                if (config.reminderEnabled && !backupMadeThisSession && config.reminderHours > 0) {
                    // Avisar una sola vez, justo cuando la sesión alcanza el objetivo
                    long targetTicks = (long)config.reminderHours * 60 * 60 * 20;
                    // Equality rather than >= makes it fire exactly once, on the tick the session
                    // reaches the target; with 3 hours that is tick 216000.
                    if (sessionTicks == targetTicks) { 
                        // The gold underlined text runs /bk when clicked, which still goes through
                        // the admin requirement for the player who clicks.
                        MutableComponent clickHere = Component.translatable("text.bkups.warn_click")
                            .withStyle(s -> s.withColor(ChatFormatting.GOLD)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent.RunCommand("/bk"))
                                .withHoverEvent(new HoverEvent.ShowText(Component.literal("/bk"))));

                        Component warnMsg = getPrefix()
                            .append(Component.translatable("text.bkups.warn_long_session", config.reminderHours).withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal(" "))
                            .append(clickHere);

                        // Each online player gets the warning plus a note-block pling at their own
                        // position. The pling is sent as a packet on that player's connection, so
                        // only they hear it.
                        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                            p.sendSystemMessage(warnMsg);
                            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                                SoundEvents.NOTE_BLOCK_PLING, 
                                SoundSource.MASTER, 
                                p.getX(), p.getY(), p.getZ(), 1.0f, 0.5f, p.getRandom().nextLong()
                            ));
                        }
                    }
                }

                // ticks only counts while auto is on, so switching auto off pauses the timer
                // without resetting it.
                if (config.autoEnabled) {
                    ticks++;
                    // backupIntervalMinutes * 1200 converts minutes to ticks (20 per second times
                    // 60); 15 minutes gives 18000. Using >= also fires at once if the interval was
                    // lowered below the count already reached.
                    if (ticks >= config.backupIntervalMinutes * 1200) { 
                        ticks = 0; runBackup(server, "Auto", null);
                    }
                }
            }
        });

        // runBackupSync runs inside this callback, so shutdown waits for the exit zip. It requires
        // exit backups on, singleplayer, and enough session time.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (config.exitEnabled && server.isSingleplayer() && sessionTicks >= config.minExitMinutes * 1200) {
                runBackupSync(server);
            }
        });
    }

    // --- LOGICA ---

    private void executeRestore(CommandSourceStack source, String fileNameRaw) {
        // Restore never overwrites. The zip is unpacked into a new numbered folder beside the
        // running world.
        String fileName = fileNameRaw.replace("\"", "");
        File bkupsRoot = getBackupsFolder(source.getServer());
        File targetFile = null;
        String bkType = "Manual"; 
        
        // Non-legacy names are looked up in Manual, Auto and Exit in that order, and the first
        // existing match wins. Its folder becomes the type suffix of the restored world's name.
        if (!fileName.startsWith("Legacy/")) {
            for (String t : new String[]{"Manual", "Auto", "Exit"}) {
                File typeDir = new File(bkupsRoot, t);
                File f = new File(typeDir, fileName);
                // isWithin rejects names that climb out of the type folder with .. segments or
                // that point at the folder itself.
                if (f.exists() && isWithin(typeDir, f)) { targetFile = f; bkType = t; break; }
            }
        } else {
            File root = source.getServer().getServerDirectory().toFile(); 
            // Legacy names resolve under serverDir/backups and get the type Legacy.
            File legacyFile = new File(root, "backups/" + fileName.replace("Legacy/", "")); 
            if (isWithin(new File(root, "backups"), legacyFile)) targetFile = legacyFile;
            bkType = "Legacy";
        }

        if (targetFile != null && targetFile.exists()) {
            // getWorldPath(LevelResource.ROOT) can end in a . segment. normalize drops it, so
            // getParent gives the directory that holds the world folder, where the restored world
            // is created.
            Path savesDir = source.getServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getParent();
            
            // The base name is stripped of [Fav], timestamp, type suffix and any [R#]_ prefix; for
            // [Fav]Base_Manual_<yyyy-MM-dd_HH-mm-ss>.zip it is Base.
            String baseName = getCleanName(targetFile.getName().replace(".zip", "")); 
            int nextR = 1;
            // Matches existing sibling folders of the form [R<n>]_<base>_<type>, with the name
            // parts quoted so they match literally.
            Pattern rPattern = Pattern.compile("^\\[R(\\d+)\\]_" + Pattern.quote(baseName) + "_" + Pattern.quote(bkType) + "$");
            
            if (savesDir.toFile().exists()) {
                File[] existingSaves = savesDir.toFile().listFiles(File::isDirectory);
                if (existingSaves != null) {
                    for (File save : existingSaves) {
                        Matcher m = rPattern.matcher(save.getName());
                        if (m.matches()) {
                            int r = Integer.parseInt(m.group(1));
                            // nextR ends one above the highest existing number. With
                            // [R1]_Base_Manual and [R3]_Base_Manual present it becomes 4, even
                            // though 2 is free.
                            if (r >= nextR) nextR = r + 1;
                        }
                    }
                }
            }

            // Produces a name such as [R4]_Base_Manual. runBackup later reads this [R4]_ prefix
            // and names backups of the restored world [R5]_.
            String restoreName = String.format("[R%d]_", nextR) + baseName + "_" + bkType;
            Path targetDir = savesDir.resolve(restoreName);

            File finalTargetFile = targetFile;
            String finalName = targetDir.getFileName().toString();
            source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.msg.restoring_file", finalName).withStyle(ChatFormatting.YELLOW)), true);
            
            // Extraction runs off the server thread. The success and failure messages are posted
            // back with server.execute.
            CompletableFuture.runAsync(() -> {
                try {
                    Files.createDirectories(targetDir);
                    ZipUtils.unzip(finalTargetFile.toPath(), targetDir);
                    ZipUtils.fixWorldFolderStructure(targetDir);
                    // Success is reported only after unzip and fixWorldFolderStructure both return
                    // without throwing.
                    source.getServer().execute(() -> {
                        source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.msg.restore_done").withStyle(ChatFormatting.GREEN)), true);
                        source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.msg.new_world", finalName).withStyle(ChatFormatting.AQUA)), true);
                    });
                } catch (Exception e) {
                    LOGGER.error("Error restaurando", e);
                    // Any exception from creating, unzipping or fixing the folder lands here, and
                    // its message is shown in the red error text.
                    source.getServer().execute(() -> source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.critical", e.getMessage()).withStyle(ChatFormatting.RED))));
                }
            });
        } else {
            source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.file_not_found").withStyle(ChatFormatting.RED)));
        }
    }

    /**
     * Toggles the [Fav] prefix by renaming the zip in place; storage cleanup and delete both check
     * that prefix to protect a file.
     */
    private void executeSetFavorite(CommandSourceStack source, String fileNameRaw, boolean addFav) {
        String fileName = fileNameRaw.replace("\"", "");
        File bkupsRoot = getBackupsFolder(source.getServer());
        File targetFile = null;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File typeDir = new File(bkupsRoot, t);
            File f = new File(typeDir, fileName);
            // Uses the same lookup as restore: the first existing match in Manual, Auto, Exit,
            // kept inside its folder by isWithin.
            if (f.exists() && isWithin(typeDir, f)) { targetFile = f; break; }
        }
        
        if (targetFile == null) { source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.file_not_found"))); return; }

        String name = targetFile.getName();
        boolean isFav = name.startsWith("[Fav]");

        if (addFav) {
            if (isFav) {
                source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.already_fav", name))); return;
            }
            // Favoriting prepends [Fav], so Base_Auto_<time>.zip becomes [Fav]Base_Auto_<time>.zip
            // in the same folder.
            String newName = "[Fav]" + name;
            File dest = new File(targetFile.getParentFile(), newName);
            if (targetFile.renameTo(dest)) {
                source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.fav.added", newName)), true);
                checkAndCleanStorage(source.getServer()); // Verificar almacenamiento al agregar Fav
            } else source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.rename")));
        } else {
            if (!isFav) {
                source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.not_fav", name))); return;
            }
            // substring(5) removes exactly the five characters of [Fav].
            String newName = name.substring(5);
            File dest = new File(targetFile.getParentFile(), newName);
            if (targetFile.renameTo(dest)) {
                source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.fav.removed", newName)), true);
                // Unfavoriting makes the file count toward the limit again. The cleanup can
                // therefore move or delete old zips at once, including this one if it is the
                // oldest.
                checkAndCleanStorage(source.getServer()); // Verificar almacenamiento al quitar Fav
            } else source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.rename")));
        }
    }

    /**
     * The path must resolve inside the backups root (or the legacy folder) and exist. Favorites
     * are refused until unfav is used.
     */
    private void executeDeleteRequest(CommandSourceStack source, String path) {
        String clean = path.replace("\"", "");
        File file = resolveFile(source.getServer(), clean);
        if (file != null && file.exists()) {
            if (file.getName().startsWith("[Fav]")) {
                source.sendFailure(getPrefix().append(Component.translatable("text.bkups.error.delete_fav").withStyle(ChatFormatting.RED))); return;
            }
            performDelete(source, clean);
        } else source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.error.file_not_found").withStyle(ChatFormatting.RED)), false);
    }

    /**
     * Resolves the path again, then either moves the zip to the trash or deletes it outright.
     */
    private void performDelete(CommandSourceStack source, String clean) {
        File file = resolveFile(source.getServer(), clean);
        if (file != null && file.exists()) {
            // Paths containing trash/ are already in the trash, so they are deleted permanently
            // rather than moved onto themselves.
            if (config.trashEnabled && !clean.contains("trash/")) {
                File trashRoot = getTrashFolder(source.getServer());
                File dest = new File(trashRoot, file.getName());
                // A trash entry with the same name is removed first so renameTo can succeed; the
                // older trashed copy is lost.
                if (dest.exists()) dest.delete(); 
                if (file.renameTo(dest)) {
                    source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.moved", file.getName())), false);
                    // The trash limit is applied right after the move, so in batch mode this can
                    // empty the trash, including the file just moved.
                    checkAndCleanTrash(source.getServer());
                    // Re-chequear storage ya que mover a trash libera espacio en Backups regulares
                    checkAndCleanStorage(source.getServer());
                } else source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.delete_error").withStyle(ChatFormatting.RED)), false);
                return;
            }
            // When the trash is off, or the path is a trash/ path, File.delete removes the zip
            // permanently.
            if (file.delete()) source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.delete_success", file.getName())), false);
            else source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.delete_error").withStyle(ChatFormatting.RED)), false);
        }
    }

    /**
     * Moves a trashed zip back into the backup type folder its name indicates.
     */
    private void executeRecover(CommandSourceStack source, String path) {
        String clean = path.replace("\"", "");
        File trashRoot = getTrashFolder(source.getServer());
        // Accepts names with or without the trash/ prefix that the suggestions add.
        String fileName = clean.startsWith("trash/") ? clean.substring(6) : clean;
        File file = new File(trashRoot, fileName);

        // The file must exist inside the trash folder; isWithin blocks .. paths that leave it.
        if (!file.exists() || !isWithin(trashRoot, file)) { source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.error.file_not_found").withStyle(ChatFormatting.RED)), false); return; }

        String destFolder; 
        // The type is read from name markers checked in the order _Auto_, _Exit_, _Manual_.
        // Base_Exit_<time>.zip goes to Exit, and a name with none of the markers lands in Manual.
        if (fileName.contains("_Auto_")) destFolder = "Auto";
        else if (fileName.contains("_Exit_")) destFolder = "Exit";
        else if (fileName.contains("_Manual_")) destFolder = "Manual";
        else destFolder = "Manual"; 

        File targetDir = new File(getBackupsFolder(source.getServer()), destFolder);
        if (!targetDir.exists()) targetDir.mkdirs();

        // An existing file of the same name in the target folder blocks recovery instead of being
        // overwritten.
        File dest = new File(targetDir, fileName);
        if (dest.exists()) {
            source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.error.exists").withStyle(ChatFormatting.RED)), false); return;
        }
        if (file.renameTo(dest)) {
            source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.trash.recovered", fileName, destFolder)), false);
            checkAndCleanStorage(source.getServer()); // Re-chequear storage al recuperar archivo
        } else source.sendSuccess(() -> getPrefix().append(Component.translatable("text.bkups.error.move_failed").withStyle(ChatFormatting.RED)), false);
    }

    /**
     * Creates the root and its four subfolders; mkdirs just returns false when a folder already
     * exists.
     */
    private void createStructure(File root) {
        if (!root.exists()) root.mkdirs();
        new File(root, "Manual").mkdirs(); new File(root, "Auto").mkdirs(); new File(root, "Exit").mkdirs(); new File(root, "trash").mkdirs();
    }

    /**
     * Shared gate for both command roots, the join sync and the backup-result message. It returns
     * true as soon as any one check passes.
     */
    private boolean hasAdminPermission(CommandSourceStack source) {
        // Sources without a player entity, such as the server console, are allowed.
        if (!(source.getEntity() instanceof ServerPlayer player)) return true; 
        String playerName = player.getScoreboardName();
        // config.admins is matched exactly and case-sensitively against the scoreboard name, while
        // the op list below is compared ignoring case.
        if (config.admins.contains(playerName)) return true;
        String[] ops = source.getServer().getPlayerList().getOpNames();
        for (String op : ops) if (op.equalsIgnoreCase(playerName)) return true;
        if (source.getServer().isSingleplayer()) {
            var owner = source.getServer().getSingleplayerProfile();
            // The singleplayer owner is matched by profile UUID, so a changed account name still
            // passes.
            if (owner != null && owner.id().equals(player.getGameProfile().id())) return true;
        }
        return false;
    }

    /**
     * Prints the help block, framed by strikethrough rules built with legacy § codes (§8 dark
     * gray, §m strikethrough, §r reset, §e yellow).
     */
    private void showHelp(CommandSourceStack source, String command) {
        source.sendSuccess(() -> Component.literal("§8§m----------------§r ").append(getPrefix()).append(Component.literal("§8§m----------------")), false);
        source.sendSuccess(() -> Component.empty(), false);

        // Without a topic, the full command list is printed. Each entry is a yellow literal usage
        // followed by a translated white description.
        if (command == null) {
            source.sendSuccess(() -> Component.literal(" §e/bk [name] ").append(Component.translatable("text.bkups.help.bk").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup restore < file> ").append(Component.translatable("text.bkups.help.restore").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup fav < file> ").append(Component.translatable("text.bkups.help.fav").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup unfav < file> ").append(Component.translatable("text.bkups.help.unfav").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup auto <on/off> [min] ").append(Component.translatable("text.bkups.help.auto").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup exit <on/off> [min] ").append(Component.translatable("text.bkups.help.exit").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup storage <num> <gb/backups> ").append(Component.translatable("text.bkups.help.storage").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup trash on/off ").append(Component.translatable("text.bkups.help.trash_toggle").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup trash on <X> hours/backups ").append(Component.translatable("text.bkups.help.trash_desc").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup trash clear ").append(Component.translatable("text.bkups.help.trash_clear").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup trash recover < file> ").append(Component.translatable("text.bkups.help.trash_recover").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup compression <fast/heavy> ").append(Component.translatable("text.bkups.help.compression").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup path <path_or_reset> ").append(Component.translatable("text.bkups.help.path").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup config <cat> <hide/show> ").append(Component.translatable("text.bkups.help.config").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup config noti <on/off> ").append(Component.translatable("text.bkups.help.config_noti").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup delete < file> ").append(Component.translatable("text.bkups.help.delete").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup admin/unadmin <player> ").append(Component.translatable("text.bkups.help.admin").withStyle(ChatFormatting.WHITE)), false);
            source.sendSuccess(() -> Component.literal(" §e/bkup status ").append(Component.translatable("text.bkups.help.status").withStyle(ChatFormatting.WHITE)), false);
            
            source.sendSuccess(() -> Component.empty(), false);
            source.sendSuccess(() -> Component.translatable("text.bkups.help.footer_hint").withStyle(ChatFormatting.YELLOW), false); 
        } else {
            // With a topic, the lowercased word forms the key text.bkups.help.detail.<word>, and
            // the heading shows the word uppercased.
            String lowerCmd = command.toLowerCase();
            String key = "text.bkups.help.detail." + lowerCmd;
            source.sendSuccess(() -> Component.literal(" §e/bkup " + lowerCmd.toUpperCase() + ":"), false);
            source.sendSuccess(() -> Component.translatable(key).withStyle(ChatFormatting.GRAY), false);
        }
        source.sendSuccess(() -> Component.literal("§8§m---------------------------------------------"), false);
    }

    /**
     * Applies the configured trash rule in a background task. The caller returns at once, and any
     * error is only logged.
     */
    private void checkAndCleanTrash(MinecraftServer server) {
        CompletableFuture.runAsync(() -> {
            try {
                File trashRoot = getTrashFolder(server);
                File[] files = trashRoot.listFiles(f -> f.getName().endsWith(".zip"));
                if (files == null || files.length == 0) return;
                List<File> trashFiles = new ArrayList<>(Arrays.asList(files));
                // Sorted oldest first by modification time, which the accumulated rule relies on
                // when it removes from the front.
                trashFiles.sort(Comparator.comparingLong(File::lastModified));

                // trashType is compared exactly; a value other than hours, backups or
                // backups_accumulated deletes nothing.
                if (config.trashType.equals("hours")) {
                    long now = System.currentTimeMillis();
                    // Converts hours to milliseconds in long arithmetic. 24 hours gives 86400000
                    // ms, and a zip last modified longer ago than that is deleted.
                    long limitMillis = (long) config.trashLimit * 3600 * 1000;
                    for (File f : trashFiles) if (now - f.lastModified() > limitMillis) f.delete();
                } else if (config.trashType.equals("backups")) {
                    // Batch rule: nothing happens at or below the limit, and one over deletes
                    // every zip in the list.
                    if (trashFiles.size() > config.trashLimit) {
                        for (File f : trashFiles) f.delete();
                    }
                } else if (config.trashType.equals("backups_accumulated")) {
                    // Accumulated rule: pops the oldest until the list size equals the limit. A
                    // failed delete still counts as removed for the loop.
                    while (trashFiles.size() > config.trashLimit) {
                        File oldest = trashFiles.remove(0);
                        oldest.delete();
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error limpiando papelera", e);
            }
        });
    }

    /**
     * Maps a user path to a file under the backups root, or under serverDir/backups for Legacy/
     * names. It returns null when the result falls outside that base.
     */
    private File resolveFile(MinecraftServer server, String path) {
        if (path.startsWith("Legacy/")) {
            File root = server.getServerDirectory().toFile();
            File legacyFile = new File(root, "backups/" + path.replace("Legacy/", ""));
            return isWithin(new File(root, "backups"), legacyFile) ? legacyFile : null;
        }
        File base = getBackupsFolder(server);
        File file = new File(base, path);
        // A path like Auto/x.zip or trash/x.zip resolves relative to the root, while ../x.zip
        // escapes it and gives null.
        return isWithin(base, file) ? file : null;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * check. Any IOException counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            Path basePath = base.getCanonicalFile().toPath();
            Path filePath = file.getCanonicalFile().toPath();
            // Path.startsWith compares whole name elements, so base /b/Auto does not match
            // /b/AutoX/f.zip. The base itself is rejected too.
            return filePath.startsWith(basePath) && !filePath.equals(basePath);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Collects sizes and counts in a background task, then sends the status lines to the
     * requester.
     */
    private void showStatus(CommandSourceStack source) {
        CompletableFuture.runAsync(() -> {
            boolean isGB = config.storageType.equals("gb");
            long currentBytes = calculateTotalSize(source.getServer());
            int currentCount = calculateTotalCount(source.getServer());
            // Converts bytes to GiB, so 1610612736 bytes shows as 1.50. Size and count cover
            // Manual, Auto and Exit including favorites, but not the trash.
            double currentGB = currentBytes / (1024.0 * 1024.0 * 1024.0);
            
            Component on = Component.translatable("text.bkups.on");
            Component off = Component.translatable("text.bkups.off");
            
            Component manualVis = config.hideManual ? Component.translatable("text.bkups.hidden") : Component.translatable("text.bkups.visible");
            Component manualSndComp = config.soundManual ? Component.translatable("text.bkups.sound") : Component.translatable("text.bkups.mute");
            Component autoVis = config.hideAuto ? Component.translatable("text.bkups.hidden") : Component.translatable("text.bkups.visible");
            Component autoSndComp = config.soundAuto ? Component.translatable("text.bkups.sound") : Component.translatable("text.bkups.mute");
            Component progressVis = config.showProgress ? Component.translatable("text.bkups.visible") : Component.translatable("text.bkups.hidden");

            source.sendSuccess(() -> Component.literal("§7--- ").append(getPrefix()).append(Component.literal("§7---")), false);
            source.sendSuccess(() -> Component.translatable("text.bkups.status.auto", config.autoEnabled ? on : off, config.backupIntervalMinutes), false);
            source.sendSuccess(() -> Component.translatable("text.bkups.status.exit", config.exitEnabled ? on : off, config.minExitMinutes), false);
            
            // Only the figure matching the configured storage type is shown, against the same
            // storageLimit.
            if(isGB) {
                source.sendSuccess(() -> Component.translatable("text.bkups.status.storage_gb", String.format("%.2f", currentGB), config.storageLimit), false);
            } else {
                source.sendSuccess(() -> Component.translatable("text.bkups.status.storage_count", currentCount, config.storageLimit), false);
            }
            
            source.sendSuccess(() -> Component.translatable("text.bkups.status.notif_manual", manualVis, manualSndComp), false);
            source.sendSuccess(() -> Component.translatable("text.bkups.status.notif_auto", autoVis, autoSndComp), false);
            source.sendSuccess(() -> Component.translatable("text.bkups.status.notif_progress", progressVis), false);

            source.sendSuccess(() -> Component.literal("Noti: ")
                .append(config.reminderEnabled ? on : off)
                .append(Component.literal(" (" + config.reminderHours + " h)").withStyle(ChatFormatting.WHITE)), false);

            MutableComponent trashInfo = Component.literal("Trash: ").withStyle(ChatFormatting.WHITE)
                .append(config.trashEnabled ? on : off);
            
            // Trash details show the limit with a unit matching trashType; an unknown type leaves
            // empty parentheses.
            if (config.trashEnabled) {
                MutableComponent details = Component.literal(" (").withStyle(ChatFormatting.WHITE);
                if (config.trashType.equals("hours")) {
                    details.append(Component.literal(config.trashLimit + " h").withStyle(ChatFormatting.WHITE));
                } else if (config.trashType.equals("backups")) {
                    details.append(Component.literal(config.trashLimit + " backups batch").withStyle(ChatFormatting.WHITE));
                } else if (config.trashType.equals("backups_accumulated")) {
                    details.append(Component.literal(config.trashLimit + " backups accumulated").withStyle(ChatFormatting.WHITE));
                }
                details.append(Component.literal(")").withStyle(ChatFormatting.WHITE));
                trashInfo.append(details);
            }
            source.sendSuccess(() -> trashInfo, false);

            source.sendSuccess(() -> Component.literal("§7--------------------"), false);
        });
    }

    /**
     * Sums the lengths of every zip, favorites included, in Manual, Auto and Exit. A missing root
     * gives 0, and a missing subfolder contributes nothing.
     */
    private long calculateTotalSize(MinecraftServer server) {
        File root = getBackupsFolder(server);
        if (!root.exists()) return 0;
        long total = 0;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File f = new File(root, t);
            File[] files = f.listFiles(file -> file.getName().endsWith(".zip"));
            if (files != null) for (File file : files) total += file.length();
        }
        return total;
    }

    /**
     * Uses the same folders and filter as calculateTotalSize, counting files instead of bytes.
     */
    private int calculateTotalCount(MinecraftServer server) {
        File root = getBackupsFolder(server);
        if (!root.exists()) return 0;
        int total = 0;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File f = new File(root, t);
            File[] files = f.listFiles(file -> file.getName().endsWith(".zip"));
            if (files != null) total += files.length;
        }
        return total;
    }

    /**
     * Enforces the storage limit in a background task. Non-favorite zips are evicted oldest first,
     * into the trash when it is on, and then the trash rule is applied.
     */
    private void checkAndCleanStorage(MinecraftServer server) {
        CompletableFuture.runAsync(() -> {
            try {
                File root = getBackupsFolder(server);
                if (!root.exists()) return;
                
                List<File> all = new ArrayList<>();
                long currentSize = 0;
                
                for (String t : new String[]{"Manual", "Auto", "Exit"}) {
                    File f = new File(root, t);
                    File[] files = f.listFiles(file -> file.getName().endsWith(".zip"));
                    if (files != null) {
                        for (File file : files) {
                            // Favorites are left out of both the candidate list and the running
                            // size, so they are never evicted and never count toward the limit
                            // here.
                            if (!file.getName().startsWith("[Fav]")) {
                                all.add(file);
                                currentSize += file.length();
                            }
                        }
                    }
                }
                
                // Sorts oldest first by modification time across all three folders together, so an
                // old Manual zip can go before a newer Auto one.
                all.sort(Comparator.comparingLong(File::lastModified));
                boolean isGB = config.storageType.equals("gb");
                
                if (isGB) {
                    // The cast to long comes before the multiplication so the byte count does not
                    // overflow int; a limit of 2 gives 2147483648 bytes.
                    long limitBytes = (long)config.storageLimit * 1024 * 1024 * 1024;
                    while (currentSize > limitBytes && !all.isEmpty()) {
                        File oldest = all.remove(0);
                        long size = oldest.length();
                        
                        if (config.trashEnabled) {
                            File trashRoot = getTrashFolder(server);
                            File dest = new File(trashRoot, oldest.getName());
                            if(dest.exists()) dest.delete();
                            
                            if (oldest.renameTo(dest)) {
                                // A successful move to the trash frees space in the regular
                                // folders, so the size drops by the file's length and the loop
                                // continues.
                                currentSize -= size; continue;
                            }
                        }
                        
                        // If the trash is off or the move failed, the file is deleted. The size
                        // only drops when that succeeds, and the empty-list check still ends the
                        // loop.
                        if (oldest.delete()) currentSize -= size;
                    }
                } else {
                    int limitCount = config.storageLimit;
                    // Count mode: with a limit of 10 and 13 non-favorite zips, the 3 oldest are
                    // moved or deleted. The loop counts removals from the list, not successful
                    // file operations.
                    while (all.size() > limitCount) {
                        File oldest = all.remove(0);
                        
                        if (config.trashEnabled) {
                            File trashRoot = getTrashFolder(server);
                            File dest = new File(trashRoot, oldest.getName());
                            if(dest.exists()) dest.delete();
                            if (oldest.renameTo(dest)) continue;
                        }
                        oldest.delete(); 
                    }
                }
                
                // Runs last because the evictions may have just pushed the trash over its own
                // limit.
                checkAndCleanTrash(server);
            } catch (Exception e) { LOGGER.error("Error limpieza", e); }
        });
    }

    /**
     * Strips the decorations this class adds to names so a world or zip name reduces to its base,
     * applying the steps in order. For [R4]_Base_Manual, step 3 removes _Manual (and would also
     * take a trailing _<digits>), and step 4 removes [R4]_, leaving Base.
     */
    public static String getCleanName(String rawName) {
        String name = rawName;
        
        // 1. Quitar Fav
        name = name.replace("[Fav]", "");
        
        // 2. Quitar Timestamp: _yyyy-MM-dd_HH-mm-ss
        name = name.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        
        // 3. Quitar Tipos (Manual, Auto, etc)
        name = name.replaceAll("(?i)_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        
        // 4. Quitar Revisión [R#]
        name = name.replaceAll("^\\[R\\d+\\]_", "");
        
        // 5. Quitar prefijo viejo bk_
        if (name.startsWith("bk_")) name = name.substring(3);
        
        // A name that reduces to nothing or to . becomes World, so zip and restore names get a
        // non-empty base.
        if (name.equals(".") || name.isEmpty()) return "World";
        return name;
    }

    /**
     * Starts a backup from the server thread. Flushing the world and pausing saves happen
     * synchronously; zipping, cleanup and notification run in a background task.
     */
    private void runBackup(MinecraftServer server, String type, String customName) {
        // Writes all pending world and player data first, so the zip captures the current state.
        server.saveEverything(true, true, true);
        // Incremented before the task starts and decremented only in the task's finally block on
        // the server thread, so the count always matches the unfinished backups.
        backupsRunning++;
        // noSave stops the levels from saving while their files are read into the zip. The finally
        // block clears it when the last running backup ends, whether it succeeded or not.
        for (ServerLevel level : server.getAllLevels()) level.noSave = true;
        // Set before the zip finishes, so even a backup that later fails disarms the long-session
        // reminder.
        backupMadeThisSession = true; 

        CompletableFuture.runAsync(() -> {
            try {
                File bkupsRoot = getBackupsFolder(server);
                File typeFolder = new File(bkupsRoot, type);
                if(!typeFolder.exists()) typeFolder.mkdirs();
                
                // Uses the world folder name, and falls back to the level name from the world data
                // when the root path ends in a . segment.
                String actualFolderName = server.getWorldPath(LevelResource.ROOT).getFileName().toString();
                if(actualFolderName.equals(".") || actualFolderName.isEmpty()) actualFolderName = server.getWorldData().getLevelName();
                
                // A custom name keeps its text with only the characters \ / : * ? " < > | replaced
                // by _, so My: World becomes My_ World. Without one, the folder name is cleaned by
                // getCleanName.
                String baseName;
                if (customName != null && !customName.trim().isEmpty()) {
                    // Nombre personalizado: solo se reemplazan caracteres no válidos
                    baseName = customName.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
                } else {
                    // Auto name -> Limpiamos agresivamente
                    baseName = getCleanName(actualFolderName);
                }

                // A restored world's folder starts with [R<n>]_, and its backups get [R<n+1>]_.
                // Backups of [R4]_Base_Manual are named [R5]_Base_<type>_<time>.zip; worlds
                // without the prefix get none.
                int currentR = 0;
                Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(actualFolderName);
                if (m.find()) currentR = Integer.parseInt(m.group(1));

                String rPrefix = currentR > 0 ? String.format("[R%d]_", currentR + 1) : "";
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                // The name layout is <rPrefix><base>_<type>_<yyyy-MM-dd_HH-mm-ss>.zip, which
                // getCleanName strips and executeRecover scans for its type marker.
                String zipName = String.format("%s%s_%s_%s.zip", rPrefix, baseName, type, time);
                File dest = new File(typeFolder, zipName);
                File sourceWorldDir = server.getWorldPath(LevelResource.ROOT).toFile();

                // Uses Deflater.BEST_SPEED (level 1) unless the config says heavy, which selects
                // BEST_COMPRESSION (level 9).
                int compressionLevel = Deflater.BEST_SPEED; // Default FAST
                if (config.compression.equals("heavy")) {
                    compressionLevel = Deflater.BEST_COMPRESSION; // Heavy
                }

                // Each value ZipUtils passes to the callback becomes the progress text on every
                // online player's action bar. server.execute moves the packet sending onto the
                // server thread.
                ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, percent -> {
                    // Checked on every callback, so toggling progress visibility takes effect
                    // during a running backup.
                    if (!config.showProgress) return; 
                    server.execute(() -> {
                        Component barMsg = Component.translatable("text.bkups.progress", percent);
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(barMsg));
                        }
                    });
                });
                
                // Cleanup runs after the new zip exists, so the new zip counts toward the limit;
                // as the newest file, it is the last candidate for eviction.
                checkAndCleanStorage(server);

                server.execute(() -> {
                    boolean isManual = type.equals("Manual");
                    // Manual backups use the manual notice settings, and Auto backups use the auto
                    // pair.
                    boolean hide = isManual ? config.hideManual : config.hideAuto;
                    boolean sound = isManual ? config.soundManual : config.soundAuto;

                    if (!hide) {
                        // Forward slashes give the absolute path one form on every OS, for both
                        // the hover text and the clipboard copy.
                        String cleanPath = dest.getAbsolutePath().replace("\\", "/");
                        
                        MutableComponent safeFileComp = Component.literal(type + "/" + dest.getName())
                            .withStyle(s -> s.withColor(0x55FF55));

                        // The success line comes in two variants. Admins get the underlined name
                        // with the full path on hover and a click that copies it; others get only
                        // the green relative name, which keeps the server's file layout from them.
                        MutableComponent adminFileComp = Component.literal(type + "/" + dest.getName())
                            .withStyle(s -> s.withColor(0x55FF55)
                                .withUnderlined(true)
                                .withHoverEvent(new HoverEvent.ShowText(Component.translatable("text.bkups.hover_path").append(Component.literal("\n" + cleanPath).withStyle(ChatFormatting.YELLOW))))
                                .withClickEvent(new ClickEvent.CopyToClipboard(cleanPath)));

                        Component safeMsg = Component.empty()
                            .append(getPrefix())
                            .append(Component.translatable("text.bkups.success"))
                            .append(safeFileComp);

                        Component adminMsg = Component.empty()
                            .append(getPrefix())
                            .append(Component.translatable("text.bkups.success"))
                            .append(adminFileComp);

                        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                            // Admin status is re-evaluated for each player at send time, with the
                            // same check the commands use.
                            if (hasAdminPermission(p.createCommandSourceStack())) {
                                p.sendSystemMessage(adminMsg);
                            } else {
                                p.sendSystemMessage(safeMsg);
                            }
                            // Clears leftover progress text from the action bar; this only happens
                            // when the notice is not hidden.
                            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(Component.empty()));
                        }
                    }
                    // The chime plays for each online player at their own position, regardless of
                    // whether the chat notice was hidden.
                    if (sound) {
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(SoundEvents.NOTE_BLOCK_CHIME, SoundSource.MASTER, player.getX(), player.getY(), player.getZ(), 1.0f, 1.0f, player.getRandom().nextLong()));
                        }
                    }
                });
            } catch (Exception e) { LOGGER.error("Error backup", e); } finally { server.execute(() -> { if (--backupsRunning == 0) for (ServerLevel level : server.getAllLevels()) level.noSave = false; }); }
        });
    }

    // --- EXIT BACKUP SYNC ---
    // Se ejecuta de forma síncrona durante el cierre del servidor
    private void runBackupSync(MinecraftServer server) {
        // Blocks the calling thread for the whole save and zip. There is no progress callback and
        // no noSave toggling here; errors are logged and shutdown goes on.
        try {
            server.saveEverything(true, true, true); // Flush a disco
            
            File bkupsRoot = getBackupsFolder(server);
            File f = new File(bkupsRoot, "Exit");
            if(!f.exists()) f.mkdirs();
            // normalize removes a trailing . segment, so getFileName returns the world folder's
            // own name.
            String folderName = server.getWorldPath(LevelResource.ROOT).normalize().getFileName().toString(); 
            
            String baseName = getCleanName(folderName);
            
            int currentR = 0;
            Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(folderName);
            if (m.find()) currentR = Integer.parseInt(m.group(1));
            // Follows the same restore-generation rule as runBackup: a world named [R2]_Base_Auto
            // yields [R3]_Base_Exit_<time>.zip.
            String rPrefix = currentR > 0 ? String.format("[R%d]_", currentR + 1) : "";
            
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            // The type segment is fixed to Exit, so executeRecover routes a trashed copy of this
            // zip back to the Exit folder.
            String zipName = String.format("%s%s_Exit_%s.zip", rPrefix, baseName, time);
            
            File dest = new File(f, zipName);
            File sourceWorldDir = server.getWorldPath(LevelResource.ROOT).toFile();

            int compressionLevel = Deflater.BEST_SPEED;
            if (config.compression.equals("heavy")) compressionLevel = Deflater.BEST_COMPRESSION;

            // null is passed as the progress callback, so no action-bar updates are sent during
            // the exit backup.
            ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, null);
            
            // Storage cleanup is handed to a background task, as elsewhere; the new Exit zip
            // counts toward the limit.
            checkAndCleanStorage(server);
        } catch(Exception e) {
            LOGGER.error("Error backup salida", e);
        }
    }
}
