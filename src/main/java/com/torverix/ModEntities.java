package com.torverix;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the mod's entity types in a deferred register, which only fills once it is attached to the
 * mod event bus in TorveRixMod's constructor.
 */
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, TorveRixMod.MODID);

    // 0.6 x 1.8, the same hitbox as a player.
    public static final RegistryObject<EntityType<TorveRixEntity>> GREEN_STEVE =
            ENTITY_TYPES.register("green_steve", () ->
                    EntityType.Builder.<TorveRixEntity>m_20704_(TorveRixEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6F, 1.8F)
                            .m_20712_("green_steve"));
}
