/*
 * Carries the complete effect rule list and set bonus list to the client, where they replace
 * PotionEffectDataManager's data. encode writes rules and then sets, and the buffer constructor
 * reads them back in exactly that order. Any field added on one side must be mirrored on the other
 * at the same position, or every later read is misaligned. handle applies the data only when
 * received on the client, deferring the update to the main thread.
 */
package com.briletra.potioneffectsmodify.network;

import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.EffectRule;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.ItemEffects;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.MatchCriteria;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.OnHitEffect;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.PassiveEffect;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.SetBonus;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.SetTier;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.TriggerTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SyncPotionEffectsPacket {
	private final List<EffectRule> rules;
	private final List<SetBonus> setBonuses;

	public SyncPotionEffectsPacket(List<EffectRule> rules, List<SetBonus> setBonuses) {
		// Copies the lists, so later changes to the caller's lists do not alter what gets encoded.
		this.rules = new ArrayList<>(rules);
		this.setBonuses = new ArrayList<>(setBonuses);
	}

	public SyncPotionEffectsPacket(FriendlyByteBuf buf) {
		this.rules = readRules(buf);
		this.setBonuses = readSets(buf);
	}

	public void encode(FriendlyByteBuf buf) {
		buf.writeInt(this.rules.size());
		for(EffectRule rule : this.rules) {
			writeMatch(buf, rule.match);
			writeItemEffects(buf, rule.effects);
		}

		buf.writeInt(this.setBonuses.size());
		for(SetBonus setBonus : this.setBonuses) {
			buf.m_130070_(setBonus.id);
			// A presence flag precedes the optional display name, and readSets reads the flag
			// before deciding whether to read a string.
			buf.writeBoolean(setBonus.displayName != null);
			if(setBonus.displayName != null) {
				buf.m_130070_(setBonus.displayName);
			}

			writeMatch(buf, setBonus.pieceMatch);
			buf.writeInt(setBonus.tiers.size());
			for(SetTier tier : setBonus.tiers) {
				buf.writeInt(tier.requiredPieces);
				writeItemEffects(buf, tier.effects);
			}
		}
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		// A copy received on the server is marked handled and discarded without touching the
		// manager.
		if(!ctx.get().getDirection().getReceptionSide().isClient()) {
			ctx.get().setPacketHandled(true);
			return;
		}

		// enqueueWork moves the manager update off the network thread onto the main thread.
		ctx.get().enqueueWork(() -> {
			PotionEffectDataManager manager = PotionEffectDataManager.getInstance();
			if(manager != null) {
				manager.setData(this.rules, this.setBonuses);
			}
		});

		ctx.get().setPacketHandled(true);
	}

	private static List<EffectRule> readRules(FriendlyByteBuf buf) {
		int ruleCount = buf.readInt();
		List<EffectRule> decodedRules = new ArrayList<>(ruleCount);
		for(int i = 0; i < ruleCount; i++) {
			MatchCriteria match = readMatch(buf);
			ItemEffects effects = readItemEffects(buf);
			decodedRules.add(new EffectRule(match, effects));
		}

		return decodedRules;
	}

	private static List<SetBonus> readSets(FriendlyByteBuf buf) {
		int setCount = buf.readInt();
		List<SetBonus> decodedSets = new ArrayList<>(setCount);
		for(int i = 0; i < setCount; i++) {
			String id = buf.m_130277_();
			String displayName = buf.readBoolean() ? buf.m_130277_() : null;
			MatchCriteria pieceMatch = readMatch(buf);
			// Tiers are appended to the set after construction, keeping their written order.
			SetBonus setBonus = new SetBonus(id, displayName, pieceMatch);

			int tierCount = buf.readInt();
			for(int tierIndex = 0; tierIndex < tierCount; tierIndex++) {
				int requiredPieces = buf.readInt();
				ItemEffects effects = readItemEffects(buf);
				setBonus.tiers.add(new SetTier(requiredPieces, effects));
			}

			decodedSets.add(setBonus);
		}

		return decodedSets;
	}

	private static void writeMatch(FriendlyByteBuf buf, MatchCriteria match) {
		Item indexedItem = match.getIndexedItem();
		// Item, tag and NBT each get a presence boolean, and an absent part writes only that
		// false. An item with no registry key is written as minecraft:air.
		buf.writeBoolean(indexedItem != null);
		if(indexedItem != null) {
			ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(indexedItem);
			buf.m_130085_(itemId == null ? new ResourceLocation("minecraft", "air") : itemId);
		}

		ResourceLocation tagId = match.getTagId();
		buf.writeBoolean(tagId != null);
		if(tagId != null) {
			buf.m_130085_(tagId);
		}

		CompoundTag nbt = match.getNbt();
		buf.writeBoolean(nbt != null);
		if(nbt != null) {
			buf.m_130079_(nbt);
		}
	}

	private static MatchCriteria readMatch(FriendlyByteBuf buf) {
		Item item = null;
		if(buf.readBoolean()) {
			item = ForgeRegistries.ITEMS.getValue(buf.m_130281_());
		}

		ResourceLocation tagId = buf.readBoolean() ? buf.m_130281_() : null;
		CompoundTag nbt = buf.readBoolean() ? buf.m_130260_() : null;
		return new MatchCriteria(item, tagId, nbt);
	}

	/**
	 * Writes three count-prefixed lists in the fixed order passive, on-hit, on-hurt. On-hit and
	 * on-hurt entries share one layout, with the target written as its enum name.
	 */
	private static void writeItemEffects(FriendlyByteBuf buf, ItemEffects effects) {
		buf.writeInt(effects.passiveEffects.size());
		for(PassiveEffect effect : effects.passiveEffects) {
			writeMobEffectId(buf, effect.effect);
			buf.writeInt(effect.amplifier);
			buf.writeInt(effect.duration);
			buf.writeBoolean(effect.permanent);
			buf.m_130070_(effect.slot);
		}

		buf.writeInt(effects.onHitEffects.size());
		for(OnHitEffect effect : effects.onHitEffects) {
			writeMobEffectId(buf, effect.effect);
			buf.writeInt(effect.amplifier);
			buf.writeInt(effect.duration);
			buf.writeDouble(effect.chance);
			buf.m_130070_(effect.slot);
			buf.m_130070_(effect.target.name());
		}

		buf.writeInt(effects.onHurtEffects.size());
		for(OnHitEffect effect : effects.onHurtEffects) {
			writeMobEffectId(buf, effect.effect);
			buf.writeInt(effect.amplifier);
			buf.writeInt(effect.duration);
			buf.writeDouble(effect.chance);
			buf.m_130070_(effect.slot);
			buf.m_130070_(effect.target.name());
		}
	}

	private static ItemEffects readItemEffects(FriendlyByteBuf buf) {
		ItemEffects effects = new ItemEffects();
		int passiveCount = buf.readInt();
		for(int i = 0; i < passiveCount; i++) {
			MobEffect effect = readMobEffect(buf);
			int amplifier = buf.readInt();
			int duration = buf.readInt();
			boolean permanent = buf.readBoolean();
			String slot = buf.m_130277_();
			// Every field is read even when the effect id did not resolve, keeping the buffer
			// aligned. The unresolved entry is then dropped.
			if(effect != null) {
				effects.passiveEffects.add(new PassiveEffect(effect, amplifier, duration, permanent, slot));
			}
		}

		int onHitCount = buf.readInt();
		for(int i = 0; i < onHitCount; i++) {
			MobEffect effect = readMobEffect(buf);
			int amplifier = buf.readInt();
			int duration = buf.readInt();
			double chance = buf.readDouble();
			String slot = buf.m_130277_();
			TriggerTarget target = readTriggerTarget(buf.m_130277_());
			if(effect != null) {
				effects.onHitEffects.add(new OnHitEffect(effect, amplifier, duration, chance, slot, target));
			}
		}

		int onHurtCount = buf.readInt();
		for(int i = 0; i < onHurtCount; i++) {
			MobEffect effect = readMobEffect(buf);
			int amplifier = buf.readInt();
			int duration = buf.readInt();
			double chance = buf.readDouble();
			String slot = buf.m_130277_();
			TriggerTarget target = readTriggerTarget(buf.m_130277_());
			if(effect != null) {
				effects.onHurtEffects.add(new OnHitEffect(effect, amplifier, duration, chance, slot, target));
			}
		}

		return effects;
	}

	/**
	 * A target name that fromString cannot map falls back to VICTIM.
	 */
	private static TriggerTarget readTriggerTarget(String rawTarget) {
		TriggerTarget target = TriggerTarget.fromString(rawTarget);
		return target == null ? TriggerTarget.VICTIM : target;
	}

	private static void writeMobEffectId(FriendlyByteBuf buf, MobEffect effect) {
		ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(effect);
		// An unregistered effect is written as minecraft:empty, so the reader always has an id to
		// consume.
		buf.m_130085_(effectId == null ? new ResourceLocation("minecraft", "empty") : effectId);
	}

	@Nullable
	private static MobEffect readMobEffect(FriendlyByteBuf buf) {
		// May yield null, and readItemEffects drops entries where it does.
		return ForgeRegistries.MOB_EFFECTS.getValue(buf.m_130281_());
	}
}
