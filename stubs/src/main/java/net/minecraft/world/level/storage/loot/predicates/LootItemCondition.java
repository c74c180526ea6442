// Stand-in of Minecraft's loot condition.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
    interface Builder {
        LootItemCondition build();
    }
}
