/*
 * After the world-selection screen finishes init, adds a 20x20 button. It opens BackupsScreen for
 * this screen, and it has no permission check.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.gui.BackupsScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SelectWorldScreen.class)
public class SelectWorldScreenMixin extends Screen {

    protected SelectWorldScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addBackupButton(CallbackInfo ci) {
        // Place it in the top right, 20x20 size
        int x = this.width / 2 + 104;
        int y = 22;

        Button menuBtn = Button.builder(Component.literal("💾"), button -> {
            // The current screen is handed to BackupsScreen, the same way the pause-menu button
            // does it.
            this.minecraft.setScreen(new BackupsScreen(this));
        }).bounds(x, y, 20, 20).build();

        menuBtn.setTooltip(Tooltip.create(Component.translatable("text.bkups.gui.title")));
        this.addRenderableWidget(menuBtn);
    }
}
