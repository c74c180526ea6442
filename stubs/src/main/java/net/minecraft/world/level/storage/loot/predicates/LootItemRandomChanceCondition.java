// Stand-in of Minecraft's random_chance loot condition.
package net.minecraft.world.level.storage.loot.predicates;

/**
 * Here the condition only prints; nothing rolls it.
 */
public record LootItemRandomChanceCondition(float probability) implements LootItemCondition {
    public static LootItemCondition.Builder m_81927_(float probability) {
        return () -> new LootItemRandomChanceCondition(probability);
    }

    @Override
    public String toString() {
        return "random_chance " + probability;
    }
}
