/*
 * Defines a pathfinding mob whose behaviour comes from a goal list of a float goal plus seven
 * custom goals, a set of per-entity role flags, and two values synced to clients. Swinging on the
 * server bumps a synced counter. Each client notices the change in the data-update callback and
 * restarts a six-tick arm animation from its own tick count. The swing-progress method turns that
 * count into a 0 to 1 fraction. The scene-walk flag is synced the same way, while the role flags
 * are plain fields held only by the object that sets them.
 */
package com.torverix.entity;

import com.torverix.entity.ai.ChaseAndStrikeGoal;
import com.torverix.entity.ai.TorveRixAmbientActGoal;
import com.torverix.entity.ai.TorveRixPeekabooGoal;
import com.torverix.entity.ai.TorveRixRunOffGoal;
import com.torverix.entity.ai.HostilityBrainGoal;
import com.torverix.entity.ai.IdleLookBrainGoal;
import com.torverix.entity.ai.LookAtSurvivalPlayersGoal;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

/** The Green Steve mob. */
public class TorveRixEntity extends PathfinderMob {

    /** Range (in blocks) within which Steve looks at players. */
    public static final float AWARENESS_RANGE = 16.0F;
    /** Follow range in blocks. */
    public static final double WANDER_RANGE = 160.0D;

