package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Stand-in for the game's ClientboundSystemChatPacket: a message in the player's chat. */
public record ClientboundSystemChatPacket(Component content) implements Packet {
}
