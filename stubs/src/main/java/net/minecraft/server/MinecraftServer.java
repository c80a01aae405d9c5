package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

/**
 * Stand-in for the game's server: one world folder and its players. With an owner it is the integrated
 * server of a singleplayer game, without one a dedicated server.
 */
public class MinecraftServer extends BlockableEventLoop {
    private final Path serverDirectory;
    private final Path worldFolder;
    private final GameProfile singleplayerProfile;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel();
    private int tickCount;

    public MinecraftServer(Path serverDirectory, Path worldFolder, GameProfile singleplayerProfile) {
        this.serverDirectory = serverDirectory;
        this.worldFolder = worldFolder;
        this.singleplayerProfile = singleplayerProfile;
        this.playerList = new PlayerList(serverDirectory);
    }

    public Path getServerDirectory() { return serverDirectory; }
    public boolean isSingleplayer() { return singleplayerProfile != null; }
    public GameProfile getSingleplayerProfile() { return singleplayerProfile; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    /**
     * Only one level here; the game also has the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    /** The level's name is its folder's. */
    public WorldData getWorldData() {
        // The game takes the name from level.dat instead, where it can differ.
        return () -> worldFolder.getFileName().toString();
    }

    /** Writes level.dat: the level's name and age in ticks. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        try {
            Files.createDirectories(worldFolder);
            // The game writes level.dat as compressed NBT and saves chunks and players too; this
            // writes two text lines.
            Files.writeString(worldFolder.resolve("level.dat"), "LevelName: " + getWorldData().getLevelName() + "\nTime: " + tickCount + "\n");
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    public void tick() {
        tickCount++;
    }
}
