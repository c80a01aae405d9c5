package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's SoundEvents: the two note block sounds the mod plays. */
public final class SoundEvents {
    public static final SoundEvent NOTE_BLOCK_PLING = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "block.note_block.pling"));
    public static final SoundEvent NOTE_BLOCK_CHIME = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "block.note_block.chime"));
}
