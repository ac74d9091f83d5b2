// Stand-in for Minecraft 1.20.1's ChatScreen: a type only.
package net.minecraft.client.gui.screens;

public class ChatScreen extends Screen {}
