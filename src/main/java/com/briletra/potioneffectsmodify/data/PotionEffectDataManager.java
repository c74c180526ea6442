/*
 * Loads JSON files from the "potion_effects" resource folder into three in-memory stores: rules
 * bucketed by an exact item, rules with no item, and tiered set bonuses. On each reload, apply
 * clears every store and then runs three parsers on each file: top-level item or tag keys, the
 * "rules" array, and the sets block. All three share parseMatch or parseLegacyMatch and
 * parseItemEffects, and any malformed entry is dropped with a warning. At play time getEffects
 * merges the effects of every matching rule and getSetBonusesForStack picks the sets a piece
 * belongs to. setData refills the same stores from prepared lists, and the most recently
 * constructed instance is reachable through getInstance.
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

@ParametersAreNonnullByDefault
public class PotionEffectDataManager extends SimpleJsonResourceReloadListener {
    /**
     * Handed to the superclass in the constructor, which reads the folder's JSON files with it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * These three names are reserved, so parseLegacyEntries skips them instead of treating them as
     * item ids.
     */
    private static final String RULES_KEY = "rules";
    private static final String SETS_KEY = "sets";
    private static final String SET_BONUSES_KEY = "set_bonuses";

    /**
     * Assigned by every constructor call, so it is null until the first instance exists and later
     * instances replace earlier ones.
     */
    private static PotionEffectDataManager INSTANCE;

    /**
     * Holds rules whose match names an exact item, keyed by that item, so getEffects scans only
     * the bucket for the stack's item. A bucketed rule must still pass its full match, including
     * any tag or nbt.
     */
    private final Map<Item, List<EffectRule>> itemIndexedRules = new HashMap<>();
    /**
     * Holds rules whose match has no item (tag and/or nbt only); getEffects tests every one of
     * them against every stack.
     */
    private final List<EffectRule> genericRules = new ArrayList<>();
    /**
     * Set bonuses in the order they were parsed; each one's tiers are sorted by ascending piece
     * count.
     */
    private final List<SetBonus> setBonuses = new ArrayList<>();

    public static PotionEffectDataManager getInstance() {
        return INSTANCE;
    }

    public PotionEffectDataManager() {
        super(GSON, "potion_effects");
        INSTANCE = this;
    }

    /**
     * Clears the stores first, so entries from a file that no longer exists do not survive a
     * reload. Within one file, legacy keys register before "rules" entries, and sets come last.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        this.clearData();

        for (Map.Entry<ResourceLocation, JsonElement> entry : object.entrySet()) {
            JsonElement rootElement = entry.getValue();
            // A file whose root is not an object contributes nothing; the other files are still
            // read.
            if (!rootElement.isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring potion effects file {} because the root element is not an object", entry.getKey());
                continue;
            }

            JsonObject root = rootElement.getAsJsonObject();
            this.parseLegacyEntries(root, entry.getKey());
            this.parseRuleEntries(root, entry.getKey());
            this.parseSetEntries(root, entry.getKey());
        }
    }

    /**
     * Collects effects from the stack's item bucket first and then from the generic rules,
     * appending every matching rule's lists. Duplicates are not merged: if two matching rules each
     * give the same passive effect, the result holds two entries.
     */
    public ItemEffects getEffects(ItemStack stack) {
        // A stack for which m_41619_ is true gets the shared EMPTY instance without touching
        // either store.
        if (stack.m_41619_()) {
            return ItemEffects.EMPTY;
        }

        ItemEffects resolved = new ItemEffects();

        // getOrDefault keeps an item with no bucket from adding an entry to the map.
        for (EffectRule rule : this.itemIndexedRules.getOrDefault(stack.m_41720_(), Collections.emptyList())) {
            if (rule.matches(stack)) {
                resolved.addAll(rule.effects);
            }
        }

        for (EffectRule rule : this.genericRules) {
            if (rule.matches(stack)) {
                resolved.addAll(rule.effects);
            }
        }

        // Whenever nothing matched, the caller gets the same shared EMPTY object, not a fresh
        // empty one.
        return resolved.isEmpty() ? ItemEffects.EMPTY : resolved;
    }

    /**
     * The wrapper is a read-only view of the live list, so a later reload or setData changes what
     * it shows.
     */
    public List<SetBonus> getSetBonuses() {
        return Collections.unmodifiableList(this.setBonuses);
    }

    /**
     * Returns a new list in setBonuses order, tested only against each set's piece matcher.
     * Counting worn pieces against tiers is left to the caller.
     */
    public List<SetBonus> getSetBonusesForStack(ItemStack stack) {
        if (stack.m_41619_()) {
            return Collections.emptyList();
        }

        List<SetBonus> matches = new ArrayList<>();
        for (SetBonus setBonus : this.setBonuses) {
            if (setBonus.matches(stack)) {
                matches.add(setBonus);
            }
        }
        return matches;
    }

    /**
     * Builds a new list: bucketed rules first, in HashMap iteration order, then the generic rules.
     * The rule objects themselves are the same ones held in the stores.
     */
    public List<EffectRule> getAllRules() {
        List<EffectRule> rules = new ArrayList<>();
        for (List<EffectRule> indexedRules : this.itemIndexedRules.values()) {
            rules.addAll(indexedRules);
        }
        rules.addAll(this.genericRules);
        return Collections.unmodifiableList(rules);
    }

    /**
     * Sends each rule through registerRule, so item rules are bucketed exactly as parsed ones are.
     * Set bonuses are appended as given, with no id check and no tier sorting.
     */
    public void setData(List<EffectRule> rules, List<SetBonus> setBonuses) {
        this.clearData();

        for (EffectRule rule : rules) {
            registerRule(rule);
        }

        this.setBonuses.addAll(setBonuses);
    }

    /**
     * Empties all three stores together so that rules and set bonuses always come from the same
     * source.
     */
    private void clearData() {
        this.itemIndexedRules.clear();
        this.genericRules.clear();
        this.setBonuses.clear();
    }

    // Every non-reserved top-level key is an item id or a "#tag" id mapped to its effects.
    private void parseLegacyEntries(JsonObject root, ResourceLocation sourceId) {
        // Example: a key "minecraft:iron_sword" with {"passive_effects": [...]} becomes an
        // item-bucketed rule, while a key starting with "#" becomes a tag rule in the generic
        // list.
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String key = entry.getKey();
            if (isReservedTopLevelKey(key)) {
                continue;
            }

            if (!entry.getValue().isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring entry {} in {} because its value is not an object", key, sourceId);
                continue;
            }

            // A null here means an unknown item or an unusable tag; parseLegacyMatch has already
            // logged which.
            MatchCriteria match = parseLegacyMatch(key, sourceId);
            if (match == null) {
                continue;
            }

            ItemEffects effects = parseItemEffects(entry.getValue().getAsJsonObject(), sourceId, "entry '" + key + "'");
            // An entry is also dropped when every one of its listed effects failed to parse, for
            // example when all of its effect ids are unknown.
            if (effects.isEmpty()) {
                PotionEffectsModify.LOGGER.warn("Entry {} in {} does not define any effects", key, sourceId);
                continue;
            }

            this.registerRule(new EffectRule(match, effects));
        }
    }

    /**
     * Each array element looks like {"match": {...}, "passive_effects": [...]}, with the effect
     * keys beside "match", not inside it. The array index i is the rule's name in warnings.
     */
    private void parseRuleEntries(JsonObject root, ResourceLocation sourceId) {
        if (!root.has(RULES_KEY)) {
            return;
        }

        JsonElement rulesElement = root.get(RULES_KEY);
        if (!rulesElement.isJsonArray()) {
            PotionEffectsModify.LOGGER.warn("Ignoring '{}' in {} because it is not an array", RULES_KEY, sourceId);
            return;
        }

        JsonArray rules = rulesElement.getAsJsonArray();
        for (int i = 0; i < rules.size(); i++) {
            JsonElement element = rules.get(i);
            if (!element.isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring rule {} in {} because it is not an object", i, sourceId);
                continue;
            }

            JsonObject ruleObject = element.getAsJsonObject();
            if (!ruleObject.has("match") || !ruleObject.get("match").isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring rule {} in {} because it is missing a 'match' object", i, sourceId);
                continue;
            }

            // parseMatch logs its own reason before returning null.
            MatchCriteria match = parseMatch(ruleObject.getAsJsonObject("match"), sourceId, "rule " + i);
            if (match == null) {
                continue;
            }

            // Effects are read from the rule object itself, so keys inside "match" are never read
            // as effects.
            ItemEffects effects = parseItemEffects(ruleObject, sourceId, "rule " + i);
            if (effects.isEmpty()) {
                PotionEffectsModify.LOGGER.warn("Rule {} in {} does not define any effects", i, sourceId);
                continue;
            }

            this.registerRule(new EffectRule(match, effects));
        }
    }

    private void parseSetEntries(JsonObject root, ResourceLocation sourceId) {
        // "sets" takes precedence; "set_bonuses" is only read when "sets" is absent.
        JsonElement setsElement = root.has(SETS_KEY) ? root.get(SETS_KEY) : root.get(SET_BONUSES_KEY);
        if (setsElement == null) {
            return;
        }

        if (!setsElement.isJsonArray()) {
            PotionEffectsModify.LOGGER.warn("Ignoring sets block in {} because it is not an array", sourceId);
            return;
        }

        JsonArray setsArray = setsElement.getAsJsonArray();
        for (int i = 0; i < setsArray.size(); i++) {
            JsonElement element = setsArray.get(i);
            if (!element.isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring set {} in {} because it is not an object", i, sourceId);
                continue;
            }

            JsonObject setObject = element.getAsJsonObject();
            String id = getOptionalString(setObject, "id");
            if (id == null || id.isBlank()) {
                PotionEffectsModify.LOGGER.warn("Ignoring set {} in {} because it is missing an id", i, sourceId);
                continue;
            }

            JsonObject matchObject = null;
            // "piece_match" wins when it is an object; a non-object "piece_match" falls through to
            // "match".
            if (setObject.has("piece_match") && setObject.get("piece_match").isJsonObject()) {
                matchObject = setObject.getAsJsonObject("piece_match");
            } else if (setObject.has("match") && setObject.get("match").isJsonObject()) {
                matchObject = setObject.getAsJsonObject("match");
            }

            if (matchObject == null) {
                // The warning names "piece_match" even when "match" was missing too.
                PotionEffectsModify.LOGGER.warn("Ignoring set {} in {} because it is missing 'piece_match'", id, sourceId);
                continue;
            }

            // The set's id is used as the context in warnings, so messages name the set rather
            // than its index.
            MatchCriteria pieceMatch = parseMatch(matchObject, sourceId, "set '" + id + "'");
            if (pieceMatch == null) {
                continue;
            }

            if (!setObject.has("tiers") || !setObject.get("tiers").isJsonArray()) {
                PotionEffectsModify.LOGGER.warn("Ignoring set {} in {} because it is missing a 'tiers' array", id, sourceId);
                continue;
            }

            // The set is built before its tiers, which are added one by one below; a set that ends
            // up with none is discarded.
            SetBonus setBonus = new SetBonus(id, getOptionalString(setObject, "display_name"), pieceMatch);
            JsonArray tiers = setObject.getAsJsonArray("tiers");
            for (int tierIndex = 0; tierIndex < tiers.size(); tierIndex++) {
                JsonElement tierElement = tiers.get(tierIndex);
                if (!tierElement.isJsonObject()) {
                    PotionEffectsModify.LOGGER.warn("Ignoring tier {} in set {} from {} because it is not an object", tierIndex, id, sourceId);
                    continue;
                }

                JsonObject tierObject = tierElement.getAsJsonObject();
                if (!tierObject.has("required_pieces")) {
                    PotionEffectsModify.LOGGER.warn("Ignoring tier {} in set {} from {} because it is missing required_pieces", tierIndex, id, sourceId);
                    continue;
                }

                // Values below one are raised to one, so 0 or -3 both become a one-piece tier. A
                // non-numeric value skips just this tier.
                int requiredPieces;
                try {
                    requiredPieces = Math.max(1, tierObject.get("required_pieces").getAsInt());
                } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
                    PotionEffectsModify.LOGGER.warn("Ignoring tier {} in set {} from {} because required_pieces is not a number", tierIndex, id, sourceId);
                    continue;
                }
                // The context names the tier by its clamped piece count, not by its array
                // position, so a tier at index 0 with required_pieces 3 appears as "tier 3".
                ItemEffects effects = parseItemEffects(tierObject, sourceId, "set '" + id + "' tier " + requiredPieces);
                if (effects.isEmpty()) {
                    PotionEffectsModify.LOGGER.warn("Ignoring empty tier {} in set {} from {}", requiredPieces, id, sourceId);
                    continue;
                }

                // Two tiers with the same required_pieces are both kept.
                setBonus.tiers.add(new SetTier(requiredPieces, effects));
            }

            if (setBonus.tiers.isEmpty()) {
                PotionEffectsModify.LOGGER.warn("Ignoring set {} in {} because it has no valid tiers", id, sourceId);
                continue;
            }

            // List.sort is stable, so tiers listed as 4, 2, 2 become 2, 2, 4 with the two 2s in
            // file order.
            setBonus.tiers.sort((left, right) -> Integer.compare(left.requiredPieces, right.requiredPieces));
            // A set whose id repeats an earlier one is added as a separate entry; ids are not
            // deduplicated.
            this.setBonuses.add(setBonus);
        }
    }

    /**
     * Only the presence of an item decides the store. A rule with both an item and a tag goes into
     * the item's bucket and still checks the tag when matched.
     */
    private void registerRule(EffectRule rule) {
        Item indexedItem = rule.match.getIndexedItem();
        if (indexedItem != null) {
            this.itemIndexedRules.computeIfAbsent(indexedItem, ignored -> new ArrayList<>()).add(rule);
            return;
        }

        this.genericRules.add(rule);
    }

    @Nullable
    private MatchCriteria parseLegacyMatch(String rawKey, ResourceLocation sourceId) {
        if (rawKey.startsWith("#")) {
            ResourceLocation tagId = ResourceLocation.m_135820_(rawKey.substring(1));
            if (tagId == null) {
                PotionEffectsModify.LOGGER.warn("Invalid item tag {} in {}", rawKey, sourceId);
                return null;
            }
            return MatchCriteria.forTag(tagId);
        }

        Item item = lookupItem(rawKey);
        if (item == null) {
            PotionEffectsModify.LOGGER.warn("Unknown item {} in {}", rawKey, sourceId);
            return null;
        }

        return MatchCriteria.forItem(item);
    }

    @Nullable
    private MatchCriteria parseMatch(JsonObject object, ResourceLocation sourceId, String context) {
        Item item = null;
        ResourceLocation tagId = null;
        CompoundTag nbt = null;

        String itemId = getOptionalString(object, "item");
        if (itemId != null && !itemId.isBlank()) {
            item = lookupItem(itemId);
            if (item == null) {
                PotionEffectsModify.LOGGER.warn("Unknown item {} in {} ({})", itemId, sourceId, context);
                return null;
            }
        }

        String tagString = getOptionalString(object, "tag");
        if (tagString != null && !tagString.isBlank()) {
            tagId = ResourceLocation.m_135820_(tagString);
            if (tagId == null) {
                PotionEffectsModify.LOGGER.warn("Invalid item tag {} in {} ({})", tagString, sourceId, context);
                return null;
            }
        }

        if (object.has("nbt")) {
            JsonElement nbtElement = object.get("nbt");
            if (!nbtElement.isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring nbt matcher in {} ({}) because it is not an object", sourceId, context);
                return null;
            }

            // A null from JsonTagUtils.jsonToCompound is treated as a non-compound value and
            // rejects the matcher.
            CompoundTag compoundTag = JsonTagUtils.jsonToCompound(nbtElement);
            if (compoundTag == null) {
                PotionEffectsModify.LOGGER.warn("Ignoring nbt matcher in {} ({}) because it is not a compound", sourceId, context);
                return null;
            }

            nbt = compoundTag;
        }

        // An object with none of the three keys would otherwise match every non-empty stack, so it
        // is rejected.
        if (item == null && tagId == null && nbt == null) {
            PotionEffectsModify.LOGGER.warn("Ignoring {} in {} because its matcher is empty", context, sourceId);
            return null;
        }

        return new MatchCriteria(item, tagId, nbt);
    }

    /**
     * Each of the three keys is optional and fills its own list. Unknown keys are ignored, and the
     * caller decides what an all-empty result means.
     */
    private ItemEffects parseItemEffects(JsonObject object, ResourceLocation sourceId, String context) {
        ItemEffects effects = new ItemEffects();

        if (object.has("passive_effects")) {
            parsePassiveEffects(object.get("passive_effects"), sourceId, context, effects.passiveEffects);
        }

        if (object.has("on_hit_effects")) {
            parseTriggeredEffects(object.get("on_hit_effects"), sourceId, context, "on_hit_effects", effects.onHitEffects);
        }

        if (object.has("on_hurt_effects")) {
            parseTriggeredEffects(object.get("on_hurt_effects"), sourceId, context, "on_hurt_effects", effects.onHurtEffects);
        }

        return effects;
    }

    /**
     * Bad elements are skipped one by one, so an array with one unknown effect id still yields its
     * other effects.
     */
    private void parsePassiveEffects(JsonElement arrayElement, ResourceLocation sourceId, String context, Collection<PassiveEffect> destination) {
        if (!arrayElement.isJsonArray()) {
            PotionEffectsModify.LOGGER.warn("Ignoring passive_effects in {} ({}) because it is not an array", sourceId, context);
            return;
        }

        JsonArray array = arrayElement.getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (!element.isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring passive effect {} in {} ({}) because it is not an object", i, sourceId, context);
                continue;
            }

            JsonObject effectObject = element.getAsJsonObject();
            // An absent or null "effect" key reaches lookupEffect as null and is reported as an
            // unknown id.
            MobEffect effect = lookupEffect(getOptionalString(effectObject, "effect"));
            if (effect == null) {
                PotionEffectsModify.LOGGER.warn("Unknown passive effect id in {} ({})", sourceId, context);
                continue;
            }

            // Defaults are amplifier 0, duration 40, not permanent and slot "any". The slot string
            // is stored without validation. A value Gson cannot read skips just this effect.
            try {
                int amplifier = effectObject.has("amplifier") ? effectObject.get("amplifier").getAsInt() : 0;
                int duration = effectObject.has("duration") ? effectObject.get("duration").getAsInt() : 40;
                boolean permanent = effectObject.has("permanent") && effectObject.get("permanent").getAsBoolean();
                String slot = effectObject.has("slot") ? effectObject.get("slot").getAsString() : "any";
                destination.add(new PassiveEffect(effect, amplifier, duration, permanent, slot));
            } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
                PotionEffectsModify.LOGGER.warn("Ignoring passive effect {} in {} ({}) because a value is malformed: {}", i, sourceId, context, e.getMessage());
            }
        }
    }

    /**
     * Used for both "on_hit_effects" and "on_hurt_effects"; keyName exists only so that warnings
     * name the right key.
     */
    private void parseTriggeredEffects(JsonElement arrayElement, ResourceLocation sourceId, String context, String keyName, Collection<OnHitEffect> destination) {
        if (!arrayElement.isJsonArray()) {
            PotionEffectsModify.LOGGER.warn("Ignoring {} in {} ({}) because it is not an array", keyName, sourceId, context);
            return;
        }

        JsonArray array = arrayElement.getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (!element.isJsonObject()) {
                PotionEffectsModify.LOGGER.warn("Ignoring triggered effect {} in {} ({}) because it is not an object", i, sourceId, context);
                continue;
            }

            JsonObject effectObject = element.getAsJsonObject();
            MobEffect effect = lookupEffect(getOptionalString(effectObject, "effect"));
            if (effect == null) {
                PotionEffectsModify.LOGGER.warn("Unknown triggered effect id in {} ({})", sourceId, context);
                continue;
            }

            // Defaults are amplifier 0, duration 40, chance 1.0 and slot "any". A value Gson cannot
            // read skips just this effect.
            try {
                int amplifier = effectObject.has("amplifier") ? effectObject.get("amplifier").getAsInt() : 0;
                int duration = effectObject.has("duration") ? effectObject.get("duration").getAsInt() : 40;
                double rawChance = effectObject.has("chance") ? effectObject.get("chance").getAsDouble() : 1.0D;
                // Keeps chance within 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; either
                // change is logged.
                double chance = Math.max(0.0D, Math.min(1.0D, rawChance));
                if (chance != rawChance) {
                    PotionEffectsModify.LOGGER.warn("Clamped chance {} to {} in {} ({})", rawChance, chance, sourceId, context);
                }
                // The slot string is stored without validation, as it is for passive effects.
                String slot = effectObject.has("slot") ? effectObject.get("slot").getAsString() : "any";
                TriggerTarget target = parseTriggerTarget(getOptionalString(effectObject, "target"), sourceId, context);
                destination.add(new OnHitEffect(effect, amplifier, duration, chance, slot, target));
            } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
                PotionEffectsModify.LOGGER.warn("Ignoring triggered effect {} in {} ({}) because a value is malformed: {}", i, sourceId, context, e.getMessage());
            }
        }
    }

    private TriggerTarget parseTriggerTarget(@Nullable String rawTarget, ResourceLocation sourceId, String context) {
        // Missing, blank and unrecognized targets all resolve to VICTIM, so this never returns
        // null.
        if (rawTarget == null || rawTarget.isBlank()) {
            return TriggerTarget.VICTIM;
        }

        // fromString lowercases first, so "Attacker" resolves to SELF.
        TriggerTarget target = TriggerTarget.fromString(rawTarget);
        if (target == null) {
            PotionEffectsModify.LOGGER.warn("Unknown trigger target '{}' in {} ({})", rawTarget, sourceId, context);
            return TriggerTarget.VICTIM;
        }

        return target;
    }

    /**
     * Returns null for a null id, one that does not parse as a resource location, or one that is
     * not registered (the item registry itself would give air).
     */
    @Nullable
    private Item lookupItem(@Nullable String id) {
        if (id == null) {
            return null;
        }

        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return null;
        }

        // The containsKey check comes first so that an unregistered id yields null rather than
        // whatever getValue returns for a missing key.
        return ForgeRegistries.ITEMS.containsKey(location) ? ForgeRegistries.ITEMS.getValue(location) : null;
    }

    /**
     * Unlike lookupItem, there is no containsKey check; the result is whatever
     * ForgeRegistries.MOB_EFFECTS.getValue returns for the location.
     */
    @Nullable
    private MobEffect lookupEffect(@Nullable String id) {
        if (id == null) {
            return null;
        }

        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return null;
        }

        return ForgeRegistries.MOB_EFFECTS.getValue(location);
    }

    @Nullable
    private static String getOptionalString(JsonObject object, String key) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        return object.get(key).getAsString();
    }

    private static boolean isReservedTopLevelKey(String key) {
        return RULES_KEY.equals(key) || SETS_KEY.equals(key) || SET_BONUSES_KEY.equals(key);
    }

    /**
     * The effect lists one rule or tier contributes. On-hit and on-hurt lists share the
     * OnHitEffect type and differ only by the list they sit in.
     */
    public static class ItemEffects {
        /**
         * Shared by every getEffects call that finds nothing.
         */
        public static final ItemEffects EMPTY = new ItemEffects();
        public final List<PassiveEffect> passiveEffects = new ArrayList<>();
        public final List<OnHitEffect> onHitEffects = new ArrayList<>();
        public final List<OnHitEffect> onHurtEffects = new ArrayList<>();

        /**
         * Appends without deduplication, keeping each list in the order its effects were added.
         */
        public void addAll(ItemEffects other) {
            this.passiveEffects.addAll(other.passiveEffects);
            this.onHitEffects.addAll(other.onHitEffects);
            this.onHurtEffects.addAll(other.onHurtEffects);
        }

        public boolean isEmpty() {
            return this.passiveEffects.isEmpty() && this.onHitEffects.isEmpty() && this.onHurtEffects.isEmpty();
        }
    }

    /**
     * Values are stored exactly as parsed, with no range check; a negative amplifier or duration
     * is kept.
     */
    public static class PassiveEffect {
        public final MobEffect effect;
        public final int amplifier;
        public final int duration;
        public final boolean permanent;
        public final String slot;

        public PassiveEffect(MobEffect effect, int amplifier, int duration, boolean permanent, String slot) {
            this.effect = effect;
            this.amplifier = amplifier;
            this.duration = duration;
            this.permanent = permanent;
            this.slot = slot;
        }
    }

    /**
     * When built by parseTriggeredEffects, chance is already clamped to 0 to 1 and target is never
     * null.
     */
    public static class OnHitEffect {
        public final MobEffect effect;
        public final int amplifier;
        public final int duration;
        public final double chance;
        public final String slot;
        public final TriggerTarget target;

        public OnHitEffect(MobEffect effect, int amplifier, int duration, double chance, String slot, TriggerTarget target) {
            this.effect = effect;
            this.amplifier = amplifier;
            this.duration = duration;
            this.chance = chance;
            this.slot = slot;
            this.target = target;
        }
    }

    public enum TriggerTarget {
        VICTIM,
        SELF;

        @Nullable
        public static TriggerTarget fromString(@Nullable String rawTarget) {
            if (rawTarget == null) {
                return null;
            }

            return switch (rawTarget.toLowerCase()) {
                case "victim", "target", "enemy" -> VICTIM;
                case "self", "attacker", "player", "caster" -> SELF;
                default -> null;
            };
        }
    }

    /**
     * Every non-null field must hold for a stack to match; a matcher with all three fields null
     * would accept any stack that passes the m_41619_ check.
     */
    public static class MatchCriteria {
        @Nullable
        private final Item item;
        @Nullable
        private final ResourceLocation tagId;
        @Nullable
        private final CompoundTag nbt;

        /**
         * The nbt passes through m_6426_ on the way in, and getNbt does the same on the way out.
         */
        public MatchCriteria(@Nullable Item item, @Nullable ResourceLocation tagId, @Nullable CompoundTag nbt) {
            this.item = item;
            this.tagId = tagId;
            this.nbt = nbt == null ? null : nbt.m_6426_();
        }

        public static MatchCriteria forItem(Item item) {
            return new MatchCriteria(item, null, null);
        }

        public static MatchCriteria forTag(ResourceLocation tagId) {
            return new MatchCriteria(null, tagId, null);
        }

        /**
         * Checks item, then tag, then nbt, stopping at the first mismatch.
         */
        public boolean matches(ItemStack stack) {
            if (stack.m_41619_()) {
                return false;
            }

            if (this.item != null && stack.m_41720_() != this.item) {
                return false;
            }

            // The tag key is rebuilt from tagId on every call, in the Registries.f_256913_
            // registry.
            if (this.tagId != null && !stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, this.tagId))) {
                return false;
            }

            if (this.nbt != null) {
                // A stack whose m_41783_ is null fails any nbt matcher, even an empty one.
                CompoundTag stackTag = stack.m_41783_();
                if (stackTag == null || !NbtUtils.m_129235_(this.nbt, stackTag, true)) {
                    return false;
                }
            }

            return true;
        }

        @Nullable
        public Item getIndexedItem() {
            return this.item;
        }

        @Nullable
        public ResourceLocation getTagId() {
            return this.tagId;
        }

        @Nullable
        public CompoundTag getNbt() {
            return this.nbt == null ? null : this.nbt.m_6426_();
        }
    }

    /**
     * Pairs one matcher with the effects applied whenever it matches; every rule is built only
     * when its effects are non-empty, whether it comes from a file or from setData.
     */
    public static class EffectRule {
        public final MatchCriteria match;
        public final ItemEffects effects;

        public EffectRule(MatchCriteria match, ItemEffects effects) {
            this.match = match;
            this.effects = effects;
        }

        public boolean matches(ItemStack stack) {
            return this.match.matches(stack);
        }
    }

    /**
     * A group of pieces recognized by pieceMatch. Its tiers list starts empty and is filled and
     * then sorted by parseSetEntries after construction.
     */
    public static class SetBonus {
        public final String id;
        @Nullable
        public final String displayName;
        public final MatchCriteria pieceMatch;
        public final List<SetTier> tiers = new ArrayList<>();

        public SetBonus(String id, @Nullable String displayName, MatchCriteria pieceMatch) {
            this.id = id;
            this.displayName = displayName;
            this.pieceMatch = pieceMatch;
        }

        public boolean matches(ItemStack stack) {
            return this.pieceMatch.matches(stack);
        }

        /**
         * Falls back to the id when display_name was absent or blank, so a set never shows an
         * empty name.
         */
        public String getDisplayName() {
            return this.displayName == null || this.displayName.isBlank() ? this.id : this.displayName;
        }
    }

    /**
     * One step of a set: the effects granted once at least requiredPieces matching pieces are
     * present. The parser never builds a tier with fewer than one required piece.
     */
    public static class SetTier {
        public final int requiredPieces;
        public final ItemEffects effects;

        public SetTier(int requiredPieces, ItemEffects effects) {
            this.requiredPieces = requiredPieces;
            this.effects = effects;
        }
    }
}
