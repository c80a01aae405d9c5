/*
 * After the world-edit screen finishes init, finds the vanilla button whose label carries the
 * translation key "selectWorld.edit.backupFolder", hides it and adds a new button with the same
 * label and bounds in its place. The new button opens the mod's backup directory. It takes the
 * configured backup path, or "bkups" when no config is loaded, resolves it against the game
 * directory through BkupsMod.resolvePath, creates it if absent and hands its URI to the platform
 * opener.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;

import java.io.File;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EditWorldScreen.class)
public abstract class EditWorldScreenMixin extends Screen {

    protected EditWorldScreenMixin(Component title) {
        super(title);
    }

    /**
     * Injecting at TAIL means the vanilla buttons already exist in children() when this runs.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void redirectOpenFolderButton(CallbackInfo ci) {
        // Find and redirect the existing Open Folder button
        for (GuiEventListener child : this.children()) {
            if (child instanceof Button btn) {
                Component msg = btn.getMessage();
                // Check if it's the translatable component for the open folder button
                if (msg.getContents() instanceof TranslatableContents tc) {
                    // Matching the key rather than the shown text finds the button whatever the
                    // client language, and the replacement reuses the same label component.
                    if (tc.getKey().equals("selectWorld.edit.backupFolder")) {
                        // Hide the original button
                        btn.visible = false;
                        
                        // Add our custom button in the same place
                        this.addRenderableWidget(Button.builder(msg, b -> {
                            File rootGameDir = minecraft.gameDirectory;
                            String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
                            File bkupsDir = BkupsMod.resolvePath(rootGameDir, configPath);
                            
                            // The mkdirs result is ignored, and creating the folder first gives
                            // the opener an existing path on the first click.
                            if (!bkupsDir.exists()) bkupsDir.mkdirs();
                            Util.getPlatform().openUri(bkupsDir.toURI());
                        }).bounds(btn.getX(), btn.getY(), btn.getWidth(), btn.getHeight()).build());
                        
                        // Only the first match is replaced, and stopping here also ends the walk
                        // over children() right after a widget was added to the screen.
                        break; // Break once we find the button to redirect
                    }
                }
            }
        }
    }
}
