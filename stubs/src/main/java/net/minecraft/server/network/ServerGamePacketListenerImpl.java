package net.minecraft.server.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for the game's ServerGamePacketListenerImpl: the server's end of a player's connection; the other end is the local client's. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player, Minecraft minecraft) {
        this.player = player;
        this.client = new ClientPacketListener(minecraft, this);
    }

    public ServerPlayer getPlayer() { return player; }
    public ClientPacketListener getClient() { return client; }

    public void send(Packet packet) {
        // Handed straight to the local client's listener within this call, whereas the game sends
        // it over the network.
        client.handle(packet);
    }

    public void sendPayload(Identifier id, ByteBuf buf) {
        client.handlePayload(id, buf);
    }

    public void handleChatCommand(String command) {
        player.getServer().getCommands().performCommand(player.createCommandSourceStack(), command);
    }
}
