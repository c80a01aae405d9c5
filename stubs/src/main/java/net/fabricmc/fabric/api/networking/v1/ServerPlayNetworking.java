package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Fabric API's ServerPlayNetworking: a payload is encoded with its registered codec and sent to the player's client. */
public final class ServerPlayNetworking {
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        StreamCodec<ByteBuf, T> codec = PayloadTypeRegistry.clientboundPlay().get(payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        player.connection.sendPayload(payload.type().id(), buf);
    }
}
