// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;

/** Attribute suppliers per entity type: the game's own (players, creepers) plus those mods put. */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static synchronized void put(EntityType<?> type, AttributeSupplier supplier) {
        addVanilla();
        SUPPLIERS.put(type, supplier);
    }

    /** The type's supplier, or null if it has none. */
    public static synchronized AttributeSupplier getSupplier(EntityType<?> type) {
        addVanilla();
        return SUPPLIERS.get(type);
    }

    // Filled on first use, so entity classes are not initialised from here too early.
    private static void addVanilla() {
        if (!SUPPLIERS.isEmpty()) return;
        SUPPLIERS.put(EntityType.f_20558_, Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25D).m_22265_());
        SUPPLIERS.put(EntityType.PLAYER, new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22265_());
    }
}
