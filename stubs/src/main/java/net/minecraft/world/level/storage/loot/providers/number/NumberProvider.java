// Stand-in of Minecraft's number provider.
package net.minecraft.world.level.storage.loot.providers.number;

public interface NumberProvider {
}
