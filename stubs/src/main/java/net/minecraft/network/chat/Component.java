// Stand-in of Minecraft's text component: literal and translatable text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /**
     * With no language files here, a key reads as its last part: "effect.minecraft.night_vision"
     * reads "Night Vision".
     */
    static MutableComponent m_237115_(String key) {
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return new MutableComponent(name.toString());
    }
}
