// Stand-in for Brigadier's SuggestionsBuilder: collects the completions offered for an argument.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder suggest(String text) {
        // Brigadier skips text equal to the typed rest.
        suggestions.add(text);
        return this;
    }

    public CompletableFuture<List<String>> buildFuture() {
        return CompletableFuture.completedFuture(List.copyOf(suggestions));
    }
}
