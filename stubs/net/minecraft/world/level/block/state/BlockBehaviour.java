// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block is made of: sound, collision shape, solidity, see-through, air, fluid. */
public abstract class BlockBehaviour {
    private final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Host: collision shape of a state of this block (blocks with state-dependent shapes override). */
    protected VoxelShape collisionShape(BlockState state) {
        return properties.shape;
    }

    /** Host: the settings of a block (plain names). */
    public static class Properties {
        private final SoundType sound;
        private VoxelShape shape = Shapes.block();
        private boolean solid = true;
        private boolean seeThrough;
        private boolean air;
        private Fluid fluid = Fluids.EMPTY;

        private Properties(SoundType sound) {
            this.sound = sound;
        }

        public static Properties of(SoundType sound) {
            return new Properties(sound);
        }

        /** Collision shape (default full cube). */
        public Properties shape(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        /** Nothing to bump into, and not solid. */
        public Properties noCollision() {
            shape = Shapes.empty();
            solid = false;
            return this;
        }

        /** Collides but neither blocks sight (VISUAL clips) nor the sky (glass, panes). */
        public Properties seeThrough() {
            seeThrough = true;
            return this;
        }

        public Properties air() {
            air = true;
            return noCollision();
        }

        public Properties fluid(Fluid fluid) {
            this.fluid = fluid;
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        private Properties props() {
            return ((BlockBehaviour) owner).properties;
        }

        public Block m_60734_() {
            return owner;
        }

        public boolean m_60795_() {
            return props().air;
        }

        public boolean m_60713_(Block block) {
            return owner == block;
        }

        public boolean m_204336_(TagKey<Block> tag) {
            return tag.contains(owner);
        }

        public FluidState m_60819_() {
            return props().fluid.defaultFluidState();
        }

        public SoundType m_60827_() {
            return props().sound;
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return ((BlockBehaviour) owner).collisionShape((BlockState) this);
        }

        public boolean m_280296_() {
            return props().solid;
        }

        /** Host: the shape that stops sight (VISUAL clips): empty for see-through blocks, else the collision shape. */
        public VoxelShape visualShape() {
            return props().seeThrough ? Shapes.empty() : ((BlockBehaviour) owner).collisionShape((BlockState) this);
        }

        /** Host: true if this block keeps the sky from the blocks below (glass, panes, air, torches etc. do not). */
        public boolean blocksSky() {
            return !props().air && !props().seeThrough && (!visualShape().m_83281_() || !m_60819_().m_76178_());
        }
    }
}
