// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** Host: made by Block only (states are interned per block). */
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState withValues(Map<Property<?>, Comparable<?>> values) {
        return owner.state(values);
    }
}
