// Stand-in of Minecraft's constant number provider.
package net.minecraft.world.level.storage.loot.providers.number;

/**
 * Offers no getFloat, unlike Minecraft.
 */
public record ConstantValue(float value) implements NumberProvider {
    public static ConstantValue m_165692_(float value) {
        return new ConstantValue(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
