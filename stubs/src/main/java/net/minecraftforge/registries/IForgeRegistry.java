// Stand-in of Forge's registry: values by id and ids by value; an unknown id gives the registry's
// default (air for items), or null where it has none.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new LinkedHashMap<>();
    @Nullable
    private final V defaultValue;

    IForgeRegistry(@Nullable V defaultValue) {
        this.defaultValue = defaultValue;
    }

    void register(String path, V value) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        values.put(id, value);
        keys.put(value, id);
    }

    @Nullable
    public V getValue(ResourceLocation id) {
        return values.getOrDefault(id, defaultValue);
    }

    public boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    @Nullable
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    public Collection<V> getValues() {
        return values.values();
    }
}
