package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Brigadier's CommandContext: the source and the parsed arguments of a command. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        // Unknown names give null; Brigadier throws.
        return clazz.cast(arguments.get(name));
    }
}
