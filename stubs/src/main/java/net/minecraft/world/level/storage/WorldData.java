package net.minecraft.world.level.storage;

/** Stand-in for the game's WorldData: what level.dat says of the world. */
public interface WorldData {
    String getLevelName();
}
