// Stand-in for Minecraft 1.20.1's ChatFormatting: the formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, GREEN, AQUA, LIGHT_PURPLE, GOLD, RED, YELLOW, BOLD
}
