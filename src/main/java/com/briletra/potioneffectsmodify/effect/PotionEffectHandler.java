/*
 * Grants potion effects to players from the items they have equipped and from any set bonuses they
 * qualify for. At the end of each player tick it gathers passive effects from equipped stacks
 * whose configured slot matches, plus those of every active set tier, keeps one entry per
 * MobEffect and applies them. On damage it gathers the attacker's on-hit effects and the damaged
 * player's on-hurt effects the same way, keeps one per effect and target, rolls each against its
 * chance and applies it. Both paths read the shared PotionEffectDataManager instance and do
 * nothing while it is null.
 */
package com.briletra.potioneffectsmodify.effect;

import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;
import com.briletra.potioneffectsmodify.util.EquipmentUtils;
import com.briletra.potioneffectsmodify.util.EquipmentUtils.EquippedStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PotionEffectHandler {
	/**
	 * One generator shared across all damage events for the chance rolls.
	 */
	private final Random random = new Random();

	@SubscribeEvent
	public void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// PlayerTickEvent fires in both START and END phases, so filtering to END applies effects
		// once per tick rather than twice.
		if(event.phase != TickEvent.Phase.END) {
			return;
		}

		Player player = event.player;
		if(player.m_9236_().f_46443_) {
			return;
		}

		PotionEffectDataManager manager = PotionEffectDataManager.getInstance();
		if(manager == null) {
			return;
		}

		List<EquippedStack> equippedStacks = EquipmentUtils.getEquippedStacks(player);
		applyPassiveEffects(player, collectPassiveEffects(equippedStacks, manager));
	}

	@SubscribeEvent
	public void onLivingDamage(LivingDamageEvent event) {
		PotionEffectDataManager manager = PotionEffectDataManager.getInstance();
		if(manager == null) {
			return;
		}

		// Only a Player source entity gets its on-hit effects applied, with the damaged entity as
		// victim.
		Entity attacker = event.getSource().m_7639_();
		if(attacker instanceof Player player) {
			List<EquippedStack> equippedStacks = EquipmentUtils.getEquippedStacks(player);
			applyTriggeredEffects(player, event.getEntity(), collectTriggeredEffects(equippedStacks, manager, true));
		}

		// The damaged player is passed as both attacker and victim, so on-hurt effects land on
		// that player whether their target is SELF or VICTIM. When a player hits a player, both
		// branches run.
		if(event.getEntity() instanceof Player player) {
			List<EquippedStack> equippedStacks = EquipmentUtils.getEquippedStacks(player);
			applyTriggeredEffects(player, player, collectTriggeredEffects(equippedStacks, manager, false));
		}
	}

	/**
	 * Per-stack effects are filtered by slot, but set tier effects are added with no slot check.
	 * Duplicates are kept here and resolved in applyPassiveEffects.
	 */
	private List<PotionEffectDataManager.PassiveEffect> collectPassiveEffects(List<EquippedStack> equippedStacks, PotionEffectDataManager manager) {
		List<PotionEffectDataManager.PassiveEffect> passiveEffects = new ArrayList<>();
		for(EquippedStack equippedStack : equippedStacks) {
			PotionEffectDataManager.ItemEffects effects = manager.getEffects(equippedStack.stack());
			addMatchingPassiveEffects(passiveEffects, effects.passiveEffects, equippedStack.slotId());
		}

		for(PotionEffectDataManager.SetTier tier : getActiveSetTiers(equippedStacks, manager)) {
			passiveEffects.addAll(tier.effects.passiveEffects);
		}

		return passiveEffects;
	}

	/**
	 * onHit true reads onHitEffects, false reads onHurtEffects. Otherwise this matches
	 * collectPassiveEffects, including the unfiltered set tier effects.
	 */
	private List<PotionEffectDataManager.OnHitEffect> collectTriggeredEffects(List<EquippedStack> equippedStacks, PotionEffectDataManager manager, boolean onHit) {
		List<PotionEffectDataManager.OnHitEffect> triggeredEffects = new ArrayList<>();
		for(EquippedStack equippedStack : equippedStacks) {
			PotionEffectDataManager.ItemEffects effects = manager.getEffects(equippedStack.stack());
			List<PotionEffectDataManager.OnHitEffect> source = onHit ? effects.onHitEffects : effects.onHurtEffects;
			addMatchingTriggeredEffects(triggeredEffects, source, equippedStack.slotId());
		}

		for(PotionEffectDataManager.SetTier tier : getActiveSetTiers(equippedStacks, manager)) {
			List<PotionEffectDataManager.OnHitEffect> source = onHit ? tier.effects.onHitEffects : tier.effects.onHurtEffects;
			triggeredEffects.addAll(source);
		}

		return triggeredEffects;
	}

	/**
	 * Every tier whose requiredPieces is at or below the matched count is active, so tiers stack.
	 * With tiers at 2 and 4 pieces, wearing 4 activates both and wearing 3 activates only the
	 * 2-piece tier.
	 */
	private List<PotionEffectDataManager.SetTier> getActiveSetTiers(List<EquippedStack> equippedStacks, PotionEffectDataManager manager) {
		List<PotionEffectDataManager.SetTier> activeTiers = new ArrayList<>();
		for(PotionEffectDataManager.SetBonus setBonus : manager.getSetBonuses()) {
			int pieces = EquipmentUtils.countMatching(equippedStacks, setBonus.pieceMatch);
			for(PotionEffectDataManager.SetTier tier : setBonus.tiers) {
				if(pieces >= tier.requiredPieces) {
					activeTiers.add(tier);
				}
			}
		}

		return activeTiers;
	}

	private void addMatchingPassiveEffects(List<PotionEffectDataManager.PassiveEffect> destination, List<PotionEffectDataManager.PassiveEffect> effects, String slotId) {
		for(PotionEffectDataManager.PassiveEffect effect : effects) {
			if(matchesSlot(effect.slot, slotId)) {
				destination.add(effect);
			}
		}
	}

	private void addMatchingTriggeredEffects(List<PotionEffectDataManager.OnHitEffect> destination, List<PotionEffectDataManager.OnHitEffect> effects, String slotId) {
		for(PotionEffectDataManager.OnHitEffect effect : effects) {
			if(matchesSlot(effect.slot, slotId)) {
				destination.add(effect);
			}
		}
	}

	/**
	 * "any" in any case matches every slot. Otherwise a leading "curios:" is stripped before a
	 * case-insensitive compare, so "curios:ring" matches slot id "RING".
	 */
	private boolean matchesSlot(String expectedSlot, String slotId) {
		if("any".equalsIgnoreCase(expectedSlot)) {
			return true;
		}

		String normalized = expectedSlot;
		if(normalized.startsWith("curios:")) {
			normalized = normalized.substring("curios:".length());
		}

		return normalized.equalsIgnoreCase(slotId);
	}

	private void applyPassiveEffects(Player player, List<PotionEffectDataManager.PassiveEffect> passiveEffects) {
		// merge keeps one entry per MobEffect, chosen by pickStrongerPassive. LinkedHashMap
		// preserves first-seen order for application.
		Map<MobEffect, PotionEffectDataManager.PassiveEffect> resolvedEffects = new LinkedHashMap<>();
		for(PotionEffectDataManager.PassiveEffect effect : passiveEffects) {
			resolvedEffects.merge(effect.effect, effect, this::pickStrongerPassive);
		}

		for(PotionEffectDataManager.PassiveEffect effect : resolvedEffects.values()) {
			// Effects are reapplied every tick, so a permanent effect's 60-tick duration is
			// refreshed before it runs out for as long as the source stays equipped.
			int duration = effect.permanent ? 60 : effect.duration;
			// The three flags are ambient, visible and showIcon: ambient, no particles, icon
			// shown.
			MobEffectInstance instance = new MobEffectInstance(effect.effect, duration, effect.amplifier, true, false, true);
			player.m_7292_(instance);
		}
	}

	private void applyTriggeredEffects(Player attacker, LivingEntity victim, List<PotionEffectDataManager.OnHitEffect> triggeredEffects) {
		// Keying on effect and target lets the same effect aimed at self and at the victim both
		// survive the merge.
		Map<TriggeredEffectKey, PotionEffectDataManager.OnHitEffect> resolvedEffects = new LinkedHashMap<>();
		for(PotionEffectDataManager.OnHitEffect effect : triggeredEffects) {
			resolvedEffects.merge(new TriggeredEffectKey(effect.effect, effect.target), effect, this::pickStrongerTriggered);
		}

		for(PotionEffectDataManager.OnHitEffect effect : resolvedEffects.values()) {
			// nextDouble is in [0, 1), so chance 0.25 passes when the roll is at most 0.25, about
			// a quarter of the time. Any chance of 1 or more always passes.
			if(random.nextDouble() > effect.chance) {
				continue;
			}

			// Every target other than SELF goes to the victim.
			LivingEntity target = effect.target == PotionEffectDataManager.TriggerTarget.SELF ? attacker : victim;
			MobEffectInstance instance = new MobEffectInstance(effect.effect, effect.duration, effect.amplifier, true, false, true);
			target.m_7292_(instance);
		}
	}

	/**
	 * Higher amplifier wins first, then longer effective duration, with permanent counting as 60,
	 * then permanent over timed. Full ties keep the earlier entry. Example: with equal amplifiers,
	 * a timed 200-tick effect beats a permanent one, because 200 > 60.
	 */
	private PotionEffectDataManager.PassiveEffect pickStrongerPassive(PotionEffectDataManager.PassiveEffect current, PotionEffectDataManager.PassiveEffect challenger) {
		if(challenger.amplifier != current.amplifier) {
			return challenger.amplifier > current.amplifier ? challenger : current;
		}

		int challengerDuration = challenger.permanent ? 60 : challenger.duration;
		int currentDuration = current.permanent ? 60 : current.duration;
		if(challengerDuration != currentDuration) {
			return challengerDuration > currentDuration ? challenger : current;
		}

		if(challenger.permanent != current.permanent) {
			return challenger.permanent ? challenger : current;
		}

		return current;
	}

	/**
	 * Compares amplifier, then chance, then duration, each higher-wins. Full ties keep the entry
	 * collected first.
	 */
	private PotionEffectDataManager.OnHitEffect pickStrongerTriggered(PotionEffectDataManager.OnHitEffect current, PotionEffectDataManager.OnHitEffect challenger) {
		if(challenger.amplifier != current.amplifier) {
			return challenger.amplifier > current.amplifier ? challenger : current;
		}

		if(challenger.chance != current.chance) {
			return challenger.chance > current.chance ? challenger : current;
		}

		if(challenger.duration != current.duration) {
			return challenger.duration > current.duration ? challenger : current;
		}

		return current;
	}

	/**
	 * The record's generated equals and hashCode over both fields make it usable as the merge key.
	 */
	private record TriggeredEffectKey(MobEffect effect, PotionEffectDataManager.TriggerTarget target) {
	}
}
