package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's SoundEvent: a sound, by name. */
public record SoundEvent(Identifier location) {
}
