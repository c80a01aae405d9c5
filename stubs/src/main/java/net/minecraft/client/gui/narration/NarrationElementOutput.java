package net.minecraft.client.gui.narration;

/** Stand-in for the game's NarrationElementOutput: where a widget tells the narrator about itself (no narrator here). */
public interface NarrationElementOutput {
}
