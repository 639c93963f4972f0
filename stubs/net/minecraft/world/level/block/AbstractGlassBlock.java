// Stand-in for Minecraft's net.minecraft.world.level.block.AbstractGlassBlock (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractGlassBlock extends Block {
    protected AbstractGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
