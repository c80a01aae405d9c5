package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StandInMixinService;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the game and for Fabric Loader: the start. It reads each fabric.mod.json on the class path,
 * hands its mixin configs to Mixin and loads the game and the mods through Mixin's transformer; calls the
 * mods' main and client entrypoints; starts a server on saves/WORLD with the local player ("Player", the
 * owner of a singleplayer game, or an ordinary player with --multiplayer); then plays the lines of
 * standard input and, at their end, disconnects and stops the server.
 * Options: --gameDir DIR (default .), --world NAME (default "New World"), --multiplayer.
 */
public class Main {
    private final MinecraftServer server;
    private final Minecraft minecraft;
    private final ServerPlayer player;

    private Main(MinecraftServer server, Minecraft minecraft, ServerPlayer player) {
        this.server = server;
        this.minecraft = minecraft;
        this.player = player;
    }

    public static void main(String[] args) throws Exception {
        // Below two threads CompletableFuture gives each task a thread of its own, and the wait for background work could not see it.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
        MixinBootstrap.init();
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.add(mod);
                // Each entry is taken as a config name, while Fabric Loader also accepts objects
                // giving a config and an environment.
                for (String config : strings(mod, "mixins")) Mixins.addConfiguration(config);
            }
        }
        // The configs apply from the default phase on; Mixin leaves moving there to its launcher.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        Class.forName(Main.class.getName(), true, StandInMixinService.GAME_LOADER)
            .getMethod("run", String[].class, List.class).invoke(null, args, mods);
    }

    /** The game itself, loaded through Mixin's transformer. */
    public static void run(String[] args, List<JsonObject> mods) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        Path gameDir = Path.of(".");
        String world = "New World";
        boolean multiplayer = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--world" -> world = args[++i];
                case "--multiplayer" -> multiplayer = true;
                // Unknown options are an error here, while the game's Main accepts options it does
                // not recognise.
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        gameDir = gameDir.toAbsolutePath().normalize();
        Files.createDirectories(gameDir.resolve("config"));
        new FabricLoader(gameDir);
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        for (JsonObject mod : mods) namespaces.add(mod.get("id").getAsString());
        Language.load(namespaces);
        for (JsonObject mod : mods) {
            // Each entrypoint is taken as a class name with a no-argument constructor, while
            // Fabric Loader also accepts Class::member forms and object entries that name a
            // language adapter.
            for (String entrypoint : strings(mod.getAsJsonObject("entrypoints"), "main")) ((ModInitializer) instantiate(entrypoint)).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : strings(mod.getAsJsonObject("entrypoints"), "client")) ((ClientModInitializer) instantiate(entrypoint)).onInitializeClient();
        }

        // The name is always Player here, while the game, when --username is not given, adds
        // digits taken from the clock.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(UTF_8)), "Player");
        Minecraft minecraft = new Minecraft(gameDir.toFile(), !multiplayer);
        MinecraftServer server = new MinecraftServer(gameDir, gameDir.resolve("saves").resolve(world), multiplayer ? null : profile);
        if (!Files.exists(server.getWorldPath(LevelResource.ROOT).resolve("level.dat"))) server.saveEverything(true, true, true);
        Commands.CommandSelection selection = multiplayer ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED;
        CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(server.getCommands().getDispatcher(), null, selection));
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.onServerStarted(server));
        ServerPlayer player = new ServerPlayer(server, profile, minecraft);
        server.getPlayerList().getPlayers().add(player);
        minecraft.player = new LocalPlayer(player.connection.getClient());
        ServerPlayConnectionEvents.JOIN.invoke(listener -> listener.onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server));

        Main game = new Main(server, minecraft, player);
        game.waitForWork();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            game.play(line);
            game.waitForWork();
            if (minecraft.screen == null) continue;
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            minecraft.screen.extractRenderState(graphics, -1, -1, 0);
            for (String row : graphics.lines()) print("screen", row);
        }
        ClientPlayConnectionEvents.DISCONNECT.invoke(listener -> listener.onPlayDisconnect(minecraft.player.connection, minecraft));
        ServerLifecycleEvents.SERVER_STOPPING.invoke(listener -> listener.onServerStopping(server));
        game.waitForWork();
        System.exit(0);
    }

    private void play(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (line.startsWith("/")) {
            minecraft.player.connection.sendCommand(line.substring(1));
            return;
        }
        switch (words[0]) {
            case "console" -> server.getCommands().performCommand(server.createCommandSourceStack(), rest);
            case "tab" -> server.getCommands().getDispatcher()
                .getCompletionSuggestions(rest.substring(1), player.createCommandSourceStack()).forEach(s -> print("tab", s));
            case "ticks" -> tick(Integer.parseInt(rest));
            case "key" -> {
                KeyMapping key = KeyMapping.ALL.get(rest);
                if (key == null) print("game", "no key mapping " + rest);
                else key.click();
                tick(1);
            }
            case "open" -> minecraft.setScreen(switch (rest) {
                case "pause" -> new PauseScreen();
                case "worlds" -> new SelectWorldScreen(new TitleScreen(false));
                case "edit" -> new EditWorldScreen();
                default -> minecraft.screen;
            });
            case "click" -> {
                Button button = find(Button.class, b -> b.visible && b.getMessage().getString().equals(rest));
                if (button == null) print("game", "no button " + rest);
                else if (button.active) button.onPress();
            }
            case "type" -> {
                EditBox box = find(EditBox.class, b -> true);
                if (box != null) box.setValue(rest);
            }
            case "pick" -> {
                ObjectSelectionList<?> list = find(ObjectSelectionList.class, l -> true);
                ObjectSelectionList.Entry<?> row = list == null ? null
                    : list.children().stream().filter(e -> e.getNarration().getString().contains(rest)).findFirst().orElse(null);
                if (row == null) print("game", "no row " + rest);
                else row.mouseClicked(list.getX() + list.getWidth() / 2.0, list.getY(), 0);
            }
            default -> print("game", "unknown line: " + line);
        }
    }

    private <T> T find(Class<T> type, Predicate<T> test) {
        if (minecraft.screen == null) return null;
        for (GuiEventListener child : minecraft.screen.children()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
        }
        return null;
    }

    /** A server tick then a client tick, each running the work handed to it. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            ServerTickEvents.END_SERVER_TICK.invoke(listener -> listener.onEndTick(server));
            server.runAllTasks();
            ClientTickEvents.END_CLIENT_TICK.invoke(listener -> listener.onEndTick(minecraft));
            minecraft.runAllTasks();
        }
    }

    /** Waits until the background work is done and what it handed to the server and the client has run. */
    private void waitForWork() {
        do ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        while (server.runAllTasks() | minecraft.runAllTasks() || !ForkJoinPool.commonPool().isQuiescent());
    }

    /** A line of what the game shows, with its tag; the chat's formatting codes are left out. */
    public static void print(String tag, String text) {
        System.out.println("[" + tag + "] " + text.replaceAll("§.", ""));
    }

    private static Object instantiate(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, Main.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    private static List<String> strings(JsonObject object, String member) {
        List<String> values = new ArrayList<>();
        if (object != null && object.has(member)) for (JsonElement value : object.getAsJsonArray(member)) values.add(value.getAsString());
        return values;
    }
}
