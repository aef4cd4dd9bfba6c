// Stand-in for the game's VoxelShape: a union of boxes {minX, minY, minZ, maxX, maxY, maxZ} in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class VoxelShape {
    public final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) { this.boxes = boxes; }
}
