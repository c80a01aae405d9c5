package net.minecraft.network.chat;

/** Stand-in for the game's ComponentContents: the own text of a component, before its siblings. */
public interface ComponentContents {
    String text();
}
