// Stand-in for the game's CompoundTag: an ordered map of keys to values (strings, numbers, booleans, tags).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {
    /**
     * Keeps insertion order; the game's tag uses an unordered hash map.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public Object get(String key) { return values.get(key); }

    public void put(String key, Object value) { values.put(key, value); }

    public Set<String> keySet() { return values.keySet(); }

    @Override public String toString() { return values.toString(); }
}
