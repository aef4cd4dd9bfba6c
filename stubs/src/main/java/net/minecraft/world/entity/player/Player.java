// Stand-in for the game's Player: position, facing, sneaking, hands, inventory, and the overlay messages it was sent.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player {
    protected final Level level;
    public BlockPos position = new BlockPos(0, 0, 0);
    /** The horizontal direction the player looks in. */
    public Direction facing = Direction.NORTH;
    public boolean sneaking;
    public ItemStack mainHand = ItemStack.EMPTY, offhand = ItemStack.EMPTY;
    public final List<String> messages = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final UUID uuid = UUID.randomUUID();
    private final String name;

    public Player(Level level, String name) { this.level = level; this.name = name; }

    public void sendOverlayMessage(Component message) { messages.add(message.getString()); }

    public Abilities getAbilities() { return abilities; }

    public boolean isShiftKeyDown() { return sneaking; }

    public Inventory getInventory() { return inventory; }

    /**
     * Only records the stack and ignores randomly, whereas the game spawns an item entity in the
     * world, throws it randomly when asked, and returns it.
     */
    public void drop(ItemStack stack, boolean randomly) { dropped.add(stack); }

    public Level level() { return level; }

    public BlockPos blockPosition() { return position; }

    public ItemStack getMainHandItem() { return mainHand; }

    public ItemStack getOffhandItem() { return offhand; }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }
}
