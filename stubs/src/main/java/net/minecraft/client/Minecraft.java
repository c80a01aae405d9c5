package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

/** Stand-in for the game's client: its folder, its player, the screen open in a 640x360 window. */
public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private final boolean singleplayer;

    public Minecraft(File gameDirectory, boolean singleplayer) {
        this.gameDirectory = gameDirectory;
        this.singleplayer = singleplayer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean hasSingleplayerServer() {
        return singleplayer;
    }

    /**
     * Unlike the game, skips the old screen's removed() and never turns null into a title screen.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 640, 360);
    }
}
