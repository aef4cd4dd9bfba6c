// Stand-in for the game's ValueOutput: writes values to save by key.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    <T> void store(String key, Codec<T> codec, T value);
}
