package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

/** Stand-in for the game's ServerPlayer: a player on the server, connected to the local client. */
public class ServerPlayer extends Entity {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final GameProfile gameProfile;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, Minecraft client) {
        this.server = server;
        this.gameProfile = gameProfile;
        // The game sets the connection at login over the network; here it is made at once, wired
        // straight to the local client.
        this.connection = new ServerGamePacketListenerImpl(this, client);
    }

    public MinecraftServer getServer() { return server; }
    public GameProfile getGameProfile() { return gameProfile; }
    public String getScoreboardName() { return gameProfile.name(); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message));
    }
}
