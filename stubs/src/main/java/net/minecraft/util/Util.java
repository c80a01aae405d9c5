package net.minecraft.util;

import java.net.URI;

import net.minecraft.client.main.Main;

/** Stand-in for the game's Util: the platform, which here prints the address it would open. */
public final class Util {
    public static OS getPlatform() {
        // Always Linux; the game detects the OS.
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openUri(URI uri) {
            Main.print("open", uri.toString());
        }
    }
}
