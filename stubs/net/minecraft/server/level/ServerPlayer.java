// Stand-in for Minecraft 1.20.1's ServerPlayer: keeps and prints the lines it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * Messages are kept in two lists and printed to standard output, not sent to a client as Minecraft
 * does.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final String name;
    public int permissionLevel;
    public final List<Component> actionBar = new ArrayList<>();
    public final List<Component> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        f_8924_ = server;
        this.name = name;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
    public Component m_7755_() { return Component.m_237113_(name); }
    public boolean m_20310_(int level) { return permissionLevel >= level; }
    public void m_6885_() {}

    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? this.actionBar : chat).add(message);
        System.out.println("[" + name + "] " + message.getString());
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }
}
