/*
 * Tests the furniture blocks through Host right clicks: desks and chairs, RGB lights, LED strips,
 * the light switch, and the link wire. Each test works at its own x range, so that a switch's
 * search area does not reach lights left over from other tests. The checks read block state
 * (FACING, LIT, CHANNEL, light emission), shape boxes, and the messages returned. Switches and
 * lights pair by CHANNEL, and the link wire copies a switch's channel onto lights. Lamp block
 * entities hold an energy buffer and a fed flag, and both are checked across a save and load.
 */
package net.midemex.computers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.transaction.Transaction;

class FurnitureTest {
    @BeforeAll
    static void boot() throws Exception { Host.boot(); }

    static BlockState at(BlockPos p) { return Host.level.getBlockState(p); }

    static boolean lit(BlockPos p) { return at(p).getValue(Furn.LIT); }

    /**
     * The i-th box of the block's collision shape, as six coordinates in block units.
     */
    static double[] box(BlockPos p, int i) { return at(p).getShape(Host.level, p).boxes.get(i); }

    /**
     * The finally block clears sneaking even if use throws.
     */
    static String sneak(ItemLike item, BlockPos p) {
        Host.player.sneaking = true;
        try { return Host.use(item, p); } finally { Host.player.sneaking = false; }
    }

    /**
     * Asserts the whole amount was accepted, with the capability queried with no side.
     */
    static void feed(BlockPos p, int fe) {
        try (Transaction t = Transaction.openRoot()) {
            assertEquals(fe, Host.level.getCapability(Capabilities.Energy.BLOCK, p, null).insert(fe, t));
            t.commit();
        }
    }

    @Test
    void desksAndChairsFaceThePlayerAndChairsTurnClockwise() {
        BlockPos desk = new BlockPos(0, 1, 0), chair = new BlockPos(2, 1, 0);
        Host.player.facing = Direction.EAST;
        Host.place(Furn.GAMING_DESK.get(), desk);
        Host.place(Furn.CHAIR_RED.get(), chair);
        // Both blocks face west, toward a player looking east.
        assertEquals(Direction.WEST, at(desk).getValue(HorizontalDirectionalBlock.FACING));
        assertArrayEquals(new double[]{0, 0, 13 / 16.0, 3 / 16.0, 13 / 16.0, 1}, box(desk, 1));
        assertEquals(Direction.WEST, at(chair).getValue(HorizontalDirectionalBlock.FACING));
        assertArrayEquals(new double[]{12 / 16.0, 9 / 16.0, 2 / 16.0, 14 / 16.0, 1, 14 / 16.0}, box(chair, 2));
        // An empty-hand click turns the chair clockwise: west to north.
        Host.use(null, chair);
        assertEquals(Direction.NORTH, at(chair).getValue(HorizontalDirectionalBlock.FACING));
        assertEquals(at(chair), Host.level.mirror.getBlockState(chair));
        // The backrest box turns with it: {12/16, 9/16, 2/16, …} becomes {2/16, 9/16, 12/16, …}.
        assertArrayEquals(new double[]{2 / 16.0, 9 / 16.0, 12 / 16.0, 14 / 16.0, 1, 14 / 16.0}, box(chair, 2));
    }

    @Test
    void lightsToggleStepColourAndStripsLieOnTheirFace() {
        BlockPos light = new BlockPos(100, 1, 0), wall = new BlockPos(102, 1, 0), strip = wall.relative(Direction.SOUTH);
        Host.place(Furn.RGB_LIGHT.get(), light);
        // An empty-hand click toggles the light: it emits 14 when on and 0 when off.
        Host.use(null, light);
        assertEquals(14, at(light).getLightEmission());
        Host.use(null, light);
        assertEquals(0, at(light).getLightEmission());
        // Sneaking steps the colour: first orange, then after 6 more steps rainbow, and the step
        // after that wraps back to red. Colour steps leave the light unlit.
        assertEquals("Color: orange", sneak(null, light));
        for (int i = 0; i < 6; i++) sneak(null, light);
        assertEquals("Color: rainbow", sneak(null, light));
        assertEquals("Color: red", sneak(null, light));
        assertFalse(lit(light));
        Host.place(Furn.DESK.get(), wall);
        // The strip is used on the desk's south face, so it sits at wall.south and faces south.
        Host.use(Furn.LED_STRIP.get(), wall, Direction.SOUTH);
        assertEquals(Direction.SOUTH, at(strip).getValue(BlockStateProperties.FACING));
        assertEquals(0.09375, box(strip, 0)[5]);
        Host.use(null, strip);
        // A lit strip emits 10, less than the RGB light.
        assertEquals(10, at(strip).getLightEmission());
    }

