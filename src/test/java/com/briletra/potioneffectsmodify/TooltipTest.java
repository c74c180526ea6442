/*
 * Checks the tooltip lines for a helmet with its own effects, for boots that only belong to a set,
 * and for a plain stick. Each expected line is a component's toString form, with its formatting in
 * brackets before the text, as game.run returns them one per line.
 */
package com.briletra.potioneffectsmodify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class TooltipTest {
    @Test
    void theTooltipListsTheItemsEffectsAndItsSetTiers(@TempDir Path pack) throws Exception {
        Game game = Packs.start(pack, "data/t/potion_effects/a.json", """
                {"minecraft:iron_helmet": {"passive_effects": [{"effect": "minecraft:night_vision", "amplifier": 1, "duration": 130, "slot": "head"}],
                                           "on_hit_effects": [{"effect": "minecraft:poison", "duration": 60, "chance": 0.25}]},
                 "sets": [{"id": "t:iron", "display_name": "Iron Guard", "piece_match": {"tag": "t:iron"},
                           "tiers": [{"required_pieces": 4, "on_hurt_effects": [{"effect": "minecraft:resistance", "duration": 40}]},
                                     {"required_pieces": 2, "passive_effects": [{"effect": "minecraft:speed", "permanent": true}]}]}]}""",
                "data/t/tags/items/iron.json", """
                {"values": ["minecraft:iron_helmet", "minecraft:iron_boots"]}""");

        // Tiers print by ascending required pieces, 2 before 4, although the JSON lists 4 first. A
        // permanent effect shows (Permanent) in place of seconds, and seconds are ticks over 20,
        // so 40 ticks reads 2s.
        List<String> setLines = List.of("[yellow,bold]Set: Iron Guard", "[gray] 2 pieces:", "[green] - Speed I (Permanent)",
                "[gray] 4 pieces:", "[blue,bold]On Hurt:", "[blue] * Resistance I (2s)");
        // Amplifier 1 shows as II and a missing one as I. A duration of 130 ticks shows 6s, so
        // half seconds are dropped. Chance 0.25 shows as 25%, and the slot appears in brackets.
        List<String> helmet = List.of("Iron Helmet", " ", "[gold,bold]Potion Effects:", "[green] - Night Vision II (6s) [head]",
                "[dark_red,bold]On Hit:", "[red] * Poison I (3s) [25%]");
        // lines() splits the single returned string, so the order of the lines is part of the
        // check.
        assertEquals(concat(helmet, setLines), game.run("tooltip minecraft:iron_helmet").lines().toList());
        // A piece with no effects of its own still shows its set; an item with neither gets no lines.
        assertEquals(concat(List.of("Iron Boots", " ", "[gold,bold]Potion Effects:"), setLines), game.run("tooltip minecraft:iron_boots").lines().toList());
        assertEquals(List.of("Stick"), game.run("tooltip minecraft:stick").lines().toList());
    }

    private static List<String> concat(List<String> first, List<String> second) {
        return Stream.concat(first.stream(), second.stream()).toList();
    }
}
