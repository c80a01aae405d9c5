/*
 * Client-side setup that tracks whether the server has granted admin rights and turns an unbound
 * hotkey into a "bk" command. A global receiver stores the admin flag from the server's sync
 * payload, and a disconnect handler resets it. An end-of-tick handler drains queued key presses
 * and checks the flag, or the presence of a local singleplayer server. It then either sends the
 * command or shows a no-permission message.
 */
package com.bk.bkups;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class BkupsModClient implements ClientModInitializer {

    /**
     * Stays false until a sync payload arrives and is reset on disconnect, so rights from one
     * server never carry over to the next.
     */
    public static boolean isAdmin = false;
    private static KeyMapping quickBackupKey;
    public static final KeyMapping.Category BKUPS_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("bkups", "main"));

    @Override
    public void onInitializeClient() {
        // Recibir permiso de admin del servidor
        ClientPlayNetworking.registerGlobalReceiver(BkupsMod.ADMIN_SYNC_TYPE, (payload, context) ->
            context.client().execute(() -> isAdmin = payload.isAdmin())
        );

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> isAdmin = false);

        // Hotkey de quick backup, sin tecla asignada por defecto
        quickBackupKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.bkups.quick_backup",
            InputConstants.Type.KEYSYM,
            -1,
            BKUPS_CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each consumeClick call takes one queued press, so two presses in one tick send the
            // command twice.
            while (quickBackupKey.consumeClick()) {
                // Presses made with no player present, such as on the title screen, are consumed
                // and dropped.
                if (client.player != null) {
                    // Si estás en singleplayer tienes permiso, si es multiplayer necesitas ser admin
                    boolean hasPerms = client.hasSingleplayerServer() || isAdmin;

                    if (hasPerms) {
                        // Ejecutar comando de quick backup
                        client.player.connection.sendCommand("bk");
                    } else {
                        client.player.sendSystemMessage(Component.translatable("text.bkups.error.no_permission"));
                    }
                }
            }
        });
    }
}
