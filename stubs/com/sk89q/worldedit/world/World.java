// Stand-in for WorldEdit's World (WorldEdit is not served here).
package com.sk89q.worldedit.world;

public record World(String getName) implements com.sk89q.worldedit.extent.Extent {
}
