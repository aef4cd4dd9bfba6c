// Stand-in for the game's ValueInput: reads saved values by key.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    String getStringOr(String key, String fallback);

    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    <T> Optional<T> read(String key, Codec<T> codec);
}
