package net.minecraft.network.protocol;

/** Stand-in for the game's Packet: what the server sends a player's client. */
public interface Packet {
}
