// Stand-in for the game's Inventory: up to 36 stacks; add answers false when it is full.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>();

    public boolean add(ItemStack stack) {
        // Never merges into matching stacks or empties the given stack, unlike the game.
        if (items.size() >= SIZE) return false;
        items.add(stack);
        return true;
    }
}
