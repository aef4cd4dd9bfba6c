package net.midemex.computers;

/**
 * The plain-text .dcprint voxel-print format: a size³ grid of palette-indexed
 * colours (or transparent).
 *
 * <pre>
 * dcprint 1
 * name Stone Brick
 * author Builder
 * size 16
 * palette 475A6B,ADC3D6
 * voxels 0102...      // size^3 digits, '0' = none, '1'..'g' = palette entry
 * </pre>
 */
public final class Dcprint {

    /** Default palette. */
    public static final String PALETTE = "FFFFFF,E03030,F0A020,F0E030,40C040,30C0C0,3060E0,A040E0,303030";

    /**
     * True if {@code text} parses as a well-formed dcprint (right version, sane
     * size + palette, voxel blob is exactly size³ radix-17 digits each ≤ palette).
     */
    public static boolean valid(String text) {
        try {
            String[] lines = text.split("\n");
            // Fewer than six lines cannot hold the header, name, author, size, palette and voxels
            // lines, so the blob check below never sees a truncated file.
            if (lines.length < 6 || !lines[0].equals("dcprint 1")) return false;
            int size = 0, paletteLen = 0;
            String voxels = null;
            for (String line : lines) {
                if (line.startsWith("size ")) {
                    // A later "size" line overrides an earlier one; a non-numeric value throws and
                    // is caught as invalid.
                    size = Integer.parseInt(line.substring(5).trim());
                } else if (line.startsWith("palette ")) {
                    String[] p = line.substring(8).trim().split(",");
                    paletteLen = p.length;
                } else if (line.startsWith("voxels ")) {
                    voxels = line.substring(7);
                }
            }
            // Only 8 and 16 are accepted, so the voxel blob is 512 or 4096 characters long.
            if ((size != 8 && size != 16) || paletteLen < 1 || paletteLen > 16) return false;
            if (voxels == null || voxels.length() != size * size * size) return false;
            for (char c : voxels.toCharArray()) {
                // Radix 17 maps '0'..'9' to 0..9 and 'a'..'g' to 10..16, so a 16-colour palette
                // uses every digit up to 'g'.
                int idx = Character.digit(c, 17);
                // Index 0 is transparent and 1..paletteLen pick a colour, so idx may equal
                // paletteLen but not exceed it.
                if (idx < 0 || idx > paletteLen) return false;
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Serialise a print into the plain-text dcprint format.
     *
     * <p>{@code voxels} is a {@code size*size*size} char array — each char a
     * palette-index digit or {@code '0'} for transparent.
     */
    public static String write(String name, String author, int size, String palette, char[] voxels) {
        // No escaping is done; a newline inside name or author would split the header into extra
        // lines.
        return "dcprint 1\nname " + name + "\nauthor " + author + "\nsize " + size + "\n"
                + "palette " + palette + "\nvoxels " + new String(voxels);
    }

    private Dcprint() {}
}
