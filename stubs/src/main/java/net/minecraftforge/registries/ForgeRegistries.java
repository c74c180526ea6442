// Stand-in of Forge's registries: every vanilla mob effect, and the vanilla items a test needs.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>(Items.AIR);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new IForgeRegistry<>(null);

    static {
        ITEMS.register("air", Items.AIR);
        // Only these items are registered, unlike Forge's full item registry; any other id gives
        // air.
        for (String material : new String[] {"leather", "chainmail", "iron", "golden", "diamond", "netherite"}) {
            for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
                ITEMS.register(material + "_" + piece, new Item());
            }
        }
        for (String path : new String[] {"turtle_helmet", "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword",
                "shield", "bow", "stick", "diamond", "gold_ingot", "emerald", "apple", "totem_of_undying"}) {
            ITEMS.register(path, new Item());
        }
        for (String path : new String[] {"speed", "haste", "strength", "instant_health", "jump_boost", "regeneration", "resistance", "fire_resistance",
                "water_breathing", "invisibility", "night_vision", "health_boost", "absorption", "saturation", "luck", "slow_falling", "conduit_power",
                "dolphins_grace", "hero_of_the_village"}) {
            MOB_EFFECTS.register(path, new MobEffect(new ResourceLocation("minecraft", path), true));
        }
        for (String path : new String[] {"slowness", "mining_fatigue", "instant_damage", "nausea", "blindness", "hunger", "weakness", "poison", "wither",
                "glowing", "levitation", "unluck", "bad_omen", "darkness"}) {
            MOB_EFFECTS.register(path, new MobEffect(new ResourceLocation("minecraft", path), false));
        }
    }
}
