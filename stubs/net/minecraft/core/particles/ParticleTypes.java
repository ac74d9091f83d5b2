// Stand-in for Minecraft 1.20.1's ParticleTypes: the particle types the mod spawns.
package net.minecraft.core.particles;

/**
 * Each constant is a bare object, not a registered Minecraft particle type.
 */
public final class ParticleTypes {
    public static final ParticleOptions f_123747_ = new ParticleOptions();
    public static final ParticleOptions f_123810_ = new ParticleOptions();
    public static final ParticleOptions f_123789_ = new ParticleOptions();
    public static final ParticleOptions f_123799_ = new ParticleOptions();
    public static final ParticleOptions f_123809_ = new ParticleOptions();
    public static final ParticleOptions f_123760_ = new ParticleOptions();
    public static final ParticleOptions f_175821_ = new ParticleOptions();
    public static final ParticleOptions f_175830_ = new ParticleOptions();

    private ParticleTypes() {}
}
