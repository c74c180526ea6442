package com.briletra.potioneffectsmodify.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

/**
 * Loads per-item effect rules from JSON files in the potion_effects data folder. Each file maps
 * item ids to objects with optional passive_effects, on_hit_effects and on_hurt_effects arrays.
 */
public class PotionEffectDataManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Points at the last manager built; getInstance returns null until one exists.
     */
    private static PotionEffectDataManager INSTANCE;

    private final Map<Item, ItemEffects> effectsMap = new HashMap<>();

    public static PotionEffectDataManager getInstance() {
        return INSTANCE;
    }

    public PotionEffectDataManager() {
        super(GSON, "potion_effects");
        INSTANCE = this;
    }

    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller filler) {
        // Cleared first so rules from removed or edited files don't outlive a reload.
        effectsMap.clear();

        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            // Each file's root and each item value must be JSON objects, or the cast throws and
            // the reload fails.
            JsonObject root = entry.getValue().getAsJsonObject();
            for (Map.Entry<String, JsonElement> itemEntry : root.entrySet()) {
                String itemId = itemEntry.getKey();
                net.minecraft.world.item.Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId));
                // Item ids whose lookup returns null are skipped.
                if (item == null) continue;

                ItemEffects effects = new ItemEffects();
                JsonObject obj = itemEntry.getValue().getAsJsonObject();

                if (obj.has("passive_effects")) {
                    for (JsonElement el : obj.getAsJsonArray("passive_effects")) {
                        JsonObject e = el.getAsJsonObject();
                        // "effect" is the only required field; entries whose effect lookup returns
                        // null are skipped.
                        MobEffect eff = lookupEffect(e.get("effect").getAsString());
                        if (eff == null) continue;
                        // Defaults: amplifier 0 and duration 40 ticks, which is 2 seconds at 20
                        // ticks per second.
                        int amp = e.has("amplifier") ? e.get("amplifier").getAsInt() : 0;
                        int duration = e.has("duration") ? e.get("duration").getAsInt() : 40;
                        // Permanent defaults to false; slot defaults to "any", which matches every
                        // slot.
                        boolean permanent = e.has("permanent") && e.get("permanent").getAsBoolean();
                        String slot = e.has("slot") ? e.get("slot").getAsString() : "any";
                        effects.passiveEffects.add(new PassiveEffect(eff, amp, duration, permanent, slot));
                    }
                }

                if (obj.has("on_hit_effects")) {
                    for (JsonElement el : obj.getAsJsonArray("on_hit_effects")) {
                        JsonObject e = el.getAsJsonObject();
                        MobEffect eff = lookupEffect(e.get("effect").getAsString());
                        if (eff == null) continue;
                        int amp = e.has("amplifier") ? e.get("amplifier").getAsInt() : 0;
                        int duration = e.has("duration") ? e.get("duration").getAsInt() : 40;
                        // Chance defaults to 1.0, so the effect is applied on every hit.
                        double chance = e.has("chance") ? e.get("chance").getAsDouble() : 1.0;
                        String slot = e.has("slot") ? e.get("slot").getAsString() : "any";
                        effects.onHitEffects.add(new OnHitEffect(eff, amp, duration, chance, slot));
                    }
                }

                if (obj.has("on_hurt_effects")) {
                    for (JsonElement el : obj.getAsJsonArray("on_hurt_effects")) {
                        JsonObject e = el.getAsJsonObject();
                        MobEffect eff = lookupEffect(e.get("effect").getAsString());
                        if (eff == null) continue;
                        int amp = e.has("amplifier") ? e.get("amplifier").getAsInt() : 0;
                        int duration = e.has("duration") ? e.get("duration").getAsInt() : 40;
                        double chance = e.has("chance") ? e.get("chance").getAsDouble() : 1.0;
                        String slot = e.has("slot") ? e.get("slot").getAsString() : "any";
                        // On-hurt rules reuse the OnHitEffect type and have the same fields and
                        // defaults.
                        effects.onHurtEffects.add(new OnHitEffect(eff, amp, duration, chance, slot));
                    }
                }

                // If another file names the same item, this entry replaces the earlier one instead
                // of merging with it.
                effectsMap.put(item, effects);
            }
        }
    }

    /**
     * Never returns null; items with no rule get the shared EMPTY value.
     */
    public ItemEffects getEffects(Item item) {
        return effectsMap.getOrDefault(item, ItemEffects.EMPTY);
    }

    private net.minecraft.world.effect.MobEffect lookupEffect(String id) {
        return BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id));
    }

    // Reload entry point called by the game; delegates to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller filler) {
        apply(objects, manager, filler);
    }

    public static class ItemEffects {
        /**
         * Shared by every item with no rule, so its lists must never be modified.
         */
        public static final ItemEffects EMPTY = new ItemEffects();

        public final List<PassiveEffect> passiveEffects = new ArrayList<>();
        public final List<OnHitEffect> onHitEffects = new ArrayList<>();
        public final List<OnHitEffect> onHurtEffects = new ArrayList<>();
    }

    /**
     * Slot is matched ignoring case against "mainhand", "offhand", an armour slot name, or a
     * Curios slot id with or without a "curios:" prefix.
     */
    public static class PassiveEffect {
        public final net.minecraft.world.effect.MobEffect effect;
        public final int amplifier;
        public final int duration;
        public final boolean permanent;
        public final String slot;

        public PassiveEffect(net.minecraft.world.effect.MobEffect effect, int amplifier, int duration, boolean permanent, String slot) {
            this.effect = effect;
            this.amplifier = amplifier;
            this.duration = duration;
            this.permanent = permanent;
            this.slot = slot;
        }
    }

    /**
     * Chance is compared with a random number in [0, 1); for example, 0.25 fires about once in
     * four events.
     */
    public static class OnHitEffect {
        public final net.minecraft.world.effect.MobEffect effect;
        public final int amplifier;
        public final int duration;
        public final double chance;
        public final String slot;

        public OnHitEffect(net.minecraft.world.effect.MobEffect effect, int amplifier, int duration, double chance, String slot) {
            this.effect = effect;
            this.amplifier = amplifier;
            this.duration = duration;
            this.chance = chance;
            this.slot = slot;
        }
    }
}
