// Stand-in for the game's TagValueInput: a ValueInput over a CompoundTag; values of the wrong kind read as missing.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) { this.tag = tag; }

    /**
     * Ignores the reporter and registries, whereas the game's version reports read problems to the
     * reporter and decodes with the registries.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    public String getStringOr(String key, String fallback) { return tag.get(key) instanceof String s ? s : fallback; }

    public boolean getBooleanOr(String key, boolean fallback) { return tag.get(key) instanceof Boolean b ? b : fallback; }

    public int getIntOr(String key, int fallback) { return tag.get(key) instanceof Integer i ? i : fallback; }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!tag.contains(key)) return Optional.empty();
        try {
            return Optional.of(codec.decode(tag.get(key)));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
