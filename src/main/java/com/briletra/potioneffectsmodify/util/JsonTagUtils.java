package com.briletra.potioneffectsmodify.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Turns JSON written in data files into NBT: objects become compounds, arrays lists, booleans
 * bytes, whole numbers ints, other numbers doubles, and strings strings. JSON nulls are left out.
 */
public class JsonTagUtils {
    /**
     * Returns null for anything that is not a JSON object.
     */
    @Nullable
    public static CompoundTag jsonToCompound(@Nullable JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }

        CompoundTag compound = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            Tag tag = jsonToTag(entry.getValue());
            if (tag != null) {
                compound.m_128365_(entry.getKey(), tag);
            }
        }
        return compound;
    }

    @Nullable
    private static Tag jsonToTag(JsonElement element) {
        if (element.isJsonObject()) {
            return jsonToCompound(element);
        }

        if (element.isJsonArray()) {
            ListTag list = new ListTag();
            for (JsonElement child : element.getAsJsonArray()) {
                Tag tag = jsonToTag(child);
                if (tag != null) {
                    list.add(tag);
                }
            }
            return list;
        }

        if (!element.isJsonPrimitive()) {
            return null;
        }

        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return ByteTag.m_128273_(primitive.getAsBoolean());
        }
        if (primitive.isNumber()) {
            // Written without a fraction or exponent, and in int range, a number is an int.
            String text = primitive.getAsString();
            double value = primitive.getAsDouble();
            boolean whole = text.matches("-?\\d+") && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE;
            return whole ? IntTag.m_128679_((int) value) : DoubleTag.m_128500_(value);
        }
        return StringTag.m_129297_(primitive.getAsString());
    }
}
