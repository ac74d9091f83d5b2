// Stand-in for Minecraft 1.20.1's ServerLevel: a level of the server; particles are not simulated.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(false);
        server.levels.add(this);
    }

    public int m_8767_(ParticleOptions type, double x, double y, double z, int count,
                       double dx, double dy, double dz, double speed) {
        // This stub always returns 0; Minecraft returns how many players were sent the particles.
        return 0;
    }
}
