// Stand-in of Minecraft's mob effect: its id and whether it is beneficial.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's constructor takes a category and colour; this stub takes an id and a flag.
 */
public class MobEffect {
    private final ResourceLocation id;
    private final boolean beneficial;

    public MobEffect(ResourceLocation id, boolean beneficial) {
        this.id = id;
        this.beneficial = beneficial;
    }

    public String m_19481_() {
        return "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_19482_() {
        return Component.m_237115_(m_19481_());
    }

    public boolean m_19486_() {
        return beneficial;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
