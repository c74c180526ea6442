// Stand-in of Minecraft's entity: a level, a UUID, a name and a tick count.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    public int f_19797_;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final String name;

    protected Entity(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public void tick() {
        f_19797_++;
    }
}
