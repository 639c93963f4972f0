// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignBlockEntity (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText();
    private SignText back = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected String typeId() {
        return "minecraft:sign";
    }

    public SignText m_277157_(boolean isFront) {
        return isFront ? front : back;
    }

    /** setText: true if the side changed. */
    public boolean m_276956_(SignText text, boolean isFront) {
        if (text.equals(m_277157_(isFront))) return false;
        if (isFront) front = text;
        else back = text;
        m_6596_();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        // Only the two sides are written here; the game's sign also saves its waxed flag.
        tag.put("front_text", front.save());
        tag.put("back_text", back.save());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        front = SignText.load(tag.getCompound("front_text"));
        back = SignText.load(tag.getCompound("back_text"));
    }
}
