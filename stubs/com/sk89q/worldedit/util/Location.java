// Stand-in for WorldEdit's Location (WorldEdit is not served here).
package com.sk89q.worldedit.util;

public record Location(com.sk89q.worldedit.extent.Extent getExtent, double getX, double getY, double getZ) {
}
