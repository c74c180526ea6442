// Stand-in of Minecraft's mutable text component: text, its formatting and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final Set<ChatFormatting> style = new LinkedHashSet<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        // All formats are kept here, so two colors both stay; the game's style holds one color,
        // the last one applied.
        style.addAll(Arrays.asList(formats));
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style.add(format);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public String getString() {
        return text + siblings.stream().map(Component::getString).collect(Collectors.joining());
    }

    /**
     * The text with its formatting in brackets, as "[gold,bold]Potion Effects:".
     */
    @Override
    public String toString() {
        String own = style.isEmpty() ? text : style.stream().map(f -> f.name().toLowerCase()).collect(Collectors.joining(",", "[", "]")) + text;
        return own + siblings.stream().map(Object::toString).collect(Collectors.joining());
    }
}
