// Stand-in for the game's Identifier: a namespace and a path, shown as namespace:path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * No character check here; the game throws on invalid characters.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
}