    // Networked swing counter — incremented once per server-side swing so clients restart the swing animation.
    private static final EntityDataAccessor<Integer> DATA_SWING_ID =
            SynchedEntityData.m_135353_(TorveRixEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Length of the arm swing in ticks; progress runs from 0 on the start tick to just under 1 on
     * the sixth tick.
     */
    private static final int SWING_ANIM_TICKS = 6;
    /**
     * Starts at the minimum int so that tick count minus it overflows to a negative elapsed value,
     * which the progress method treats as no swing. For example, at tick 100 the difference wraps
     * to a large negative number.
     */
    private int swingStartTick = Integer.MIN_VALUE;

    /** SCENE walk-loop flag — a synced state. */
    private static final EntityDataAccessor<Boolean> DATA_SCENE_WALK =
            SynchedEntityData.m_135353_(TorveRixEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Kept so isRitualEngaged can ask this goal directly; it is null until the goals are
     * registered.
     */
    private ChaseAndStrikeGoal ritualGoalRef;

    // role flags
    private boolean ambientActor;
    /**
     * These flags are not synced, so a value set on the server is not seen by clients through the
     * entity data.
     */
    private boolean runOffRequested;
    private boolean ambushActor;
    private boolean ambushVenueStaircase;
    private boolean apparitionActor;
    private boolean peekabooActor;
    private boolean watcherActor;
    private boolean tunnelMinerActor;
    private boolean creeperActor;
    private boolean windowActor;
    private boolean raiderActor;

    public TorveRixEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // never path through water
        this.m_21441_(BlockPathTypes.WATER, -1.0F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both keys must be defined here with their defaults before any get or set on them; the
        // swing counter starts at 0 and scene walking at false.
        this.f_19804_.m_135372_(DATA_SWING_ID, 0);
        this.f_19804_.m_135372_(DATA_SCENE_WALK, false);
    }

    // ---------------------------------------------------------------------
    // Swing animation: server bumps the marker, every client syncs and re-triggers the swing.
    // ---------------------------------------------------------------------

    @Override
    public void m_6674_(InteractionHand hand) {
        super.m_6674_(hand);
        this.swingStartTick = this.f_19797_; // show the arm immediately, even before the sync lands
        if (!this.m_9236_().f_46443_) {
            // Only the change in the counter matters to clients, so even wrapping after many
            // swings still triggers a restart.
            this.f_19804_.m_135381_(DATA_SWING_ID, this.f_19804_.m_135370_(DATA_SWING_ID) + 1);
        }
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // On clients, this is the point where a swing started on the server becomes visible.
        if (key == DATA_SWING_ID) {
            // restart the swing when the counter syncs
            this.swingStartTick = this.f_19797_;
        }
    }

    /** Swing progress 0..1. */
    @Override
    public float m_21324_(float partialTick) {
        int elapsed = this.f_19797_ - this.swingStartTick;
        // Outside the six-tick window, including before any swing has happened, progress is 0.
        if (elapsed < 0 || elapsed >= SWING_ANIM_TICKS) {
            return 0.0F;
        }
        // Adds the partial tick for smooth frames, clamped to 0..1. For example, elapsed 3 with
        // partial tick 0.5 gives 3.5 / 6, about 0.58.
        return Mth.m_14036_((elapsed + partialTick) / SWING_ANIM_TICKS, 0.0F, 1.0F);
    }

    public boolean isSceneWalking() {
        return this.f_19804_.m_135370_(DATA_SCENE_WALK);
    }

    public void setSceneWalking(boolean walking) {
        // Setting this on the server pushes the value to clients, which read it back through
        // isSceneWalking.
        this.f_19804_.m_135381_(DATA_SCENE_WALK, walking);
    }

    /**
     * Lower numbers take precedence in the goal selector, so floating at 0 outranks everything,
     * and the idle look at 7 yields to all others.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this)); // keep afloat in water
        this.ritualGoalRef = new ChaseAndStrikeGoal(this);
        this.f_21345_.m_25352_(1, this.ritualGoalRef);
        this.f_21345_.m_25352_(1, new TorveRixAmbientActGoal(this));
        this.f_21345_.m_25352_(1, new TorveRixPeekabooGoal(this));
        this.f_21345_.m_25352_(1, new TorveRixRunOffGoal(this));
        this.f_21345_.m_25352_(2, new LookAtSurvivalPlayersGoal(this, AWARENESS_RANGE));
        this.f_21345_.m_25352_(3, new HostilityBrainGoal(this));
        this.f_21345_.m_25352_(7, new IdleLookBrainGoal(this));
    }

    public boolean isRitualEngaged() {
        // Returns false until the goal exists, so callers need no null check of their own.
        return ritualGoalRef != null && ritualGoalRef.isRitualEngaged();
    }

    public boolean isAmbientActor() { return ambientActor; }

    public void setAmbientActor(boolean ambientActor) { this.ambientActor = ambientActor; }
    public boolean isRunOffRequested() { return runOffRequested; }
    public void setRunOffRequested(boolean runOffRequested) { this.runOffRequested = runOffRequested; }
    public boolean isAmbushActor() { return ambushActor; }
    public void setAmbushActor(boolean ambushActor) { this.ambushActor = ambushActor; }
    public boolean isAmbushVenueStaircase() { return ambushVenueStaircase; }
    public void setAmbushVenueStaircase(boolean v) { this.ambushVenueStaircase = v; }
    public boolean isApparitionActor() { return apparitionActor; }
    public void setApparitionActor(boolean apparitionActor) { this.apparitionActor = apparitionActor; }
    public boolean isPeekabooActor() { return peekabooActor; }

    public void setPeekabooActor(boolean peekabooActor) { this.peekabooActor = peekabooActor; }
    public boolean isWatcherActor() { return watcherActor; }

    public void setWatcherActor(boolean watcherActor) { this.watcherActor = watcherActor; }
    public boolean isTunnelMinerActor() { return tunnelMinerActor; }

    public void setTunnelMinerActor(boolean tunnelMinerActor) { this.tunnelMinerActor = tunnelMinerActor; }
    public boolean isCreeperActor() { return creeperActor; }

    public void setCreeperActor(boolean creeperActor) { this.creeperActor = creeperActor; }
    public boolean isWindowActor() { return windowActor; }

    public void setWindowActor(boolean windowActor) { this.windowActor = windowActor; }
    public boolean isRaiderActor() { return raiderActor; }

    public void setRaiderActor(boolean raiderActor) { this.raiderActor = raiderActor; }


    public static AttributeSupplier.Builder createAttributes() {
        // Uses the base mob attributes plus max health 20, movement speed 0.10, follow range taken
        // from WANDER_RANGE (160 blocks), and attack damage 4.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.10D)
                .m_22268_(Attributes.f_22277_, WANDER_RANGE)
                .m_22268_(Attributes.f_22281_, 4.0D);
    }
}
