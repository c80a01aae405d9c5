package net.minecraft.network.chat;

/** Stand-in for the game's CommonComponents: the common button labels. */
public final class CommonComponents {
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");
}
