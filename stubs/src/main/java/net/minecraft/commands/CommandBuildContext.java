package net.minecraft.commands;

/** Stand-in for the game's CommandBuildContext: the registries that commands are built against (none here). */
public interface CommandBuildContext {
}
