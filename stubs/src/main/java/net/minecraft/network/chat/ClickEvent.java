package net.minecraft.network.chat;

/** Stand-in for the game's ClickEvent: what clicking a chat text does. */
public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent { }

    record CopyToClipboard(String value) implements ClickEvent { }
}
