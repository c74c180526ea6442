package com.briletra.potioneffectsmodify;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge game bus. Every handler here is static, so all tracking state lives in
 * the static fields below.
 */
@Mod.EventBusSubscriber(modid = PotionEffectsModify.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PotionEffectHandler {
    /**
     * One shared generator for every chance roll in the onHit and onHurt paths.
     */
    private static final Random RANDOM = new Random();

    // ✅ Thread-safe tracking for active effects
    private static final Map<UUID, Map<String, Set<ActiveEffect>>> playerActiveEffects = new ConcurrentHashMap<>();

    // ✅ Public class to represent an active effect with source tracking
    public static class ActiveEffect {
        public final MobEffect effect;
        public final int amplifier;
        public final String sourceSlot; // Which equipment slot provides this effect
        public final Item sourceItem; // Which item provides this effect
        public final int duration; // Ticks this source applies, so a longer instance is not its own

        public ActiveEffect(MobEffect effect, int amplifier, String sourceSlot, Item sourceItem, int duration) {
            this.effect = effect;
            this.amplifier = amplifier;
            this.sourceSlot = sourceSlot;
            this.sourceItem = sourceItem;
            this.duration = duration;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof ActiveEffect other)) return false;

            // Expects non-null fields. equals and hashCode must use the same fields because
            // instances are kept in HashSets and compared through contains.
            return effect.equals(other.effect) &&
                    amplifier == other.amplifier &&
                    sourceSlot.equals(other.sourceSlot) &&
                    sourceItem.equals(other.sourceItem);
        }

        @Override
        public int hashCode() {
            return Objects.hash(effect, amplifier, sourceSlot, sourceItem);
        }
    }

    /**
     * ✅ Process passive effects once per second with proper slot tracking
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, and is skipped when the level's m_5776_() returns true.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        // The pass runs when the counter is 0, 20, 40 and so on. The other 19 of every 20 calls
        // return early.
        Player player = event.player;

        // Only process every 20 ticks (once per second)
        if (player.f_19797_ % 20 != 0) {
            return;
        }

        processPassiveEffectsBySlot(player);
    }

    /**
     * ✅ Process onHit and onHurt effects with slot-aware processing
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        LivingEntity victim = event.getEntity();
        // Null when the source's m_7639_() is not a LivingEntity. Then only the victim branch can
        // run.
        LivingEntity attacker = event.getSource().m_7639_() instanceof LivingEntity ?
                (LivingEntity) event.getSource().m_7639_() : null;

        // ✅ Handle onHurt effect for the victim (when player gets hurt)
        if (victim instanceof Player) {
            // When a player hurts a player, both branches run for the same hit: the victim's
            // onHurt first, then the attacker's onHit.
            processOnHurtEffectsBySlot((Player) victim);
        }

        // ✅ Handle onHit effect for the attacker (when player deals damage)
        if (attacker instanceof Player) {
            // onHit effects come from the attacker's own equipment but are applied to the victim.
            processOnHitEffectsBySlot((Player) attacker, victim);
        }
    }

    /**
     * ✅ Process passive effects with proper slot and source tracking
     */
    private static void processPassiveEffectsBySlot(Player player) {
        // Any exception skips the final put. The previous snapshot then stays, and nothing is
        // removed on that pass.
        try {
            UUID playerId = player.m_20148_();
            // Filled by both the equipment loop and the Curios pass, and it must be complete
            // before cleanup compares it with the stored snapshot. Cleanup must also run before
            // the put, which overwrites that snapshot.
            Map<String, Set<ActiveEffect>> currentEffects = new HashMap<>();

            // ✅ Process regular equipment slots with source tracking
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack itemStack = player.m_6844_(slot);
                String slotName = getSlotName(slot);

                // An empty stack contributes nothing. A slot emptied since the last pass has no
                // key here, so cleanup treats all of its old effects as gone.
                if (!itemStack.m_41619_()) {
                    processSlotEffects(player, itemStack, slotName, currentEffects);
                }
            }

            // ✅ Process Curios slots if available
            processCuriosPassiveEffects(player, currentEffects);

            // ✅ Compare with previous effects and remove inactive ones
            cleanupInactiveEffects(player, currentEffects);

            // ✅ Update tracked effects
            playerActiveEffects.put(playerId, currentEffects);

        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            PotionEffectsModify.LOGGER.error("Error in processPassiveEffectsBySlot: {}", e.getMessage());
        }
    }

    /**
     * ✅ Process effects from a specific item/slot with source tracking
     */
    private static void processSlotEffects(Player player, ItemStack itemStack, String slotName,
                                           Map<String, Set<ActiveEffect>> currentEffects) {

        List<PotionEffectDataManager.PotionEffectEntry> effects =
                PotionEffectDataManager.getInstance().getPassiveEffects(itemStack.m_41720_());

        for (var effectEntry : effects) {
            // Entries that fail the slot check are neither tracked nor applied.
            if (shouldApplyEffectForSlot(effectEntry, slotName)) {
                // ✅ Track this effect with its source
                ActiveEffect activeEffect = new ActiveEffect(
                        effectEntry.effect,
                        effectEntry.amplifier,
                        slotName,
                        itemStack.m_41720_(),
                        effectEntry.permanent ? 40 : effectEntry.duration
                );

                // The set keeps one copy of identical entries from the same slot and item.
                currentEffects.computeIfAbsent(slotName, k -> new HashSet<>()).add(activeEffect);

                // ✅ Apply the effect based on permanence setting
                if (effectEntry.permanent) {
                    // Temporary passive effects are reapplied with their full configured duration
                    // on every pass while the item stays equipped.
                    applyPermanentEffect(player, effectEntry);
                } else {
                    applyTemporaryEffect(player, effectEntry);
                }
            }
        }
    }

    /**
     * ✅ Process Curios passive effects safely
     */
    private static void processCuriosPassiveEffects(Player player, Map<String, Set<ActiveEffect>> currentEffects) {
        if (!CuriosIntegration.isCuriosLoaded()) return;

        try {
            List<CuriosIntegration.CuriosItemSlot> curiosItems = CuriosIntegration.getCuriosItemsWithSlots(player);

            for (CuriosIntegration.CuriosItemSlot curiosItem : curiosItems) {
                List<PotionEffectDataManager.PotionEffectEntry> effects =
                        PotionEffectDataManager.getInstance().getPassiveEffects(curiosItem.itemStack.m_41720_());

                for (var effectEntry : effects) {
                    // For Curios, use "isCurio" flag
                    if (effectEntry.isCurio || shouldApplyEffectForSlot(effectEntry, curiosItem.slotType)) {
                        // ✅ Track this Curios effect
                        ActiveEffect activeEffect = new ActiveEffect(
                                effectEntry.effect,
                                effectEntry.amplifier,
                                curiosItem.slotType, // Use curios slot type
                                curiosItem.itemStack.m_41720_(),
                                effectEntry.permanent ? 40 : effectEntry.duration
                        );

                        // Curios effects share the map with equipment slot names. A Curios slot
                        // type equal to an equipment name lands in the same set.
                        currentEffects.computeIfAbsent(curiosItem.slotType, k -> new HashSet<>()).add(activeEffect);

                        // ✅ Apply the effect based on permanence setting
                        if (effectEntry.permanent) {
                            applyPermanentEffect(player, effectEntry);
                        } else {
                            applyTemporaryEffect(player, effectEntry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Effects added before the exception stay in currentEffects, and the caller still goes
            // on to cleanup and the put.
            PotionEffectsModify.LOGGER.error("Error in processCuriosPassiveEffects: {}", e.getMessage());
        }
    }

    /**
     * ✅ Clean up effects that are no longer active
     */
    private static void cleanupInactiveEffects(Player player, Map<String, Set<ActiveEffect>> currentEffects) {
        UUID playerId = player.m_20148_();
        Map<String, Set<ActiveEffect>> previousEffects = playerActiveEffects.get(playerId);

        // There is no snapshot on the first pass or after a logout or respawn reset, so nothing is
        // removed then.
        if (previousEffects == null) return;

        // ✅ Find effects that are no longer active
        for (Map.Entry<String, Set<ActiveEffect>> entry : previousEffects.entrySet()) {
            String slot = entry.getKey();
            Set<ActiveEffect> oldEffects = entry.getValue();
            // A slot absent from the new map is compared against an empty set, so every old effect
            // in that slot is removed.
            Set<ActiveEffect> newEffects = currentEffects.getOrDefault(slot, Collections.emptySet());

            // ✅ Remove effects that are no longer present in this slot
            for (ActiveEffect oldEffect : oldEffects) {
                // Comparison is per slot and uses ActiveEffect.equals, so all four fields must
                // match for an effect to count as still present. An effect another slot still
                // gives at the same level stays, since removal takes the whole effect type.
                boolean givenElsewhere = currentEffects.values().stream().anyMatch(effects -> effects.stream()
                        .anyMatch(e -> e.effect == oldEffect.effect && e.amplifier == oldEffect.amplifier));
                if (!newEffects.contains(oldEffect) && !givenElsewhere) {
                    removeEffect(player, oldEffect);
                }
            }
        }
    }

    /**
     * ✅ Remove a specific effect from the player
     */
    private static void removeEffect(Player player, ActiveEffect activeEffect) {
        try {
            // ✅ Check if the player still has this effect instance
            MobEffectInstance currentEffect = player.m_21124_(activeEffect.effect);

            // An instance at a different amplifier, or one that outlasts what this source applied
            // (a potion drunk since), is left alone. On a match, the whole effect type is removed.
            if (currentEffect != null && currentEffect.m_19564_() == activeEffect.amplifier
                    && currentEffect.m_19557_() <= activeEffect.duration) {
                // ✅ Only remove if it's the same effect we applied
                player.m_21195_(activeEffect.effect);

                PotionEffectsModify.LOGGER.debug("Removed effect {} from {} slot",
                        activeEffect.effect.m_19482_().getString(), activeEffect.sourceSlot);
            }
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error removing effect: {}", e.getMessage());
        }
    }

    /**
     * ✅ Process onHit effects with slot awareness - only affects attacking player's slots
     */
    private static void processOnHitEffectsBySlot(Player attacker, LivingEntity victim) {
        try {
            // The hands use fixed names that equal getSlotName output, so slot rules treat both
            // paths alike.
            ItemStack mainHandItem = attacker.m_21205_();
            if (!mainHandItem.m_41619_()) {
                processOnHitForSpecificSlot(attacker, victim, mainHandItem, "mainhand");
            }

            // Also check offhand
            ItemStack offHandItem = attacker.m_21206_();
            if (!offHandItem.m_41619_()) {
                processOnHitForSpecificSlot(attacker, victim, offHandItem, "offhand");
            }

            // ✅ Also check armor pieces that might provide onHit effects
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Skipping the hands keeps their entries from rolling chance twice per hit.
                if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
                    continue; // Already handled above
                }

                ItemStack armorItem = attacker.m_6844_(slot);
                if (!armorItem.m_41619_()) {
                    String slotName = getSlotName(slot);
                    processOnHitForSpecificSlot(attacker, victim, armorItem, slotName);
                }
            }
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error in processOnHitEffectsBySlot: {}", e.getMessage());
        }
    }

    /**
     * ✅ Process onHit effects for a specific item/slot combination
     */
    private static void processOnHitForSpecificSlot(Player attacker, LivingEntity victim,
                                                    ItemStack itemStack, String slotName) {
        List<PotionEffectDataManager.PotionEffectEntry> effects =
                PotionEffectDataManager.getInstance().getOnHitEffects(itemStack.m_41720_());

        // Each matching entry rolls on its own. nextFloat is in [0, 1), so a chance of 1.0 always
        // passes and 0.25 passes about one hit in four.
        for (var effectEntry : effects) {
            // Check if this effect should apply to this slot
            if (shouldApplyEffectForSlot(effectEntry, slotName)) {
                // Check chance
                if (RANDOM.nextFloat() <= effectEntry.chance) {
                    applyTemporaryEffect(victim, effectEntry);
                }
            }
        }
    }

    /**
     * ✅ Process onHurt effects with slot awareness
     */
    private static void processOnHurtEffectsBySlot(Player victim) {
        // One exception aborts the remaining slots for this hit.
        try {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // All six slots are checked, hands included. Effects go on the hurt player.
                ItemStack itemStack = victim.m_6844_(slot);

                if (!itemStack.m_41619_()) {
                    String slotName = getSlotName(slot);

                    List<PotionEffectDataManager.PotionEffectEntry> effects =
                            PotionEffectDataManager.getInstance().getOnHurtEffects(itemStack.m_41720_());

                    for (var effectEntry : effects) {
                        if (shouldApplyEffectForSlot(effectEntry, slotName)) {
                            // Check chance
                            if (RANDOM.nextFloat() <= effectEntry.chance) {
                                applyTemporaryEffect(victim, effectEntry);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error in processOnHurtEffectsBySlot: {}", e.getMessage());
        }
    }

    /**
     * ✅ Get the string name for an equipment slot
     */
    private static String getSlotName(EquipmentSlot slot) {
        // No default branch, so this must list every EquipmentSlot constant. Names must stay
        // lowercase because the aliases below compare case-sensitively.
        return switch (slot) {
            case MAINHAND -> "mainhand";
            case OFFHAND -> "offhand";
            case FEET -> "feet";
            case LEGS -> "legs";
            case CHEST -> "chest";
            case HEAD -> "head";
        };
    }

    private static boolean shouldApplyEffectForSlot(PotionEffectDataManager.PotionEffectEntry effectEntry, String currentSlot) {
        // "any" and exact names match case-insensitively, but aliases only match the lowercase
        // names produced by getSlotName.
        if ("any".equalsIgnoreCase(effectEntry.slot)) {
            return true;
        }

        if (currentSlot.equalsIgnoreCase(effectEntry.slot)) {
            return true;
        }

        // Handle aliases
        return switch (effectEntry.slot.toLowerCase()) {
            case "helmet" -> "head".equals(currentSlot);
            case "chestplate" -> "chest".equals(currentSlot);
            case "leggings" -> "legs".equals(currentSlot);
            case "boots" -> "feet".equals(currentSlot);
            case "weapon" -> "mainhand".equals(currentSlot) || "offhand".equals(currentSlot);
            case "armor" -> "head".equals(currentSlot) || "chest".equals(currentSlot) ||
                    "legs".equals(currentSlot) || "feet".equals(currentSlot);
            default -> false;
        };
    }

    /**
     * ✅ Apply a permanent effect with dynamic level handling
     */
    private static void applyPermanentEffect(LivingEntity entity, PotionEffectDataManager.PotionEffectEntry effectEntry) {
        // Nothing is added while an instance at the configured amplifier exists, whatever its
        // remaining duration.
        try {
            // ✅ Check if entity already has this effect at the correct level
            MobEffectInstance currentEffect = entity.m_21124_(effectEntry.effect);

            // ✅ Only apply if effect is missing or at wrong level
            if (currentEffect == null || currentEffect.m_19564_() != effectEntry.amplifier) {
                // ✅ Create a new effect instance with a short duration that gets refreshed
                MobEffectInstance effectInstance = new MobEffectInstance(
                        effectEntry.effect,
                        40, // 2 seconds - short enough that they can be refreshed
                        effectEntry.amplifier,
                        false, // ambient
                        false, // visible
                        true   // show icon
                );

                // Added with an icon but no particles.
                entity.m_7292_(effectInstance);
            }
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error applying permanent effect: {}", e.getMessage());
        }
    }

    /**
     * ✅ Apply a temporary effect
     */
    private static void applyTemporaryEffect(LivingEntity entity, PotionEffectDataManager.PotionEffectEntry effectEntry) {
        try {
            // The duration comes from the entry, counted in the same units formatDuration divides
            // by 20. Particles are shown.
            MobEffectInstance effectInstance = new MobEffectInstance(
                    effectEntry.effect,
                    effectEntry.duration,
                    effectEntry.amplifier,
                    false, // ambient
                    true,  // visible (show particles for temporary effects)
                    true   // show icon
            );

            entity.m_7292_(effectInstance);
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error applying temporary effect: {}", e.getMessage());
        }
    }

    /**
     * ✅ Clean up player data when they disconnect or respawn
     */
    public static void cleanupPlayer(UUID playerId) {
        // Only drops tracking; effects already on the player stay. The next pass then starts with
        // no snapshot.
        playerActiveEffects.remove(playerId);
    }

    /**
     * ✅ Get current active effects for a player
     */
    public static Map<String, Set<ActiveEffect>> getPlayerActiveEffects(Player player) {
        // Returns the tracked map itself, not a copy, so callers must not modify it. The fallback
        // empty map is immutable.
        return playerActiveEffects.getOrDefault(player.m_20148_(), Collections.emptyMap());
    }

    /**
     * ✅ Handle player disconnect to clean up data
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer instances have tracking cleared.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            cleanupPlayer(serverPlayer.m_20148_());
            PotionEffectsModify.LOGGER.debug("Cleaned up data for player: {}", serverPlayer.m_7755_().getString());
        }
    }

    /**
     * ✅ Handle player respawn to reset effect tracking
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // After the reset, the first pass after respawn removes nothing because no previous
        // snapshot exists.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // ✅ Clear all active effects tracking on respawn
            cleanupPlayer(serverPlayer.m_20148_());
            PotionEffectsModify.LOGGER.debug("Reset effects for respawned player: {}", serverPlayer.m_7755_().getString());
        }
    }
}
