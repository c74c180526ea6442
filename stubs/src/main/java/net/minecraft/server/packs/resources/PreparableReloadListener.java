// Stand-in of Minecraft's reload listener: a prepare step, then an apply step.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Runs the prepare step now and hands back the apply step, which the game runs once every
     * listener has prepared.
     */
    Runnable reload(ResourceManager manager);
}
