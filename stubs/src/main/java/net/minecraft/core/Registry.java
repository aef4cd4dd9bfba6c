// Stand-in for the game's Registry: entries by id, and ids by entry.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new java.util.IdentityHashMap<>();

    public void register(Identifier id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        ids.put(value, id);
    }

    public Identifier getKey(T value) { return ids.get(value); }

    /**
     * Unknown ids give null; the game's item registry gives its default.
     */
    public T getValue(Identifier id) { return byId.get(id); }
}
