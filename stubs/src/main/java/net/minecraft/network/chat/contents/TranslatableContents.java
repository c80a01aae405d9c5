package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** Stand-in for the game's TranslatableContents: a translation key and its arguments. */
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        Object[] values = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        // String.format here throws on a bad pattern, whereas the game shows the raw translated
        // text.
        return String.format(Locale.ROOT, Language.getOrDefault(key), values);
    }
}
