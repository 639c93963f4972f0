package com.torverix.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class ModDimensions {
    /**
     * The level key for torverix:recreated_forest, which must match the dimension's registered
     * id.
     */
    public static final ResourceKey<Level> RECREATED_FOREST_LEVEL = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("torverix", "recreated_forest")
    );

    private ModDimensions() {
    }
}
