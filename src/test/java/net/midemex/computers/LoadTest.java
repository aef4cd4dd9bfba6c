/*
 * Checks that the mod boots with all registrations in place. It checks the creative tab's items
 * and their order, both block entity types, that the energy capability returns each entity's own
 * buffer, and that a rename goes from the client to the server and back to the client mirror.
 */
package net.midemex.computers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

class LoadTest {
    /**
     * Looks an item up in the item registry under the mod's Reg.ID namespace.
     */
    static Item item(String id) { return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(Reg.ID, id)); }

    @Test
    void modLoadsWithEverythingRegistered() throws Exception {
        Host.boot();
        List<String> blocks = new ArrayList<>(List.of("computer_case", "monitor_crt", "monitor_flat", "monitor_wide",
                "keyboard_basic", "keyboard_rgb", "router"));
        List<String> furniture = List.of("desk", "gaming_desk", "gaming_chair_black", "gaming_chair_red", "gaming_chair_blue",
                "rgb_light", "led_strip", "light_switch");
        List<Item> expected = new ArrayList<>();
        for (String id : blocks) expected.add(item(id));
        for (String id : Parts.ALL.keySet()) expected.add(item(id));
        expected.add(item("dream_os_installer"));
        expected.add(item("flash_drive"));
        for (String id : furniture) expected.add(item(id));
        expected.add(item("link_wire"));
        // Expected tab order: blocks, then the 12 parts in Parts.ALL order, the installer, the
        // drive, furniture, and the link wire.
        assertEquals(12, Parts.ALL.size());
        assertFalse(expected.contains(null), "every item is registered");
        assertEquals(expected, Reg.TAB.get().getDisplayItems());
        assertSame(item("computer_case"), Reg.TAB.get().getIconItem().getItem());
        // A new flash drive defaults to an empty file map.
        assertEquals(Map.of(), new ItemStack(Reg.FLASH_DRIVE.get()).get(Reg.DRIVE_FILES.get()));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(Reg.CASE_BE.get()));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(Furn.LAMP_BE.get()));

        BlockPos c = new BlockPos(0, 64, 0), l = new BlockPos(3, 64, 0);
        Host.level.setBlock(c, Reg.CASE.get().defaultBlockState(), 3);
        Host.level.setBlock(l, Furn.RGB_LIGHT.get().defaultBlockState(), 3);
        // The capability is the entity's own buffer object, not a copy.
        assertSame(((CaseBlockEntity) Host.level.getBlockEntity(c)).power, Host.level.getCapability(Capabilities.Energy.BLOCK, c, null));
        assertSame(((Furn.LampBE) Host.level.getBlockEntity(l)).buf, Host.level.getCapability(Capabilities.Energy.BLOCK, l, null));
        // With no block above the case, the capability lookup gives null.
        assertNull(Host.level.getCapability(Capabilities.Energy.BLOCK, c.above(), null));

        // Both payload types are registered: a rename goes to the server and its reply comes back.
        Host.player.position = c;
        CaseBlockEntity be = (CaseBlockEntity) Host.level.getBlockEntity(c);
        // Parts and the OS are set directly and pushed with sync, bypassing the install rules.
        for (String p : List.of("motherboard_basic", "cpu_basic", "ram_4gb", "ssd_128gb")) be.parts.add(p);
        be.osInstalled = true;
        be.sync();
        net.minecraft.client.Minecraft.getInstance().player.messages.clear();
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new ComputerOp(c, ComputerOp.RENAME, "Lab", ""));
        // The name changed on the server and reached the client mirror, so payloads work in both
        // directions.
        assertEquals("Lab", be.pcName);
        assertEquals("Lab", ((CaseBlockEntity) Host.level.mirror.getBlockEntity(c)).pcName);
    }
}
