// Stand-in of Minecraft's text formatting codes: only those the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD, BOLD, GREEN, DARK_RED, RED, BLUE, GRAY, DARK_GRAY, YELLOW
}
