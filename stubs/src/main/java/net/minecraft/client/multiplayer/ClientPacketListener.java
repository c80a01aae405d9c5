package net.minecraft.client.multiplayer;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Stand-in for the game's ClientPacketListener: the client's end of the connection; it shows what the server sends. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft, ServerGamePacketListenerImpl server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    public void sendCommand(String command) {
        server.handleChatCommand(command);
    }

    public void handle(Packet packet) {
        // Only chat, action-bar and sound packets are shown and any other packet is dropped, where
        // the game's listener handles every clientbound packet.
        if (packet instanceof ClientboundSystemChatPacket chat) Main.print("chat", chat.content().getString());
        else if (packet instanceof ClientboundSetActionBarTextPacket bar) Main.print("actionbar", bar.text().getString());
        else if (packet instanceof ClientboundSoundPacket sound) Main.print("sound", sound.sound().location().toString());
    }

    public void handlePayload(Identifier id, ByteBuf buf) {
        ClientPlayNetworking.receive(id, buf, minecraft);
    }
}
