// Stand-in of Minecraft's resource manager: one data pack folder on disk.
package net.minecraft.server.packs.resources;

import java.nio.file.Path;

public interface ResourceManager {
    /**
     * The folder that holds the pack's "data" folder.
     */
    Path packRoot();
}
