// Stand-in for Minecraft 1.20.1's Screen: a type only.
package net.minecraft.client.gui.screens;

public class Screen {}
