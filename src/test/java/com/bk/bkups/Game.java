package com.bk.bkups;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Plays typed lines in the stand-in game on a game folder, the way the README starts it, and returns what it printed. */
final class Game {
    static final String WORLD = "saves/New World";

    static String play(Path gameDir, String... lines) throws Exception {
        return run(gameDir, List.of(), lines);
    }

    static String playMultiplayer(Path gameDir, String... lines) throws Exception {
        return run(gameDir, List.of("--multiplayer"), lines);
    }

    private static String run(Path gameDir, List<String> options, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", gameDir.toString()));
        command.addAll(options);
        Files.createDirectories(gameDir);
        Process game = new ProcessBuilder(command).redirectError(gameDir.resolve("stderr.log").toFile()).start();
        // Closing the writer ends the input after the last line.
        try (Writer input = new OutputStreamWriter(game.getOutputStream(), UTF_8)) {
            input.write(String.join("\n", lines) + "\n");
        }
        // Output is read fully before waitFor, so a full pipe can't block the game while the test
        // waits.
        String output = new String(game.getInputStream().readAllBytes(), UTF_8);
        if (game.waitFor() != 0) throw new AssertionError("the game failed:\n" + output + Files.readString(gameDir.resolve("stderr.log")));
        return output;
    }

    /** A world whose region file compresses well. */
    static void world(Path gameDir) throws IOException {
        Files.createDirectories(gameDir.resolve(WORLD + "/region"));
        // "chunk data " is 11 characters, and 20000 repeats give 220000 bytes of repeated text.
        Files.writeString(gameDir.resolve(WORLD + "/region/r.0.0.mca"), "chunk data ".repeat(20000));
    }

    /** A file standing for a backup, last changed hoursAgo hours ago. */
    static void backup(Path gameDir, String path, int hoursAgo) throws IOException {
        Path file = gameDir.resolve("bkups").resolve(path);
        Files.createDirectories(file.getParent());
        // Each file holds its own path, so files are told apart by content.
        Files.writeString(file, path);
        // The long literal keeps hoursAgo times 3600000 from overflowing int.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - hoursAgo * 3600_000L));
    }

    /** The names of the files in a folder of the game folder, sorted. */
    static List<String> files(Path gameDir, String folder) throws IOException {
        Path dir = gameDir.resolve(folder);
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> list = Files.list(dir)) {
            // Names are sorted so tests can compare whole lists.
            return list.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }
}
