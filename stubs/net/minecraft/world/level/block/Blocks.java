// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

/** The blocks the mod names, plus a few the host needs (plain names); identities marked ? in api-surface.md are guesses. */
public final class Blocks {
    public static final Block f_50016_ = reg("air", new Block(Properties.of(SoundType.EMPTY).air()));
    public static final Block f_50493_ = reg("dirt", new Block(Properties.of(SoundType.GRAVEL)));
    public static final Block f_50440_ = reg("grass_block", new Block(Properties.of(SoundType.GRASS)));
    public static final Block f_50652_ = reg("cobblestone", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50705_ = reg("oak_planks", new Block(Properties.of(SoundType.WOOD)));
    public static final Block f_49999_ = reg("oak_log", new Block(Properties.of(SoundType.WOOD)));
    public static final Block f_50001_ = reg("birch_log", new Block(Properties.of(SoundType.WOOD)));
    public static final Block f_50050_ = reg("oak_leaves", new LeavesBlock(Properties.of(SoundType.GRASS)));
    public static final Block f_50052_ = reg("birch_leaves", new LeavesBlock(Properties.of(SoundType.GRASS)));
    public static final Block f_50058_ = reg("glass", new GlassBlock(Properties.of(SoundType.GLASS).seeThrough()));
    /**
     * The pane here keeps one fixed centre post, while a game pane's shape follows its connections
     * to neighbours.
     */
    public static final Block f_50185_ = reg("glass_pane", new IronBarsBlock(Properties.of(SoundType.GLASS).seeThrough()
            .shape(Shapes.box(7 / 16.0, 0, 7 / 16.0, 9 / 16.0, 1, 9 / 16.0))));
    public static final Block f_50154_ = reg("oak_door", new DoorBlock(Properties.of(SoundType.WOOD)));
    public static final Block f_50086_ = reg("oak_stairs", new StairBlock(Properties.of(SoundType.WOOD)));
    /** ? any bed colour fits: red. */
    public static final Block f_50028_ = reg("red_bed", new BedBlock(Properties.of(SoundType.WOOL).shape(Shapes.box(0, 0, 0, 1, 9 / 16.0, 1))));
    public static final Block f_50091_ = reg("crafting_table", new CraftingTableBlock(Properties.of(SoundType.WOOD)));
    public static final Block f_50094_ = reg("furnace", new FurnaceBlock(Properties.of(SoundType.STONE)));
    public static final Block f_50087_ = reg("chest", new ChestBlock(Properties.of(SoundType.WOOD)
            .shape(Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0))));
    public static final Block f_50081_ = reg("torch", new TorchBlock(Properties.of(SoundType.WOOD).noCollision()));
    public static final Block f_50082_ = reg("wall_torch", new WallTorchBlock(Properties.of(SoundType.WOOD).noCollision()));
    public static final Block f_50095_ = reg("oak_sign", new StandingSignBlock(Properties.of(SoundType.WOOD).noCollision()));
    public static final Block f_50077_ = reg("tnt", new Block(Properties.of(SoundType.GRASS)));
    public static final Block f_50064_ = reg("cut_sandstone", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50062_ = reg("sandstone", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50471_ = reg("smooth_sandstone", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50263_ = reg("sandstone_stairs", new StairBlock(Properties.of(SoundType.STONE)));
    public static final Block f_50636_ = reg("smooth_sandstone_stairs", new StairBlock(Properties.of(SoundType.STONE)));
    /**
     * Slabs here have a fixed bottom-half shape and no type property, while game slabs can be
     * bottom, top or double.
     */
    public static final Block f_50406_ = reg("sandstone_slab", new SlabBlock(Properties.of(SoundType.STONE).shape(Shapes.box(0, 0, 0, 1, 0.5, 1))));
    public static final Block f_50649_ = reg("smooth_sandstone_slab", new SlabBlock(Properties.of(SoundType.STONE).shape(Shapes.box(0, 0, 0, 1, 0.5, 1))));
    /** ? temple floor block over the trap. */
    public static final Block f_50298_ = reg("blue_terracotta", new Block(Properties.of(SoundType.STONE)));
    /** ? cleared from the drop shaft. */
    public static final Block f_50375_ = reg("barrier", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50752_ = reg("bedrock", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50222_ = reg("stone_bricks", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50079_ = reg("mossy_cobblestone", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50470_ = reg("smooth_stone", new Block(Properties.of(SoundType.STONE)));
    /** ? structure list. */
    public static final Block f_50394_ = reg("red_sandstone", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50076_ = reg("bricks", new Block(Properties.of(SoundType.STONE)));
    public static final Block f_50078_ = reg("bookshelf", new Block(Properties.of(SoundType.WOOD)));
    /** ? structure list. */
    public static final Block f_50618_ = reg("barrel", new BarrelBlock(Properties.of(SoundType.WOOD)));

    // Host blocks (plain names): ground, water, the temple's trigger plate, and members for the wooden/wall tags.
    public static final Block STONE = reg("stone", new Block(Properties.of(SoundType.STONE)));
    public static final Block SAND = reg("sand", new Block(Properties.of(SoundType.SAND)));
    /**
     * Water is a plain Block here, not the game's liquid block with a level property.
     */
    public static final Block WATER = reg("water", new Block(Properties.of(SoundType.EMPTY).noCollision().fluid(Fluids.WATER)));
    public static final Block STONE_PRESSURE_PLATE = reg("stone_pressure_plate", new PressurePlateBlock(Properties.of(SoundType.STONE).noCollision()));
    public static final Block OAK_SLAB = reg("oak_slab", new SlabBlock(Properties.of(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 0.5, 1))));
    /**
     * The fence here is a plain Block with one post shape, unlike the game's FenceBlock, whose
     * shape follows its connections.
     */
    public static final Block OAK_FENCE = reg("oak_fence", new Block(Properties.of(SoundType.WOOD).shape(Shapes.box(0.375, 0, 0.375, 0.625, 1.5, 0.625))));
    public static final Block OAK_TRAPDOOR = reg("oak_trapdoor", new TrapDoorBlock(Properties.of(SoundType.WOOD).shape(Shapes.box(0, 0, 0, 1, 3 / 16.0, 1))));
    public static final Block COBBLESTONE_WALL = reg("cobblestone_wall", new Block(Properties.of(SoundType.STONE).shape(Shapes.box(0.25, 0, 0.25, 0.75, 1.5, 0.75))));

    private Blocks() {
    }

    private static Block reg(String name, Block block) {
        // Registers into a static name map read by Block.byId, not the game's block registry.
        block.register(new ResourceLocation(name));
        return block;
    }
}
