// Stand-in of Minecraft's item: the item tags it is in are bound by the game on reload.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Item {
    public final Set<ResourceLocation> tags = new HashSet<>();
}
