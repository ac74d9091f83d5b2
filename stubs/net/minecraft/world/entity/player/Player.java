// Stand-in for Minecraft 1.20.1's Player: abilities and game mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Creative and spectator are plain flags, not taken from a game mode.
 */
public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    public boolean creative;
    public boolean spectator;

    public Player(Level level) {
        super(null, level);
    }

    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }
}
