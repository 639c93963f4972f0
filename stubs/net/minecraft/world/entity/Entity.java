// Stand-in for Minecraft's net.minecraft.world.entity.Entity (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An entity: position, rotation, motion, a box sized by its type, UUID and id from construction,
 * removal, riding, and a movement step with gravity, block collision and step-up.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final double STEP_HEIGHT = 0.6;

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final RandomSource random = RandomSource.create();
    protected final SynchedEntityData f_19804_; // entityData
    public int f_19797_;        // tickCount
    public float f_19789_;      // fallDistance
    public boolean f_19794_;    // noPhysics
    public float f_19859_;      // yRotO
    public float f_19860_;      // xRotO
    public boolean f_19812_;    // hasImpulse
    public boolean f_19864_;    // hurtMarked
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB box;
    private boolean onGround, removed, noGravity, shiftKeyDown, sprinting;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        setPos(0, 0, 0);
    }

    /** Declares the synced values (called from the constructor, as the game does). */
    protected void m_8097_() {
    }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    // ---- identity ----

    public EntityType<?> getType() { return type; }

    public Level m_9236_() { return level; }

    /** Host: the level this entity now belongs to. */
    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }

    public UUID m_20148_() { return uuid; }

    /** Host: gives the entity a known UUID (before it is added to a level). */
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String m_20149_() { return uuid.toString(); }

    public int m_19879_() { return id; }

    public Component m_7755_() {
        return Component.m_237113_(type.getRegistryName() == null ? getClass().getSimpleName() : type.getRegistryName().getPath());
    }

    public RandomSource m_217043_() { return random; }

    /** Plain entities have no chat; players override. */
    public void m_213846_(Component message) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id " + id + String.format(", %.2f, %.2f, %.2f]", x, y, z);
    }

    // ---- position, rotation, motion ----

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public double m_20188_() { return y + eyeHeight(); }

    /** Host: eye height above the feet for the current pose. */
    protected double eyeHeight() { return dimensionsHeight() * 0.85; }

    public int m_146903_() { return Mth.m_14107_(x); }

    public int m_146904_() { return Mth.m_14107_(y); }

    public int m_146907_() { return Mth.m_14107_(z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    /** Only living entities have a separate head. */
    public void m_5616_(float yHeadRot) {
    }

    public Vec3 m_20252_(float partialTick) { return Vec3.m_82498_(xRot, yRot); }

    public Vec3 m_20154_() { return m_20252_(1.0F); }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public AABB m_20191_() { return box; }

    public float m_20205_() { return type.getWidth(); }

    public float m_20206_() { return (float) dimensionsHeight(); }

    /** Host: box height for the current pose. */
    protected double dimensionsHeight() { return type.getHeight(); }

    /** Host: sets the position and rebuilds the box. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double w = m_20205_() / 2.0;
        this.box = new AABB(x - w, y, z - w, x + w, y + dimensionsHeight(), z + w);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    // ---- state ----

    public boolean m_6084_() { return !removed; }

    public boolean m_213877_() { return removed; }

    /** Removes the entity: it leaves its level at once. */
    public void m_146870_() {
        removed = true;
        m_8127_();
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
        if (level != null) level.removeEntity(this);
    }

    public boolean m_5833_() { return false; }

    public boolean m_20096_() { return onGround; }

    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public boolean m_20069_() { return vehicle == null && !level.m_6425_(m_20183_()).m_76178_(); }

    public boolean m_5842_() { return m_204029_(FluidTags.f_13131_); }

    public boolean m_204029_(TagKey<Fluid> tag) {
        return level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).is(tag);
    }

    /** Swimming: sprinting in water. */
    public boolean m_6069_() { return sprinting && m_20069_(); }

    public boolean m_6067_() { return m_6069_() || pose == Pose.SWIMMING; }

    public boolean m_20142_() { return sprinting; }

    /** Host: starts or stops sprinting. */
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public Pose m_20089_() { return pose; }

    public void m_20124_(Pose pose) {
        this.pose = pose;
        setPos(x, y, z);
    }

    public boolean m_6144_() { return shiftKeyDown; }

    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    /** Plain entities take no damage; living ones override. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // ---- riding ----

    public Entity m_20202_() { return vehicle; }

    public boolean m_20159_() { return vehicle != null; }

    /** Host: gets on the vehicle (a boat for players). */
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || vehicle.m_213877_()) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        setPos(x, vehicle.box.maxY, z);
        vehicle = null;
    }

    // ---- ticking and movement ----

    /** Host: one game tick. */
    public void tick() {
        f_19797_++;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19812_ = false;
        f_19864_ = false;
        if (vehicle != null) {
            if (vehicle.m_213877_() || vehicle.level != level) m_8127_();
            else setPos(vehicle.x, vehicle.box.maxY - 0.2, vehicle.z);
        }
    }

    /** Host: applies the motion with gravity and drag (in water: less gravity, more drag). */
    protected void travel() {
        if (vehicle != null) return;
        boolean inWater = m_20069_();
        move(deltaMovement);
        Vec3 v = deltaMovement;
        double gravity = noGravity ? 0 : inWater ? 0.02 : 0.08;
        if (inWater) {
            deltaMovement = new Vec3(v.f_82479_ * 0.8, (v.f_82480_ - gravity) * 0.8, v.f_82481_ * 0.8);
        } else {
            double friction = onGround ? 0.546 : 0.91;
            deltaMovement = new Vec3(v.f_82479_ * friction, (v.f_82480_ - gravity) * 0.98, v.f_82481_ * friction);
        }
    }

    /** Host: moves by the offset, stopped by block collision boxes, stepping up to 0.6 onto blocks. */
    public void move(Vec3 offset) {
        if (f_19794_) {
            setPos(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
            return;
        }
        Vec3 done = collide(box, offset);
        boolean blockedSide = done.f_82479_ != offset.f_82479_ || done.f_82481_ != offset.f_82481_;
        boolean landing = offset.f_82480_ < 0 && done.f_82480_ != offset.f_82480_;
        if (blockedSide && (onGround || landing)) {
            Vec3 up = collide(box, new Vec3(0, STEP_HEIGHT, 0));
            AABB raised = box.move(0, up.f_82480_, 0);
            Vec3 across = collide(raised, new Vec3(offset.f_82479_, 0, offset.f_82481_));
            Vec3 down = collide(raised.move(across.f_82479_, 0, across.f_82481_), new Vec3(0, -up.f_82480_ + Math.min(0, offset.f_82480_), 0));
            Vec3 stepped = new Vec3(across.f_82479_, up.f_82480_ + down.f_82480_, across.f_82481_);
            if (horizontalSq(stepped) > horizontalSq(done)) done = stepped;
        }
        setPos(x + done.f_82479_, y + done.f_82480_, z + done.f_82481_);
        // A wall stops the move but not the push (a mob jumping at a block still gets onto it); floors and ceilings stop falling/rising.
        if (done.f_82480_ != offset.f_82480_) deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        onGround = offset.f_82480_ < 0 && done.f_82480_ != offset.f_82480_;
        if (onGround) {
            if (f_19789_ > 0) landed(f_19789_);
            f_19789_ = 0;
        } else if (done.f_82480_ < 0) {
            f_19789_ -= (float) done.f_82480_;
        }
    }

    /** Host: called when a fall ends; living entities take fall damage. */
    protected void landed(float fallDistance) {
    }

    private static double horizontalSq(Vec3 v) { return v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_; }

    /** The offset clipped against the block boxes around the path, axis by axis (Y, then X, then Z). */
    private Vec3 collide(AABB from, Vec3 offset) {
        double dx = offset.f_82479_, dy = offset.f_82480_, dz = offset.f_82481_;
        List<AABB> boxes = level.blockCollisions(grow(from, dx, dy, dz));
        AABB b = from;
        for (AABB o : boxes) dy = clip(dy, b.minY, b.maxY, o.minY, o.maxY, overlaps(b.minX, b.maxX, o.minX, o.maxX) && overlaps(b.minZ, b.maxZ, o.minZ, o.maxZ));
        b = b.move(0, dy, 0);
        for (AABB o : boxes) dx = clip(dx, b.minX, b.maxX, o.minX, o.maxX, overlaps(b.minY, b.maxY, o.minY, o.maxY) && overlaps(b.minZ, b.maxZ, o.minZ, o.maxZ));
        b = b.move(dx, 0, 0);
        for (AABB o : boxes) dz = clip(dz, b.minZ, b.maxZ, o.minZ, o.maxZ, overlaps(b.minX, b.maxX, o.minX, o.maxX) && overlaps(b.minY, b.maxY, o.minY, o.maxY));
        return new Vec3(dx, dy, dz);
    }

    private static AABB grow(AABB b, double dx, double dy, double dz) {
        return new AABB(b.minX + Math.min(0, dx), b.minY + Math.min(0, dy), b.minZ + Math.min(0, dz),
                b.maxX + Math.max(0, dx), b.maxY + Math.max(0, dy), b.maxZ + Math.max(0, dz));
    }

    private static boolean overlaps(double aMin, double aMax, double bMin, double bMax) {
        return aMin < bMax - 1.0E-7 && aMax > bMin + 1.0E-7;
    }

    /** Limits a move along one axis so the moving span [min,max] does not enter the obstacle span. */
    private static double clip(double d, double min, double max, double oMin, double oMax, boolean inLine) {
        if (!inLine) return d;
        if (d > 0 && max <= oMin + 1.0E-7) return Math.min(d, oMin - max);
        if (d < 0 && min >= oMax - 1.0E-7) return Math.max(d, oMax - min);
        return d;
    }
}
