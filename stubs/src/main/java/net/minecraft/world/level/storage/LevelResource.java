package net.minecraft.world.level.storage;

/** Stand-in for the game's LevelResource: a place in a world folder, by its relative id. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
