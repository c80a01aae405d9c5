package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for the game's Style: a component's colour, underline, click and hover actions. */
public record Style(Integer color, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    /**
     * Unlike the game's Style, bold, italic and font are missing, and colour is a bare integer.
     */
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting.getColor());
    }

    public Style withColor(int color) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }
}
