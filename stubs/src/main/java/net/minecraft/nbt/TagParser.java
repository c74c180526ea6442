// Stand-in of Minecraft's SNBT reader: compounds, lists, quoted and bare strings, numbers, true/false.
package net.minecraft.nbt;

public class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /**
     * A bad text throws IllegalArgumentException here; the game's parser throws Brigadier's
     * checked CommandSyntaxException.
     */
    public static CompoundTag m_129359_(String text) {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skipSpaces();
        if (!(tag instanceof CompoundTag compound) || parser.pos < text.length()) {
            throw parser.error("Expected one compound");
        }
        return compound;
    }

    private Tag value() {
        if (next('{')) {
            CompoundTag tag = new CompoundTag();
            if (!next('}')) {
                do {
                    String key = word();
                    expect(':');
                    tag.m_128365_(key, value());
                } while (next(','));
                expect('}');
            }
            return tag;
        }
        // Typed arrays such as [I;1,2] fail here at the semicolon, where the game reads them into
        // array tags.
        if (next('[')) {
            ListTag list = new ListTag();
            if (!next(']')) {
                do {
                    list.add(value());
                } while (next(','));
                expect(']');
            }
            return list;
        }
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        String word = word();
        if (quoted) {
            return StringTag.m_129297_(word);
        }
        if (word.equals("true") || word.equals("false")) {
            return ByteTag.m_128273_(word.equals("true"));
        }
        try {
            // Only b and d suffixes are read here, so 5s, 5L or 5f, which the game reads as short,
            // long and float tags, become strings.
            if (word.matches("-?\\d+[bB]")) {
                return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            }
            if (word.matches("-?\\d+")) {
                return IntTag.m_128679_(Integer.parseInt(word));
            }
            if (word.matches("-?(\\d+\\.?\\d*|\\.\\d+)[dD]?")) {
                return DoubleTag.m_128500_(Double.parseDouble(word.replaceAll("[dD]$", "")));
            }
        } catch (NumberFormatException e) {
            // Out of range: read as a string, as the game does.
        }
        return StringTag.m_129297_(word);
    }

    private String word() {
        skipSpaces();
        StringBuilder word = new StringBuilder();
        if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
            char quote = text.charAt(pos++);
            while (pos < text.length() && text.charAt(pos) != quote) {
                char c = text.charAt(pos++);
                word.append(c == '\\' && pos < text.length() ? text.charAt(pos++) : c);
            }
            expect(quote);
            return word.toString();
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) {
            word.append(text.charAt(pos++));
        }
        if (word.isEmpty()) {
            throw error("Expected a value");
        }
        return word.toString();
    }

    private boolean next(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}
