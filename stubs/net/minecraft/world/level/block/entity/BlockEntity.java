// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept at a block (made by Block.newBlockEntity). */
public abstract class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    /** Host: where this entity is. */
    public BlockPos getBlockPos() {
        return pos;
    }

    /** Host: the block state it was made for. */
    public BlockState getBlockState() {
        return state;
    }

    /** Host: the "id" written by saveWithFullMetadata, e.g. minecraft:chest. */
    protected abstract String typeId();

    /** saveWithFullMetadata: id, x, y, z plus the contents. */
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", typeId());
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        saveAdditional(tag);
        return tag;
    }

    /** Host: writes the contents. */
    protected void saveAdditional(CompoundTag tag) {
    }

    /** load: reads the contents written by saveAdditional (the position stays this entity's own). */
    public void m_142466_(CompoundTag tag) {
    }

    /** setChanged: nothing to mark, as the stand-in saves no chunks. */
    public void m_6596_() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + pos;
    }
}
