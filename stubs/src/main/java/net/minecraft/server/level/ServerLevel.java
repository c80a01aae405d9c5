package net.minecraft.server.level;

/** Stand-in for the game's ServerLevel: a dimension of the world; noSave keeps the server's autosave off it. */
public class ServerLevel {
    public boolean noSave;
}
