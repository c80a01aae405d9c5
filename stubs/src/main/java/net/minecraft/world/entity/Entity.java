package net.minecraft.world.entity;

import java.util.Random;

/** Stand-in for the game's Entity: a thing in the world, with a position (the spawn point here). */
public abstract class Entity {
    private final Random random = new Random();

    /**
     * Fixed spawn point; the game's entities move.
     */
    public double getX() { return 0.5; }
    public double getY() { return 64; }
    public double getZ() { return 0.5; }

    public Random getRandom() {
        return random;
    }
}
