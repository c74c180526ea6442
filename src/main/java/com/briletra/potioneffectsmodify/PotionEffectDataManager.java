/*
 * Loads item-to-effect rules from the JSON files that the resource-reload system gathers under the
 * potion_effects folder. On each reload, apply empties three maps (passive, on-hit and on-hurt)
 * and refills them. Each file's root object maps item ids to objects that may hold the arrays
 * passive_effects, on_hit_effects and on_hurt_effects. Each array element becomes one
 * PotionEffectEntry, with defaults filled in for missing fields. The getters then serve lookups by
 * Item until the next reload, through the single instance that getInstance exposes.
 */
package com.briletra.potioneffectsmodify;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class PotionEffectDataManager extends SimpleJsonResourceReloadListener {
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Each constructor call overwrites this, so getInstance returns whichever instance was built
     * last.
     */
    private static PotionEffectDataManager instance;
    
    // Separate maps for each effect type
    private final Map<Item, List<PotionEffectEntry>> passiveEffects = new HashMap<>();
    /**
     * All three maps are keyed by Item, and each list keeps entries in the order the files were
     * read.
     */
    private final Map<Item, List<PotionEffectEntry>> onHitEffects = new HashMap<>();
    private final Map<Item, List<PotionEffectEntry>> onHurtEffects = new HashMap<>();
    
    public PotionEffectDataManager() {
        super(GSON, "potion_effects");
        instance = this;
    }
    
    /**
     * Builds an instance only if none exists yet; its maps stay empty until apply runs on it.
     */
    public static PotionEffectDataManager getInstance() {
        if (instance == null) {
            instance = new PotionEffectDataManager();
        }
        return instance;
    }
    
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> data, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first makes a reload replace the old data, so entries removed from datapacks
        // disappear.
        passiveEffects.clear();
        onHitEffects.clear();
        onHurtEffects.clear();
        
        PotionEffectsModify.LOGGER.info("Loading potion effects from {} datapack files", data.size());
        
        // Each file has its own try. A malformed file is logged and the rest of it is skipped, but
        // entries it already added before the failure remain.
        data.forEach((resourceLocation, jsonElement) -> {
            try {
                PotionEffectsModify.LOGGER.debug("Processing file: {}", resourceLocation);
                
                JsonObject root = jsonElement.getAsJsonObject();
                root.entrySet().forEach(entry -> {
                    String itemId = entry.getKey();
                    JsonObject itemData = entry.getValue().getAsJsonObject();
                    
                    // An id that cannot be parsed throws here, which ends processing of the rest
                    // of that file through the outer catch.
                    ResourceLocation itemLoc = ResourceLocation.parse(itemId);
                    // The containsKey check turns an unregistered id into null, so it is skipped
                    // instead of mapped to whatever getValue gives for a missing key.
                    Item item = ForgeRegistries.ITEMS.containsKey(itemLoc) ? ForgeRegistries.ITEMS.getValue(itemLoc) : null;
                    
                    if (item == null) {
                        PotionEffectsModify.LOGGER.warn("Unknown item: {} in file: {}", itemId, resourceLocation);
                        // Returning from the lambda skips only this item, not the file.
                        return;
                    }
                    
                    processItemEffects(item, itemData);
                    PotionEffectsModify.LOGGER.debug("Processed effects for item: {}", itemId);
                });
            } catch (Exception e) {
                PotionEffectsModify.LOGGER.error("Error processing potion effects data from {}: {}", resourceLocation, e.getMessage());
            }
        });
        
        // These numbers count items that have at least one entry of each kind, not entries: one
        // item with three passive effects counts as 1.
        PotionEffectsModify.LOGGER.info("Loaded {} passive, {} onHit, {} onHurt effect entries", 
            passiveEffects.size(), onHitEffects.size(), onHurtEffects.size());
    }
    
    /**
     * Entries accumulate. If two files each give minecraft:diamond one passive effect, its passive
     * list ends up with 2 entries.
     */
    private void processItemEffects(Item item, JsonObject itemData) {
        // Process passive effects
        if (itemData.has("passive_effects")) {
            itemData.getAsJsonArray("passive_effects").forEach(effectElement -> {
                PotionEffectEntry entry = parseEffectEntry(effectElement.getAsJsonObject(), "passive");
                if (entry != null) {
                    passiveEffects.computeIfAbsent(item, k -> new ArrayList<>()).add(entry);
                }
            });
        }
        
        // Process on-hit effects
        if (itemData.has("on_hit_effects")) {
            itemData.getAsJsonArray("on_hit_effects").forEach(effectElement -> {
                PotionEffectEntry entry = parseEffectEntry(effectElement.getAsJsonObject(), "onHit");
                if (entry != null) {
                    onHitEffects.computeIfAbsent(item, k -> new ArrayList<>()).add(entry);
                }
            });
        }
        
        // Process on-hurt effects
        if (itemData.has("on_hurt_effects")) {
            itemData.getAsJsonArray("on_hurt_effects").forEach(effectElement -> {
                PotionEffectEntry entry = parseEffectEntry(effectElement.getAsJsonObject(), "onHurt");
                if (entry != null) {
                    onHurtEffects.computeIfAbsent(item, k -> new ArrayList<>()).add(entry);
                }
            });
        }
    }
    
    /**
     * Defaults: amplifier 0, duration 200, chance 1.0, permanent false, slot "any", is_curio
     * false. So {"effect":"minecraft:speed"} gives amplifier 0 for 200 duration at chance 1.0. A
     * missing effect key or a mistyped field throws, is caught and gives null, which drops just
     * that entry.
     */
    private PotionEffectEntry parseEffectEntry(JsonObject effectObj, String triggerType) {
        try {
            String effectId = effectObj.get("effect").getAsString();
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse(effectId));
            
            // A null effect is logged and the entry is dropped, while the item's other entries are
            // still kept.
            if (effect == null) {
                PotionEffectsModify.LOGGER.warn("Unknown effect: {}", effectId);
                return null;
            }
            
            int amplifier = effectObj.has("amplifier") ? effectObj.get("amplifier").getAsInt() : 0;
            int duration = effectObj.has("duration") ? effectObj.get("duration").getAsInt() : 200;
            float chance = effectObj.has("chance") ? effectObj.get("chance").getAsFloat() : 1.0f;
            // True only when the key is present and its value is true.
            boolean permanent = effectObj.has("permanent") && effectObj.get("permanent").getAsBoolean();
            
            // Parse slot information for curio support
            String slot = effectObj.has("slot") ? effectObj.get("slot").getAsString() : "any";
            boolean isCurio = effectObj.has("is_curio") && effectObj.get("is_curio").getAsBoolean();
            
            return new PotionEffectEntry(effect, amplifier, duration, chance, permanent, triggerType, slot, isCurio);
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error parsing effect entry: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * Returns the stored list itself, or an immutable empty list for items with no passive
     * entries.
     */
    public List<PotionEffectEntry> getPassiveEffects(Item item) {
        return passiveEffects.getOrDefault(item, Collections.emptyList());
    }
    
    public List<PotionEffectEntry> getOnHitEffects(Item item) {
        return onHitEffects.getOrDefault(item, Collections.emptyList());
    }
    
    public List<PotionEffectEntry> getOnHurtEffects(Item item) {
        return onHurtEffects.getOrDefault(item, Collections.emptyList());
    }
    
    /**
     * A new list on each call, in the fixed order passive, on-hit, on-hurt. Use triggerType to
     * tell the entries apart.
     */
    public List<PotionEffectEntry> getAllEffects(Item item) {
        List<PotionEffectEntry> allEffects = new ArrayList<>();
        allEffects.addAll(getPassiveEffects(item));
        allEffects.addAll(getOnHitEffects(item));
        allEffects.addAll(getOnHurtEffects(item));
        return allEffects;
    }
    
    // Inner class with slot support
    public static class PotionEffectEntry {
        public final MobEffect effect;
        public final int amplifier;
        public final int duration;
        public final float chance;
        public final boolean permanent;
        public final String triggerType;
        public final String slot;        // Which slot the effect applies to
        public final boolean isCurio;    // Whether this is a Curios item
        
        /**
         * Values are stored exactly as parsed, with no range check, so a chance above 1 or a
         * negative duration stays as written.
         */
        public PotionEffectEntry(MobEffect effect, int amplifier, int duration, float chance, 
                               boolean permanent, String triggerType, String slot, boolean isCurio) {
            this.effect = effect;
            this.amplifier = amplifier;
            this.duration = duration;
            this.chance = chance;
            this.permanent = permanent;
            this.triggerType = triggerType;
            this.slot = slot;
            this.isCurio = isCurio;
        }
    }
}
