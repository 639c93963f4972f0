// Stand-in for Minecraft's net.minecraft.world.entity.Mob (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

import java.util.EnumMap;
import java.util.Map;

/**
 * A mob: goals, navigation and move/look/jump controls ticked in that order before the movement
 * step (none of it when noAi: the mob then stays where it is put), a target, melee hits for
 * ATTACK_DAMAGE, pathfinding maluses.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_; // goalSelector
    private final PathNavigation navigation;
    private final MoveControl moveControl;
    private final LookControl lookControl;
    private final JumpControl jumpControl;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.navigation = new PathNavigation(this);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** createMobAttributes: health 20, speed 0.7, follow range 16. */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.7D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    /** registerGoals: called from the constructor on the server side. */
    protected void m_8099_() {
    }

    public PathNavigation m_21573_() { return navigation; }

    public LookControl m_21563_() { return lookControl; }

    public MoveControl m_21566_() { return moveControl; }

    public JumpControl m_21569_() { return jumpControl; }

    public LivingEntity m_5448_() { return target; }

    public void m_6710_(LivingEntity target) { this.target = target; }

    /** Melee hit: hurts the target by ATTACK_DAMAGE as a mob attack. */
    public boolean m_7327_(Entity target) {
        AttributeInstance damage = m_21051_(Attributes.f_22281_);
        return target.m_6469_(m_9236_().m_269111_().m_269333_(this), damage == null ? 0.0F : (float) damage.m_22115_());
    }

    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }

    /** Host: the malus set for the type, else the type's default. */
    public float getPathfindingMalus(BlockPathTypes type) {
        Float malus = pathfindingMalus.get(type);
        return malus != null ? malus : type.getMalus();
    }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public boolean isNoAi() { return noAi; }

    public void m_21530_() { persistenceRequired = true; }

    @Override
    protected void aiStep() {
        if (noAi || m_9236_().f_46443_) return;
        f_21345_.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
        travel();
    }
}
