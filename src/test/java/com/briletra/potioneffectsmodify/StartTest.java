/*
 * Starts a game on a temporary pack that holds one potion-effects file and checks the result from
 * the outside. The manager from PotionEffectDataManager.getInstance() must report that file's
 * single passive effect for an apple, and the channel must then take a sync packet for the game's
 * player.
 */
package com.briletra.potioneffectsmodify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;
import com.briletra.potioneffectsmodify.network.NetworkHandler;
import com.briletra.potioneffectsmodify.network.SyncPotionEffectsPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class StartTest {
    @Test
    void theGameBuildsTheModRunsSetupAndReloadsThePack(@TempDir Path pack) throws Exception {
        Game game = Packs.start(pack, "data/t/potion_effects/a.json", """
                {"minecraft:apple": {"passive_effects": [{"effect": "minecraft:speed", "amplifier": 2}]}}""");

        List<PotionEffectDataManager.PassiveEffect> passive = PotionEffectDataManager.getInstance().getEffects(game.stack("minecraft:apple", null)).passiveEffects;
        assertEquals(1, passive.size());
        // The amplifier 2 from the JSON arrives unchanged, with no shift by one.
        assertEquals(Packs.effect("speed"), passive.get(0).effect);
        assertEquals(2, passive.get(0).amplifier);

        // Common setup checked for Curios and registered the packet: an unregistered one is refused.
        assertTrue(CuriosIntegration.isCuriosLoaded());
        // Nothing is asserted after the send; an exception thrown by it is what would fail the
        // test.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> game.player), new SyncPotionEffectsPacket(List.of(), List.of()));
    }
}
