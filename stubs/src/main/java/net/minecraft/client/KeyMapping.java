package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's KeyMapping: a named key whose presses wait to be consumed. */
public class KeyMapping {
    public static final Map<String, KeyMapping> ALL = new HashMap<>();
    private final String name;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        // Ignores type, key code and category, which the game's KeyMapping keeps.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
