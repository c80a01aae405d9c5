package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's GuiGraphicsExtractor: it records the text drawn, by position, so a screen can be printed as text;
 * fills are not kept. Colours are ARGB, as in the game: text whose alpha is 0 is not drawn.
 */
public class GuiGraphicsExtractor {
    private final TreeMap<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        if (color >>> 24 == 0) return;
        rows.computeIfAbsent(y, row -> new TreeMap<>()).merge(x, text, (a, b) -> a + " " + b);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    /** What was drawn, a line for each row from the top, left to right. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (Map<Integer, String> row : rows.values()) lines.add(String.join("  ", row.values()));
        return lines;
    }
}
