// Stand-in of the Curios API entry point: each entity's Curios inventory, if it has one.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.ofNullable(INVENTORIES.get(entity));
    }

    /**
     * Stand-in only: gives the entity an inventory with one slot of each type.
     */
    public static ICuriosItemHandler addInventory(LivingEntity entity, String... slotTypes) {
        ICuriosItemHandler inventory = new ICuriosItemHandler(slotTypes);
        INVENTORIES.put(entity, inventory);
        return inventory;
    }
}
