// Stand-in for Minecraft 1.20.1's Font: a 9-pixel AWT font stands for Minecraft's glyphs.
package net.minecraft.client.gui;

public class Font {
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);
}
