package net.midemex.computers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The computer parts: CPUs, RAM, SSDs, motherboards, a power supply and a
 * network card. Each part is an item.
 */
public final class Parts {
    public enum Kind { BOARD, CPU, RAM, SSD, NET, PSU }

    /** value: BOARD = RAM slots; RAM = GB; SSD = storage capacity; otherwise a tier. */
    public record Part(String id, Kind kind, int value, String label) {}

    /**
     * Insertion order is kept, so item registration and the creative tab follow the order below.
     */
    public static final Map<String, Part> ALL = new LinkedHashMap<>();
    static {
        add("motherboard_basic",  Kind.BOARD, 2, "Basic Motherboard (2 RAM slots)");
        add("motherboard_gaming", Kind.BOARD, 4, "Gaming Motherboard (4 RAM slots)");
        add("cpu_basic", Kind.CPU, 1, "Basic CPU");
        add("cpu_fast",  Kind.CPU, 2, "Fast CPU");
        add("ram_4gb",  Kind.RAM, 4, "4 GB RAM");
        add("ram_8gb",  Kind.RAM, 8, "8 GB RAM");
        add("ram_16gb", Kind.RAM, 16, "16 GB RAM");
        // SSD value is a capacity figure, not bytes; the labels' sizes are display only.
        add("ssd_128gb", Kind.SSD, 6000, "128 GB SSD");
        add("ssd_512gb", Kind.SSD, 24000, "512 GB SSD");
        add("ssd_1tb",   Kind.SSD, 60000, "1 TB SSD");
        add("power_supply", Kind.PSU, 1, "Power Supply (needs FE)");
        add("network_card", Kind.NET, 1, "Network Card");
    }
    /**
     * A repeated id replaces the earlier part but keeps its original position in the map.
     */
    static void add(String id, Kind k, int v, String label) { ALL.put(id, new Part(id, k, v, label)); }

    private Parts() {}
}
