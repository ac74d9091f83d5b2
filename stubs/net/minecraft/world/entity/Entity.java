// Stand-in for Minecraft 1.20.1's Entity: identity, level, position, rotation and motion as plain fields.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The constructor drops its type argument, which Minecraft's Entity keeps, and position, rotation
 * and motion are bare fields with no bounding box.
 */
public class Entity {
    public UUID uuid = UUID.randomUUID();
    public Level level;
    public float f_19789_;
    public int f_19802_;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public Vec3 m_20182_() { return position; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public void m_6021_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public CompoundTag getPersistentData() { return persistentData; }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(m_20185_()), (int) Math.floor(m_20186_()), (int) Math.floor(m_20189_()));
    }
}
