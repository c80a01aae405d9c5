package com.mojang.brigadier.suggestion;

import java.util.List;

/** Stand-in for Brigadier's Suggestions: the completions found. */
public record Suggestions(List<String> getList) {
}
