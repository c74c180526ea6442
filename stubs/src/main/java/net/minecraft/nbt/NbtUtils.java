// Stand-in of Minecraft's NBT helpers: only the comparison the mod calls.
package net.minecraft.nbt;

import javax.annotation.Nullable;

public class NbtUtils {
    /**
     * Whether {@code expected} is found in {@code actual}. With partial set, a compound needs only
     * its own keys to match and every element of a list needs some matching element.
     */
    public static boolean m_129235_(@Nullable Tag expected, @Nullable Tag actual, boolean partial) {
        if (expected == actual || expected == null) {
            return true;
        }
        if (actual == null || expected.getClass() != actual.getClass()) {
            return false;
        }
        if (expected instanceof CompoundTag compound) {
            CompoundTag other = (CompoundTag) actual;
            for (String key : compound.keys()) {
                if (!m_129235_(compound.get(key), other.get(key), partial)) {
                    return false;
                }
            }
            return true;
        }
        if (expected instanceof ListTag list && partial) {
            ListTag other = (ListTag) actual;
            if (list.isEmpty()) {
                return other.isEmpty();
            }
            return list.stream().allMatch(element -> other.stream().anyMatch(candidate -> m_129235_(element, candidate, true)));
        }
        return expected.equals(actual);
    }
}
