/*
 * Every block, item, block entity type, data component and the creative tab are declared through
 * deferred registers, which MidemexComputers attaches to the mod event bus. Field order matters,
 * because static initialisation runs top to bottom. DRIVE_FILES and CASE exist before FLASH_DRIVE
 * and CASE_BE use them. The static block fills the peripheral, block-item and part-item maps
 * before the tab lists them. Part items come from Parts.ALL, so each entry added there also gets
 * an item.
 */
package net.midemex.computers;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All registrations: blocks, items, the block entity, data components and the creative tab. */
public final class Reg {
    public static final String ID = "dreamcraftcomputers";

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    public static final DeferredRegister<BlockEntityType<?>> BE =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    /** Component types. drive_files stores a file map on an item. */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, ID);

    /**
     * Saved with a string-to-string map codec and sent to clients as a HashMap of UTF-8 key/value
     * pairs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Map<String, String>>> DRIVE_FILES =
            COMPONENTS.registerComponentType("drive_files", b -> b
                    .persistent(Codec.unboundedMap(Codec.STRING, Codec.STRING))
                    .networkSynchronized(ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8)));

    public static final DeferredBlock<ComputerCaseBlock> CASE = BLOCKS.registerBlock("computer_case", ComputerCaseBlock::new,
            () -> BlockBehaviour.Properties.of().strength(2.0f).noOcclusion());

    public static final Map<String, DeferredBlock<PeripheralBlock>> PERIPHERALS = new LinkedHashMap<>();
    /**
     * Insertion-ordered, because the creative tab lists block items in this order.
     */
    public static final Map<String, DeferredItem<BlockItem>> BLOCK_ITEMS = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<Item>> PART_ITEMS = new LinkedHashMap<>();

    public static final DeferredItem<Item> OS_INSTALLER =
            ITEMS.registerSimpleItem("dream_os_installer");

    /** Flash Drive: a single-stack item carrying a file map. */
    public static final DeferredItem<Item> FLASH_DRIVE =
            ITEMS.registerItem("flash_drive", Item::new,
                    () -> new Item.Properties().stacksTo(1)
                            .component(DRIVE_FILES.get(), Map.of()));

    /**
     * The case block entity type is bound only to the CASE block, and CaseBlockEntity::new is its
     * factory.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CaseBlockEntity>> CASE_BE =
            BE.register("computer_case", () -> new BlockEntityType<>(CaseBlockEntity::new, CASE.get()));

    static {
        // Added first so the computer case comes ahead of the peripherals in the tab.
        BLOCK_ITEMS.put("computer_case", ITEMS.registerSimpleBlockItem("computer_case", CASE));
        // Each row is a registry id and the style string handed to PeripheralBlock.
        String[][] per = {
                {"monitor_crt", "crt"}, {"monitor_flat", "flat"}, {"monitor_wide", "wide"},
                {"keyboard_basic", "basic"}, {"keyboard_rgb", "rgb"}, {"router", "router"}
        };
        for (String[] p : per) {
            // Ids starting with "monitor" get the monitor flag and the monitor hitbox.
            boolean mon = p[0].startsWith("monitor");
            // Only the "router" id gets router=true, which is what Lan.routersNear checks for.
            boolean router = p[0].equals("router");
            // The lambda captures mon, router and p[1] for this row, and the block itself is built
            // later when the register fires.
            DeferredBlock<PeripheralBlock> b = BLOCKS.registerBlock(p[0],
                    props -> new PeripheralBlock(props, mon, p[1], router),
                    () -> BlockBehaviour.Properties.of().strength(1.0f).noOcclusion());
            PERIPHERALS.put(p[0], b);
            BLOCK_ITEMS.put(p[0], ITEMS.registerSimpleBlockItem(p[0], b));
        }
        // Adds one plain item per part, in Parts.ALL order, since that map is a LinkedHashMap.
        for (String id : Parts.ALL.keySet()) PART_ITEMS.put(id, ITEMS.registerSimpleItem(id));
    }

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dreamcraftcomputers"))
                    .icon(() -> CASE.get().asItem().getDefaultInstance())
                    .displayItems((params, out) -> {
                        // Tab order is the case and peripherals, then the parts, the OS installer,
                        // the flash drive and finally the Furn items.
                        for (var i : BLOCK_ITEMS.values()) out.accept(i.get());
                        for (var i : PART_ITEMS.values()) out.accept(i.get());
                        out.accept(OS_INSTALLER.get());
                        out.accept(FLASH_DRIVE.get());
                        for (var i : Furn.ALL) out.accept(i.get());
                    })
                    .build());

    private Reg() {}
}
