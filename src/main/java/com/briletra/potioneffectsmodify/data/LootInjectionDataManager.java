/*
 * Reads JSON files from data packs under "loot_table_injections", each holding an "inject" array,
 * and turns every valid entry into a LootInjection filed under each loot table id it targets. When
 * a loot table is built, injectInto appends one new pool per matching injection, holding a loot
 * table reference and/or inline items. The parsed result is kept in two read-only maps: one filled
 * by m_5944_ and served while a flag is set, and one swapped in by apply, which clears the flag.
 * The constructor also records the instance in a static field.
 */
package com.briletra.potioneffectsmodify.data;

import com.briletra.potioneffectsmodify.PotionEffectsModify;
import com.briletra.potioneffectsmodify.util.JsonTagUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.entries.LootTableReference;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.functions.SetNameFunction;
import net.minecraft.world.level.storage.loot.functions.SetNbtFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.registries.ForgeRegistries;

@ParametersAreNonnullByDefault
public class LootInjectionDataManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String INJECT_KEY = "inject";

    /**
     * Holds the most recently constructed manager; it stays null until the constructor runs, and a
     * later construction replaces it.
     */
    private static LootInjectionDataManager INSTANCE;

    /**
     * Each map is replaced whole and never changed after freezeMap, so volatile is enough for
     * readers on other threads to see a complete map.
     */
    private volatile Map<ResourceLocation, List<LootInjection>> activeInjectionsByTarget = Collections.emptyMap();
    private volatile Map<ResourceLocation, List<LootInjection>> preparedInjectionsByTarget = Collections.emptyMap();
    // Set between prepare and apply so loot tables loaded during the reload see the new injections
    private volatile boolean preparedDataAvailable;

    public static LootInjectionDataManager getInstance() {
        return INSTANCE;
    }

    public LootInjectionDataManager() {
        super(GSON, "loot_table_injections");
        INSTANCE = this;
    }

    /**
     * Parsing right after the parent has loaded the files lets getInjections serve the new data
     * before apply runs, because the flag is raised here.
     */
    @Override
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        Map<ResourceLocation, JsonElement> objects = super.m_5944_(resourceManager, profilerFiller);
        preparedInjectionsByTarget = parseInjections(objects);
        preparedDataAvailable = true;
        return objects;
    }

    /**
     * If m_5944_ has not produced prepared data, the raw objects are parsed here instead. Clearing
     * the flag afterwards sends getInjections back to the active map.
     */
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        activeInjectionsByTarget = preparedDataAvailable ? preparedInjectionsByTarget : parseInjections(objects);
        preparedDataAvailable = false;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller filler) {
        apply(objects, manager, filler);
    }

    /**
     * Never returns null: a target with no injections gets an empty list, and stored lists are
     * immutable copies from freezeMap.
     */
    public List<LootInjection> getInjections(ResourceLocation targetLootTable) {
        Map<ResourceLocation, List<LootInjection>> source = preparedDataAvailable ? preparedInjectionsByTarget : activeInjectionsByTarget;
        return source.getOrDefault(targetLootTable, Collections.emptyList());
    }

    public void injectInto(ResourceLocation targetId, LootTable lootTable) {
        // The f_79105_ table is matched by identity and left untouched.
        if (lootTable == LootTable.f_79105_) {
            return;
        }

        List<LootInjection> injections = getInjections(targetId);
        // The index counts every injection for this target, including ones skipped below, so a
        // generated name depends only on the injection's position in the target's list.
        for (int i = 0; i < injections.size(); i++) {
            LootInjection injection = injections.get(i);
            String poolName = injection.poolName();
            if (poolName == null || poolName.isBlank()) {
                poolName = buildPoolName(targetId, injection.nameSeed(), i);
            }

            // A pool with this name already present means the injection is skipped. Calling this
            // twice on the same table adds nothing twice, and a pool_name that matches an existing
            // pool suppresses the injection.
            if (lootTable.getPool(poolName) != null) {
                continue;
            }

            LootPool.Builder poolBuilder = LootPool.m_79043_()
                    .name(poolName)
                    .m_165133_(ConstantValue.m_165692_(injection.rolls()))
                    .m_165135_(ConstantValue.m_165692_(injection.bonusRolls()));

            // The table reference and the inline items become entries of one shared pool rather
            // than separate pools.
            if (injection.lootTable() != null) {
                poolBuilder.m_79076_(LootTableReference.m_79776_(injection.lootTable()));
            }

            for (InlineLootEntry inlineItem : injection.items()) {
                LootPoolSingletonContainer.Builder<?> itemBuilder = LootItem.m_79579_(inlineItem.item())
                        .m_79707_(inlineItem.weight())
                        .m_79711_(inlineItem.quality());

                // Parsing clamps count to at least 1, so only counts above 1 add a count function.
                if (inlineItem.count() != 1) {
                    itemBuilder.m_79078_(SetItemCountFunction.m_165412_(ConstantValue.m_165692_(inlineItem.count())));
                }

                if (inlineItem.nbt() != null) {
                    itemBuilder.m_79078_(SetNbtFunction.m_81187_(inlineItem.nbt()));
                }

                // A name that is absent or only whitespace leaves the item unnamed.
                if (inlineItem.name() != null && !inlineItem.name().isBlank()) {
                    itemBuilder.m_79078_(SetNameFunction.m_165457_(Component.m_237113_(inlineItem.name())));
                }

                poolBuilder.m_79076_(itemBuilder);
            }

            // Chance was clamped to 0..1 during parsing. At exactly 1.0 no condition is added;
            // 0.25 adds a random-chance condition of 0.25, and 0.0 still adds one.
            if (injection.chance() < 1.0F) {
                poolBuilder.m_79080_(LootItemRandomChanceCondition.m_81927_(injection.chance()));
            }

            lootTable.addPool(poolBuilder.m_79082_());
        }
    }

    /**
     * Files with a non-object root or no "inject" array are skipped whole, while bad array
     * elements are skipped one by one. An injection listing two targets is stored under both. Each
     * target's list follows the order in which the map yields files, then array order.
     */
    private Map<ResourceLocation, List<LootInjection>> parseInjections(Map<ResourceLocation, JsonElement> objects) {
        Map<ResourceLocation, List<LootInjection>> injectionsByTarget = new HashMap<>();

        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            JsonElement rootElement = entry.getValue();
            if (!rootElement.isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring loot table injection file {} because the root element is not an object", entry.getKey());
                continue;
            }

            JsonObject root = rootElement.getAsJsonObject();
            if (!root.has(INJECT_KEY) || !root.get(INJECT_KEY).isJsonArray()) {
                PotionEffectsModify.LOGGER.warn("Ignoring loot table injection file {} because it is missing an '{}' array", entry.getKey(), INJECT_KEY);
                continue;
            }

            JsonArray injections = root.getAsJsonArray(INJECT_KEY);
            for (int i = 0; i < injections.size(); i++) {
                JsonElement injectionElement = injections.get(i);
                if (!injectionElement.isJsonObject()) {
                    PotionEffectsModify.LOGGER.warn("Ignoring injection {} in {} because it is not an object", i, entry.getKey());
                    continue;
                }

                LootInjection injection = parseInjection(injectionElement.getAsJsonObject(), entry.getKey(), i);
                if (injection == null) {
                    continue;
                }

                for (ResourceLocation target : injection.targets()) {
                    injectionsByTarget.computeIfAbsent(target, ignored -> new ArrayList<>()).add(injection);
                }
            }
        }

        return freezeMap(injectionsByTarget);
    }

    public record LootInjection(
            List<ResourceLocation> targets,
            @Nullable ResourceLocation lootTable,
            List<InlineLootEntry> items,
            @Nullable String poolName,
            int rolls,
            float bonusRolls,
            float chance
    ) {
        /**
         * The seed comes from the loot table if one is set, otherwise "inline_items".
         * parseInjection rejects injections with neither, so the ones it builds never reach
         * "empty".
         */
        public String nameSeed() {
            if (lootTable != null) {
                return lootTable.m_135827_() + "_" + lootTable.m_135815_();
            }
            if (!items.isEmpty()) {
                return "inline_items";
            }
            return "empty";
        }
    }

    public record InlineLootEntry(
            Item item,
            int weight,
            int quality,
            int count,
            @Nullable CompoundTag nbt,
            @Nullable String name
    ) {
    }

    /**
     * Returns null, which drops the injection, when targets is not an array, when no target
     * parses, or when neither loot_table nor any inline item survives. A single target and a
     * targets array are merged without removing duplicates. A repeated id therefore files the
     * injection twice under it; with auto names that gives two pools with different indices.
     */
    @Nullable
    private LootInjection parseInjection(JsonObject object, ResourceLocation sourceId, int index) {
        List<ResourceLocation> targets = new ArrayList<>();
        if (object.has("target")) {
            ResourceLocation target = parseResourceLocation(object.get("target"), sourceId, index, "target");
            if (target != null) {
                targets.add(target);
            }
        }

        if (object.has("targets")) {
            JsonElement targetsElement = object.get("targets");
            if (!targetsElement.isJsonArray()) {
                PotionEffectsModify.LOGGER.warn("Ignoring targets in injection {} from {} because it is not an array", index, sourceId);
                return null;
            }

            for (JsonElement targetElement : targetsElement.getAsJsonArray()) {
                ResourceLocation target = parseResourceLocation(targetElement, sourceId, index, "targets");
                if (target != null) {
                    targets.add(target);
                }
            }
        }

        if (targets.isEmpty()) {
            PotionEffectsModify.LOGGER.warn("Ignoring loot injection {} in {} because it has no valid targets", index, sourceId);
            return null;
        }

        // An invalid loot_table parses to null, so the injection then depends on its items alone.
        ResourceLocation lootTable = null;
        if (object.has("loot_table")) {
            lootTable = parseResourceLocation(object.get("loot_table"), sourceId, index, "loot_table");
        }

        List<InlineLootEntry> items = new ArrayList<>();
        // A non-array "items" rejects the whole injection, but an item that is not an object, or
        // that fails parseInlineLootEntry, only drops that item.
        if (object.has("items")) {
            JsonElement itemsElement = object.get("items");
            if (!itemsElement.isJsonArray()) {
                PotionEffectsModify.LOGGER.warn("Ignoring items in injection {} from {} because it is not an array", index, sourceId);
                return null;
            }

            JsonArray itemsArray = itemsElement.getAsJsonArray();
            for (int itemIndex = 0; itemIndex < itemsArray.size(); itemIndex++) {
                JsonElement itemElement = itemsArray.get(itemIndex);
                if (!itemElement.isJsonObject()) {
                    PotionEffectsModify.LOGGER.warn("Ignoring inline loot item {} in injection {} from {} because it is not an object", itemIndex, index, sourceId);
                    continue;
                }

                InlineLootEntry inlineLootEntry = parseInlineLootEntry(itemElement.getAsJsonObject(), sourceId, index, itemIndex);
                if (inlineLootEntry != null) {
                    items.add(inlineLootEntry);
                }
            }
        }

        if (lootTable == null && items.isEmpty()) {
            PotionEffectsModify.LOGGER.warn("Ignoring loot injection {} in {} because it defines neither loot_table nor items", index, sourceId);
            return null;
        }

        String poolName = getOptionalString(object, "pool_name");
        // Rolls are clamped to at least 1, but bonus_rolls is taken as given. Chance is clamped
        // into 0..1 with a warning, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        int rolls = object.has("rolls") ? Math.max(1, object.get("rolls").getAsInt()) : 1;
        float bonusRolls = object.has("bonus_rolls") ? object.get("bonus_rolls").getAsFloat() : 0.0F;
        float rawChance = object.has("chance") ? object.get("chance").getAsFloat() : 1.0F;
        float chance = Math.max(0.0F, Math.min(1.0F, rawChance));
        if (chance != rawChance) {
            PotionEffectsModify.LOGGER.warn("Clamped loot injection chance {} to {} in {} (injection {})", rawChance, chance, sourceId, index);
        }

        return new LootInjection(targets, lootTable, items, poolName, rolls, bonusRolls, chance);
    }

    /**
     * A key holding JSON null is treated the same as a missing key.
     */
    @Nullable
    private static String getOptionalString(JsonObject object, String key) {
        if (object.has(key) && !object.get(key).isJsonNull()) {
            return object.get(key).getAsString();
        }
        return null;
    }

    /**
     * A JSON null yields null without a warning. A string for which m_135820_ returns null is
     * logged and that null is returned, and callers then drop the value.
     */
    @Nullable
    private ResourceLocation parseResourceLocation(JsonElement element, ResourceLocation sourceId, int index, String field) {
        if (element == null || element.isJsonNull()) {
            return null;
        }

        ResourceLocation location = ResourceLocation.m_135820_(element.getAsString());
        if (location == null) {
            PotionEffectsModify.LOGGER.warn("Invalid resource location '{}' for {} in {} (injection {})", element.getAsString(), field, sourceId, index);
        }
        return location;
    }

    /**
     * Any failure returns null, which drops only this item and not the whole injection.
     */
    @Nullable
    private InlineLootEntry parseInlineLootEntry(JsonObject object, ResourceLocation sourceId, int injectionIndex, int itemIndex) {
        String itemId = getOptionalString(object, "item");
        if (itemId == null || itemId.isBlank()) {
            PotionEffectsModify.LOGGER.warn("Ignoring inline loot item {} in injection {} from {} because it is missing an item id", itemIndex, injectionIndex, sourceId);
            return null;
        }

        ResourceLocation itemLocation = ResourceLocation.m_135820_(itemId);
        if (itemLocation == null) {
            PotionEffectsModify.LOGGER.warn("Ignoring inline loot item {} in injection {} from {} because the item id is invalid: {}", itemIndex, injectionIndex, sourceId, itemId);
            return null;
        }

        // The lookup happens when the reload parses the file, so an id not registered at that time
        // drops the entry. The item registry gives air for such an id, hence the containsKey.
        Item item = ForgeRegistries.ITEMS.containsKey(itemLocation) ? ForgeRegistries.ITEMS.getValue(itemLocation) : null;
        if (item == null) {
            PotionEffectsModify.LOGGER.warn("Ignoring inline loot item {} in injection {} from {} because the item does not exist: {}", itemIndex, injectionIndex, sourceId, itemId);
            return null;
        }

        // Weight and count are clamped to at least 1. Quality is not clamped, so it may be
        // negative.
        int weight = object.has("weight") ? Math.max(1, object.get("weight").getAsInt()) : 1;
        int quality = object.has("quality") ? object.get("quality").getAsInt() : 0;
        int count = object.has("count") ? Math.max(1, object.get("count").getAsInt()) : 1;
        String name = getOptionalString(object, "name");

        CompoundTag nbt = null;
        // Only a present "nbt" key is converted. A value that does not convert to a compound
        // rejects the item rather than dropping just its nbt.
        if (object.has("nbt")) {
            nbt = JsonTagUtils.jsonToCompound(object.get("nbt"));
            if (nbt == null) {
                PotionEffectsModify.LOGGER.warn("Ignoring inline loot item {} in injection {} from {} because nbt is not a compound", itemIndex, injectionIndex, sourceId);
                return null;
            }
        }

        return new InlineLootEntry(item, weight, quality, count, nbt, name);
    }

    /**
     * An empty input returns the shared empty map. Otherwise every list is copied with List.copyOf
     * and the map is wrapped as unmodifiable, so the maps handed to readers cannot be changed.
     */
    private static Map<ResourceLocation, List<LootInjection>> freezeMap(Map<ResourceLocation, List<LootInjection>> injectionsByTarget) {
        if (injectionsByTarget.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<ResourceLocation, List<LootInjection>> frozen = new HashMap<>();
        for (Map.Entry<ResourceLocation, List<LootInjection>> entry : injectionsByTarget.entrySet()) {
            frozen.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return Collections.unmodifiableMap(frozen);
    }

    /**
     * ':', '/' and '.' in the seed become '_'. For example, a seed of "inline_items" at index 2
     * gives a name ending "_inline_items_2", after the "poteffectset_" prefix and the sanitized
     * target.
     */
    private static String buildPoolName(ResourceLocation target, String sourceSeed, int index) {
        return "poteffectset_" + sanitize(target) + "_" + sourceSeed.replace(':', '_').replace('/', '_').replace('.', '_') + "_" + index;
    }

    /**
     * Joins the location's two parts with "_", then turns ':', '/' and '.' into '_' so the result
     * can be embedded in a pool name.
     */
    private static String sanitize(ResourceLocation location) {
        return (location.m_135827_() + "_" + location.m_135815_()).replace(':', '_').replace('/', '_').replace('.', '_');
    }
}
