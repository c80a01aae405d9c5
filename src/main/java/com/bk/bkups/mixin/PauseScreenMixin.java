/*
 * After the pause screen finishes init, adds three small buttons. One in the bottom-left corner
 * cycles a layout setting. The other two open BackupsScreen or send the "bk" command. They are
 * placed around the vanilla "menu.returnToGame" button, or at fixed offsets from the screen centre
 * when that button is not found. The stored layout index picks one of three arrangements. When the
 * client is neither hosting a singleplayer server nor flagged by BkupsModClient.isAdmin, both
 * action buttons are disabled and show a no-admin tooltip instead.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.gui.BackupsScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addPauseButtons(CallbackInfo ci) {
        // Stays null if no button with that key exists, which switches the positions below to
        // their fallbacks.
        Button returnButton = null;
        for (GuiEventListener child : this.children()) {
            if (child instanceof Button btn) {
                if (btn.getMessage().getContents() instanceof TranslatableContents tc) {
                    if (tc.getKey().equals("menu.returnToGame")) {
                        returnButton = btn;
                        break;
                    }
                }
            }
        }

        this.addRenderableWidget(Button.builder(Component.literal("🔃"), button -> {
            if (BkupsMod.config != null) {
                // Cycles 0 → 1 → 2 → 0. Without a loaded config the button does nothing.
                BkupsMod.config.pauseButtonLayout = (BkupsMod.config.pauseButtonLayout + 1) % 3;
                BkupsMod.config.save();
                // Rebuilding re-runs the screen's init, so this injection runs again and places
                // the buttons by the new layout.
                this.rebuildWidgets();
            }
        }).bounds(5, this.height - 25, 20, 20).build());

        int y = returnButton != null ? returnButton.getY() : (this.height / 4 + 24 - 16);
        // Example: a return button at x=100 with width 204 gives xRight 308, four pixels past its
        // right edge. xLeft is 76, so a 20-wide button ends four pixels before it.
        int xRight = returnButton != null ? returnButton.getX() + returnButton.getWidth() + 4 : (this.width / 2 + 104);
        int xLeft = returnButton != null ? returnButton.getX() - 24 : (this.width / 2 - 124);

        int layout = BkupsMod.config != null ? BkupsMod.config.pauseButtonLayout : 0;
        // These defaults are layout 0, with both buttons right of the anchor and quick backup one
        // row (24 px) below. Any stored value other than 1 or 2 also lands here.
        int menuX = xRight, menuY = y, quickX = xRight, quickY = y + 24;
        if (layout == 1) {
            menuX = xRight; menuY = y;
            quickX = xLeft; quickY = y;
        } else if (layout == 2) {
            menuX = xLeft; menuY = y;
            quickX = xLeft; quickY = y + 24;
        }

        // Only a local singleplayer server or the client-side isAdmin flag enables the menu and
        // quick-backup buttons.
        boolean hasPerms = this.minecraft.hasSingleplayerServer() || BkupsModClient.isAdmin;
        Tooltip noPermsTooltip = Tooltip.create(Component.translatable("text.bkups.tooltip.no_admin"));

        Button menuBtn = Button.builder(Component.literal("💾"), button -> {
            this.minecraft.setScreen(new BackupsScreen(this));
        }).bounds(menuX, menuY, 20, 20).build();
        
        menuBtn.active = hasPerms;
        if (!hasPerms) {
            menuBtn.setTooltip(noPermsTooltip);
        } else {
            menuBtn.setTooltip(Tooltip.create(Component.translatable("text.bkups.gui.title")));
        }
        this.addRenderableWidget(menuBtn);

        Button quickBtn = Button.builder(Component.translatable("text.bkups.gui.quick_bk_button"), button -> {
            if (this.minecraft.player != null) {
                // The command string carries no leading slash. Nothing is sent while no player
                // exists.
                this.minecraft.player.connection.sendCommand("bk");
            }
        }).bounds(quickX, quickY, 20, 20).build();

        quickBtn.active = hasPerms;
        if (!hasPerms) {
            quickBtn.setTooltip(noPermsTooltip);
        } else {
            quickBtn.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.quick_backup")));
        }
        this.addRenderableWidget(quickBtn);
    }
}
