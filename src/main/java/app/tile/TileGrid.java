/*
 * Gives a tile grid value equality: two grids are equal when their three origin coordinates, both
 * three-dimensional short layer stacks, the two-dimensional table and the index vector all match,
 * and the hash code mixes those same fields. Every field is public and non-final, so a grid's hash
 * changes whenever any field or array element is changed.
 */
package app.tile;

import java.util.Arrays;

public final class TileGrid {
    @Override
    public final boolean equals(Object other) {
        if (other == null || !(other instanceof TileGrid)) {
            return false;
        }
        TileGrid o = (TileGrid) other;
        if (this.originX != o.originX || this.originY != o.originY || this.originZ != o.originZ) {
            return false;
        }

        // Layer stacks match only when they have the same depth and every layer matches
        short[][][] mineA = this.layersA;
        short[][][] theirsA = o.layersA;
        boolean layersAEqual = false;
        if (mineA.length == theirsA.length) {
            layersAEqual = true;
            // The &= keeps comparing the remaining layers even after a mismatch; only the final
            // flag decides the result.
            for (int layer = mineA.length - 1; layer >= 0; layer--) {
                layersAEqual &= Arrays.deepEquals(mineA[layer], theirsA[layer]);
            }
        }
        if (!layersAEqual) {
            return false;
        }

        short[][][] mineB = this.layersB;
        short[][][] theirsB = o.layersB;
        boolean layersBEqual = false;
        if (mineB.length == theirsB.length) {
            layersBEqual = true;
            for (int layer = mineB.length - 1; layer >= 0; layer--) {
                layersBEqual &= Arrays.deepEquals(mineB[layer], theirsB[layer]);
            }
        }
        if (!layersBEqual) {
            return false;
        }

        return Arrays.deepEquals(this.table, o.table) && Arrays.equals(this.index, o.index);
    }

    public int originX;
    public int originY;
    public int originZ;
    public short[][][] layersA;
    public short[][][] layersB;
    public short[][] table;
    public short[] index;

    @Override
    public final int hashCode() {
        // Origin (1, 2, 3) gives ((1*37+2)*37+3)*37 = 53502; int arithmetic wraps silently on
        // overflow.
        int originHash = ((originX * 37 + originY) * 37 + originZ) * 37;

        int layersAHash = 0;
        for (int layer = 0; layer != layersA.length; layer++) {
            // Each layer multiplies the running value by 257 before adding its own hash, so a
            // stack with layer hashes h0 and h1 gives h0*257 + h1 and layer order matters.
            layersAHash = (layersAHash * 257) + Arrays.deepHashCode(layersA[layer]);
        }
        int combined = (layersAHash + originHash) * 37;

        int layersBHash = 0;
        for (int layer = 0; layer != layersB.length; layer++) {
            layersBHash = (layersBHash * 257) + Arrays.deepHashCode(layersB[layer]);
        }
        return Arrays.hashCode(index) + ((Arrays.deepHashCode(table) + ((layersBHash + combined) * 37)) * 37);
    }
}
