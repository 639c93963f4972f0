// Stand-in for Minecraft's net.minecraft.world.level.block.AnvilBlock (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AnvilBlock extends Block {
    public AnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
