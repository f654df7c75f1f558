// Stand-in for WorldEdit's Extent (WorldEdit is not served here).
package com.sk89q.worldedit.extent;

public interface Extent {
}
