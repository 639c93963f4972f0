// Stand-in for Minecraft's net.minecraft.world.level.block.PressurePlateBlock (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PressurePlateBlock extends Block {
    public PressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
