package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's TitleScreen: the main menu (empty here). */
public class TitleScreen extends Screen {
    /**
     * fading goes unused.
     */
    public TitleScreen(boolean fading) {
        super(Component.literal("Minecraft"));
    }
}
