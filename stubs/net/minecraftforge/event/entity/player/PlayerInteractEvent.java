// Stand-in for Forge 47's PlayerInteractEvent: a player's right-click.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) {
        super(player);
    }

    public Level getLevel() { return getEntity().m_9236_(); }
}
