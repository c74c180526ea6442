// Stand-in of a Curios inventory: its slot types and their stacks.
package top.theillusivec4.curios.api.type.capability;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class ICuriosItemHandler {
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public ICuriosItemHandler(String... slotTypes) {
        for (String slotType : slotTypes) {
            // One slot per type; Curios sizes types from slot config.
            curios.put(slotType, new ICurioStacksHandler(1));
        }
    }

    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }
}
