// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.phys.HitResult;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A living entity: health and damage (10 ticks of invulnerability after a hit), attributes from
 * DefaultAttributes, equipment, effects by name, arm swing, body/head rotation. Stepping onto a
 * pressure plate reports it as the game does (a neighbour notification at the plate).
 */
public abstract class LivingEntity extends Entity {
    private static final int SWING_TICKS = 6;
    private final AttributeSupplier attributeSupplier;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Set<String> effects = new LinkedHashSet<>();
    private float health;
    private int invulnerableTime;
    private LivingEntity lastHurtByMob;
    private boolean swinging;
    private int swingTime;
    private BlockPos pressedPlate;
    public float f_20883_;  // yBodyRot
    public float f_20884_;  // yBodyRotO
    public float f_20885_;  // yHeadRot
    public float f_20886_;  // yHeadRotO
    public int f_20916_;    // hurtTime

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributeSupplier = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        if (attributeSupplier == null) return null;
        return attributes.computeIfAbsent(attribute, attributeSupplier::createInstance);
    }

    // ---- health and damage ----

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() {
        AttributeInstance max = m_21051_(Attributes.f_22276_);
        return max == null ? 20.0F : (float) max.m_22115_();
    }

    public boolean m_21224_() { return health <= 0; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** Lowers health unless dead or still invulnerable from the last hit. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || invulnerableTime > 0 || amount <= 0) return false;
        setHealth(health - amount);
        invulnerableTime = 10;
        f_20916_ = 10;
        f_19864_ = true;
        if (source.attacker() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        if (m_21224_()) die(source);
        return true;
    }

    /** Host: death; a mob leaves the level, a player stays until it respawns. */
    protected void die(DamageSource source) {
        m_146870_();
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }

    @Override
    protected void landed(float fallDistance) {
        if (fallDistance > 3.0F) m_6469_(m_9236_().m_269111_().fall(), (float) Math.ceil(fallDistance - 3.0F));
    }

    // ---- equipment and effects ----

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    /** Host: puts a stack in an equipment slot. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Host: gives an effect by name (e.g. "blindness"). */
    public void addEffect(String name) { effects.add(name); }

    /** Host: the effects on this entity. */
    public Set<String> effects() { return effects; }

    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    // ---- looks ----

    public void m_6674_(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public float m_21324_(float partialTick) {
        return swinging ? Math.min(1.0F, (swingTime + partialTick) / SWING_TICKS) : 0.0F;
    }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    /** Clear line from eye to eye (collision shapes, within 128 blocks, same level). */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_() || other.m_146892_().m_82546_(m_146892_()).m_82553_() > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (f_20916_ > 0) f_20916_--;
        if (swinging && ++swingTime >= SWING_TICKS) {
            swinging = false;
            swingTime = 0;
        }
        if (m_21224_()) return;
        aiStep();
        checkPressurePlate();
    }

    /** Host: the living step: AI for mobs, then the movement step. */
    protected void aiStep() {
        travel();
    }

    private void checkPressurePlate() {
        BlockPos feet = m_20183_();
        boolean onPlate = !m_5833_() && m_9236_().m_8055_(feet).m_60734_() instanceof PressurePlateBlock;
        if (onPlate && !feet.equals(pressedPlate)) m_9236_().pressPlate(feet);
        pressedPlate = onPlate ? feet : null;
    }
}
