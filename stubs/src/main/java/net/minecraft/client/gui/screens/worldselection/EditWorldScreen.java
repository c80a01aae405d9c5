package net.minecraft.client.gui.screens.worldselection;

import java.io.File;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** Stand-in for the game's EditWorldScreen: its "Open Backups Folder" button opens the game's backups/ folder. */
public class EditWorldScreen extends Screen {
    public EditWorldScreen() {
        super(Component.translatable("selectWorld.edit.title"));
    }

    @Override
    protected void init() {
        // Only this button is made; the game's screen has others, such as Make Backup and Optimize
        // World.
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.edit.backupFolder"), b -> {
            File backups = new File(minecraft.gameDirectory, "backups");
            backups.mkdirs();
            Util.getPlatform().openUri(backups.toURI());
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
    }
}
