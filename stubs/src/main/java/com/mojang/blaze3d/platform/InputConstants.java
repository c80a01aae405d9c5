package com.mojang.blaze3d.platform;

/** Stand-in for the game's InputConstants: the kinds of key a key mapping can be bound to. */
public final class InputConstants {
    /**
     * Only KEYSYM exists here, while the game's enum also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
