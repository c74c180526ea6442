package com.briletra.potioneffectsmodify;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

import standin.Game;

/**
 * Writes a small data pack and starts the mod on it through the stand-in game.
 */
final class Packs {
    private Packs() {
    }

    /**
     * Takes pairs of a path under the pack folder and the file's text.
     */
    static Game start(Path pack, String... pathsAndTexts) throws Exception {
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            Path file = pack.resolve(pathsAndTexts[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, pathsAndTexts[i + 1]);
        }
        return Game.start(PotionEffectsModify.class, pack);
    }

    static MobEffect effect(String path) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", path));
    }
}