    @Test
    void switchOnAWallFacesOutAndFlipsItsLights() {
        BlockPos wall = new BlockPos(200, 1, 0), sw = wall.east(1), l1 = wall.south(3), l2 = wall.west(3);
        Host.place(Furn.DESK.get(), wall);
        // The switch goes on the desk's east face and faces out to the east.
        Host.use(Furn.SWITCH.get(), wall, Direction.EAST);
        assertEquals(Direction.EAST, at(sw).getValue(HorizontalDirectionalBlock.FACING));
        assertEquals(2 / 16.0, box(sw, 0)[3]);
        Host.place(Furn.RGB_LIGHT.get(), l1);
        Host.place(Furn.LED_STRIP.get(), l2);
        // Both lights are 3 blocks away on the default channel 0, so the switch reports 2 and
        // lights both.
        assertEquals("On - 2 light(s) on channel 0", Host.use(null, sw));
        assertTrue(lit(l1) && lit(l2) && at(sw).getValue(Furn.LightSwitch.ON));
        assertEquals("Off - 2 light(s) on channel 0", Host.use(null, sw));
        assertFalse(lit(l1) || lit(l2));
    }

    @Test
    void linkWireCopiesPastesAndStepsChannels() {
        BlockPos sw = new BlockPos(300, 1, 0), light = sw.east(2);
        Host.place(Furn.SWITCH.get(), sw);
        Host.place(Furn.RGB_LIGHT.get(), light);
        Item wire = Furn.LINK_WIRE.get();
        // Using the wire on a light before it has copied from a switch is refused.
        assertEquals("Right click a switch first", Host.use(wire, light));
        // Sneaking with the wire steps the switch's channel; 15 steps reach 15 and the 16th wraps
        // to 0, so channels run 0 to 15.
        for (int i = 0; i < 15; i++) sneak(wire, sw);
        assertEquals(15, at(sw).getValue(Furn.CHANNEL));
        assertEquals("Channel 0", sneak(wire, sw));
        assertEquals("Channel 1", sneak(wire, sw));
        assertEquals("Copied channel 1. Right click lights to link them.", Host.use(wire, sw));
        // A plain click copies from the switch and then pastes onto the light; linking does not
        // light the light.
        assertEquals("Linked to channel 1", Host.use(wire, light));
        assertEquals(1, at(light).getValue(Furn.CHANNEL));
        assertFalse(lit(light));
        // Sneaking the wire on a light steps its own channel: 1 becomes 2.
        assertEquals("Channel 2", sneak(wire, light));
        // The light has left channel 1, so the switch now finds none there.
        assertEquals("On - 0 light(s) on channel 1", Host.use(null, sw));
    }

    @Test
    void lightsBurnFreeUntilFedThenPayAndKeepPowerThroughASave() {
        BlockPos light = new BlockPos(400, 1, 0), strip = light.east(2);
        Host.place(Furn.RGB_LIGHT.get(), light);
        Host.place(Furn.LED_STRIP.get(), strip);
        Host.use(null, light);
        Host.use(null, strip);
        // 60 ticks with no energy ever fed, and both lights stay lit.
        Host.ticks(60);
        assertTrue(lit(light) && lit(strip));
        feed(light, 25);
        feed(strip, 5);
        // After 20 ticks, the light has spent 10 of its 25 FE and the strip 4 of its 5.
        Host.ticks(20);
        Furn.LampBE be = (Furn.LampBE) Host.level.getBlockEntity(light);
        assertEquals(15, be.buf.stored());
        assertEquals(1, ((Furn.LampBE) Host.level.getBlockEntity(strip)).buf.stored());
        CompoundTag tag = be.saveWithFullMetadata(Host.level.registryAccess());
        Furn.LampBE copy = new Furn.LampBE(light, at(light));
        // The buffer level and the fed flag both survive a save and load into a fresh entity.
        copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, Host.level.registryAccess(), tag));
        assertEquals(15, copy.buf.stored());
        assertTrue(copy.fed);
        Host.ticks(20);
        assertEquals(5, be.buf.stored());
        assertTrue(lit(light));
        assertFalse(lit(strip));
        Host.ticks(20);
        assertFalse(lit(light));
    }

    @Test
    void switchReachesOnlyLightsOnItsChannelWithin12Blocks() {
        BlockPos sw = new BlockPos(600, 20, 0);
        // near is 12 off on every axis; far and high are 13 off; other is close but stays on
        // channel 0.
        BlockPos near = sw.offset(12, 12, -12), far = sw.east(13), other = sw.south(2), high = sw.above(13);
        Host.place(Furn.SWITCH.get(), sw);
        for (BlockPos p : new BlockPos[]{near, far, other, high}) Host.place(Furn.RGB_LIGHT.get(), p);
        Item wire = Furn.LINK_WIRE.get();
        // One sneak with the wire moves each of these to channel 1; other is skipped.
        for (BlockPos p : new BlockPos[]{sw, near, far, high}) sneak(wire, p);
        Host.use(null, near);
        // Only near is counted, so the reach is 12 blocks on each axis and lights must share the
        // switch's channel.
        assertEquals("On - 1 light(s) on channel 1", Host.use(null, sw));
        assertTrue(lit(near));
        assertFalse(lit(far) || lit(other) || lit(high));
    }
}
