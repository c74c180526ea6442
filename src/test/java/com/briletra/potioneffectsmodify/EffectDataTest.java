/*
 * Checks that a reload reads potion_effects files into PotionEffectDataManager and that lookups by
 * stack return the right effects from direct item keys, "#" tag keys, rules that match on item
 * plus nbt, and set bonuses with tiers. The first test loads one well-formed file and an item tag,
 * and checks both the given values and the defaults filled in for left-out fields. The second
 * mixes a non-object file and many bad entries with good ones, and checks that each bad part is
 * dropped on its own. Both read the shared instance from getInstance after Packs.start has written
 * the pack and started the game.
 */
package com.briletra.potioneffectsmodify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.ItemEffects;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.OnHitEffect;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.PassiveEffect;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.SetBonus;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.TriggerTarget;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class EffectDataTest {
    @Test
    void aReloadReadsItemAndTagKeysRulesAndSets(@TempDir Path pack) throws Exception {
        // The tag file puts diamond and emerald in t:gems, which both the "#t:gems" key and the
        // set's piece_match use.
        Game game = Packs.start(pack, "data/t/potion_effects/a.json", """
                {"minecraft:apple": {"passive_effects": [{"effect": "minecraft:speed"}]},
                 "#t:gems": {"on_hit_effects": [{"effect": "minecraft:poison", "target": "attacker"}]},
                 "rules": [{"match": {"item": "minecraft:apple", "nbt": {"Golden": true, "Lore": ["a"]}},
                            "on_hurt_effects": [{"effect": "minecraft:absorption", "amplifier": 3, "duration": 9, "chance": 0.5, "slot": "offhand"}]}],
                 "sets": [{"id": "t:gems", "piece_match": {"tag": "t:gems"}, "tiers": [{"required_pieces": 2, "passive_effects": [{"effect": "minecraft:luck"}]}]}]}""",
                "data/t/tags/items/gems.json", """
                {"values": ["minecraft:diamond", "minecraft:emerald"]}""");
        PotionEffectDataManager data = PotionEffectDataManager.getInstance();

        ItemEffects apple = data.getEffects(game.stack("minecraft:apple", null));
        PassiveEffect speed = apple.passiveEffects.get(0);
        // Only the effect is given, so this traces the defaults: amplifier 0, duration 40, not
        // permanent, slot "any".
        assertEquals(List.of(Packs.effect("speed"), 0, 40, false, "any"), List.of(speed.effect, speed.amplifier, speed.duration, speed.permanent, speed.slot));
        // The rule needs nbt, so a plain apple gets only the direct key's effect.
        assertTrue(apple.onHurtEffects.isEmpty());

        // The stack has Golden:1b, Lore ["a","b"] and an extra key; the rule's JSON true matches
        // the byte, its one-element Lore list still matches the longer list, and the extra key
        // does not stop the match.
        ItemEffects goldenApple = data.getEffects(game.stack("minecraft:apple", "{Golden:1b,Lore:[\"a\",\"b\"],Other:2}"));
        // The direct key's speed stays alongside the rule's effect, so the two sources add up.
        assertEquals(1, goldenApple.passiveEffects.size());
        OnHitEffect absorption = goldenApple.onHurtEffects.get(0);
        // No target was given, so an on-hurt effect reads as VICTIM.
        assertEquals(List.of(Packs.effect("absorption"), 3, 9, 0.5, "offhand", TriggerTarget.VICTIM),
                List.of(absorption.effect, absorption.amplifier, absorption.duration, absorption.chance, absorption.slot, absorption.target));

        // Emerald has no key of its own, so its effect comes only through the "#t:gems" tag key.
        OnHitEffect poison = data.getEffects(game.stack("minecraft:emerald", null)).onHitEffects.get(0);
        // "attacker" on an on-hit entry reads as SELF, and a left-out chance reads as 1.0.
        assertEquals(List.of(Packs.effect("poison"), 1.0, TriggerTarget.SELF), List.of(poison.effect, poison.chance, poison.target));
        // An item that nothing matches gets the shared EMPTY object itself, checked by identity.
        assertSame(ItemEffects.EMPTY, data.getEffects(game.stack("minecraft:stick", null)));

        List<SetBonus> sets = data.getSetBonusesForStack(game.stack("minecraft:diamond", null));
        // With no name in the data, the display name is the set id.
        assertEquals("t:gems", sets.get(0).getDisplayName());
        assertEquals(2, sets.get(0).tiers.get(0).requiredPieces);
        assertEquals(Packs.effect("luck"), sets.get(0).tiers.get(0).effects.passiveEffects.get(0).effect);
    }

    @Test
    void badEntriesAreSkippedAndTheRestKept(@TempDir Path pack) throws Exception {
        // a_list.json holds a top-level array rather than an object, and the reload still reads
        // b.json.
        Game game = Packs.start(pack, "data/t/potion_effects/a_list.json", "[1, 2]", "data/t/potion_effects/b.json", """
                {"minecraft:no_such_item": {"passive_effects": [{"effect": "minecraft:speed"}]},
                 "minecraft:apple": {"passive_effects": [{"effect": "minecraft:no_such_effect"}, {"effect": "minecraft:haste"}],
                                     "on_hit_effects": [{"effect": "minecraft:poison", "chance": 1.5}, {"effect": "minecraft:wither", "chance": -0.2}]},
                 "minecraft:stick": {"passive_effects": [{"effect": "minecraft:no_such_effect"}]},
                 "rules": [{"match": {}, "passive_effects": [{"effect": "minecraft:luck"}]},
                           {"match": {"item": "minecraft:bow", "nbt": "{Broken:1b}"}, "passive_effects": [{"effect": "minecraft:luck"}]},
                           {"match": {"item": "minecraft:no_such_item", "tag": "t:bows"}, "passive_effects": [{"effect": "minecraft:luck"}]}],
                 "sets": [{"id": "t:kept", "piece_match": {"item": "minecraft:bow"},
                           "tiers": [{"required_pieces": 0, "passive_effects": [{"effect": "minecraft:luck"}]},
                                     {"required_pieces": 2, "passive_effects": [{"effect": "minecraft:no_such_effect"}]}]}],
                 "set_bonuses": [{"id": "t:ignored", "piece_match": {"item": "minecraft:bow"}, "tiers": [{"required_pieces": 1, "passive_effects": [{"effect": "minecraft:speed"}]}]}]}""",
                "data/t/tags/items/bows.json", """
                {"values": ["minecraft:bow"]}""");
        PotionEffectDataManager data = PotionEffectDataManager.getInstance();

        // An unknown effect drops only itself, and chance is clamped into 0 to 1.
        ItemEffects apple = data.getEffects(game.stack("minecraft:apple", null));
        assertEquals(List.of(Packs.effect("haste")), apple.passiveEffects.stream().map(e -> e.effect).toList());
        assertEquals(List.of(1.0, 0.0), apple.onHitEffects.stream().map(e -> e.chance).toList());
        // An entry left with no effects, an empty matcher, a malformed nbt matcher and an unknown
        // item each register nothing, so no item gets luck.
        assertSame(ItemEffects.EMPTY, data.getEffects(game.stack("minecraft:stick", null)));
        // The bow here carries exactly the nbt that the rule's string spells out, so it is the
        // string form of the matcher that makes the rule register nothing, not a mismatch.
        assertSame(ItemEffects.EMPTY, data.getEffects(game.stack("minecraft:bow", "{Broken:1b}")));

        // "sets" is read over "set_bonuses"; required_pieces below one becomes one and the empty
        // tier is dropped.
        assertEquals(List.of("t:kept"), data.getSetBonuses().stream().map(set -> set.id).toList());
        // The one tier left is the one written with required_pieces 0; the tier at 2 had only an
        // unknown effect.
        assertEquals(List.of(1), data.getSetBonuses().get(0).tiers.stream().map(tier -> tier.requiredPieces).toList());
    }
}
