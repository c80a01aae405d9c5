package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Stand-in for the game's PlainTextContents: a literal text. */
public record PlainTextContents(String text) implements ComponentContents {
}
