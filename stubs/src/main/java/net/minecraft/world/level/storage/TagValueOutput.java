// Stand-in for the game's TagValueOutput: a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public final class TagValueOutput implements ValueOutput {
    public final CompoundTag tag = new CompoundTag();

    public void putString(String key, String value) { tag.put(key, value); }

    public void putBoolean(String key, boolean value) { tag.put(key, value); }

    public void putInt(String key, int value) { tag.put(key, value); }

    public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encode(value)); }
}
