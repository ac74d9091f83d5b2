// Stand-in for Minecraft 1.20.1's Level: side, game time, and the sounds played in it, in order.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class Level {
    public final boolean f_46443_;
    public long gameTime;
    public final List<SoundEvent> sounds = new ArrayList<>();

    protected Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    /**
     * This stub only records the sound and ignores the other arguments; in Minecraft, players
     * nearby hear it.
     */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }
}
