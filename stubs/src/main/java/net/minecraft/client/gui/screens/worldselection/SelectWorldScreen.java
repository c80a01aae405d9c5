package net.minecraft.client.gui.screens.worldselection;

import java.io.File;
import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's SelectWorldScreen: the world folders in saves/. */
public class SelectWorldScreen extends Screen {
    public SelectWorldScreen(Screen lastScreen) {
        // lastScreen is ignored; the game returns to it on cancel.
        super(Component.translatable("selectWorld.title"));
    }

    @Override
    protected void init() {
        // the world list is drawn below; the game's own buttons are not needed here
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        File[] worlds = new File(minecraft.gameDirectory, "saves").listFiles(File::isDirectory);
        if (worlds == null) return;
        Arrays.sort(worlds);
        for (int i = 0; i < worlds.length; i++) guiGraphics.text(font, worlds[i].getName(), width / 2 - 110, 50 + i * 36, 0xFFFFFFFF);
    }
}
