package net.minecraft.network.chat;

/** Stand-in for the game's HoverEvent: what hovering over a chat text shows. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent { }
}
