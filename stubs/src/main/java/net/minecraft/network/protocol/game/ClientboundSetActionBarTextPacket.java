package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Stand-in for the game's ClientboundSetActionBarTextPacket: the text above the hotbar. */
public record ClientboundSetActionBarTextPacket(Component text) implements Packet {
}
