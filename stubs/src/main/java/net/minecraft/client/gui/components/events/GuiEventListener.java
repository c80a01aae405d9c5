package net.minecraft.client.gui.components.events;

/** Stand-in for the game's GuiEventListener: a part of a screen that takes clicks. */
public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }
}
