package net.minecraft.server.players;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for the game's PlayerList: the players online, and the operators named in the server's ops.json. */
public class PlayerList {
    private final Path opsFile;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(Path serverDirectory) {
        this.opsFile = serverDirectory.resolve("ops.json");
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public String[] getOpNames() {
        // Rereads ops.json on every call, empty when the file is absent; the game keeps its op
        // list in memory.
        if (!Files.exists(opsFile)) return new String[0];
        try (Reader reader = Files.newBufferedReader(opsFile)) {
            List<String> names = new ArrayList<>();
            for (JsonElement op : JsonParser.parseReader(reader).getAsJsonArray()) names.add(op.getAsJsonObject().get("name").getAsString());
            return names.toArray(new String[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
