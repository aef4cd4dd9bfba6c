// Stand-in for the serialization library's Codec: turns a value into a CompoundTag value and back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public interface Codec<A> {
    Object encode(A value);

    A decode(Object tag);

    Codec<String> STRING = new Codec<>() {
        public Object encode(String value) { return value; }
        public String decode(Object tag) {
            if (tag instanceof String s) return s;
            // Decoding a non-string throws here; the library's codecs instead return a DataResult
            // carrying the error.
            throw new IllegalArgumentException("Not a string: " + tag);
        }
    };

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            public Object encode(Map<K, V> map) {
                CompoundTag tag = new CompoundTag();
                map.forEach((k, v) -> tag.put((String) keys.encode(k), values.encode(v)));
                return tag;
            }
            public Map<K, V> decode(Object tag) {
                if (!(tag instanceof CompoundTag c)) throw new IllegalArgumentException("Not a map: " + tag);
                Map<K, V> out = new LinkedHashMap<>();
                for (String k : c.keySet()) out.put(keys.decode(k), values.decode(c.get(k)));
                return out;
            }
        };
    }
}
