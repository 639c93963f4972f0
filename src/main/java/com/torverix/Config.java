/*
 * Declares six settings in one common config spec and mirrors each into a plain static field, so
 * gameplay code reads fields instead of querying the spec. The mod bus calls onLoad on each config
 * load or reload, and onLoad copies every spec value across through refreshCached. Each entry must
 * be defined on BUILDER before SPEC is built, because build() fixes the spec's contents.
 */
package com.torverix;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = TorveRixMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue WORLD_CHANGES = BUILDER
            .comment(
                    "Green Steve permanently edits the world around you: fells trees, carves tunnels, places signs.",
                    "Turn this off and he becomes purely a watcher - he will never break or place a single block."
            )
            .define("worldChanges", true);

    /**
     * The dotted key places this entry and the later story entries under a story section of the
     * config file.
     */
    public static final ForgeConfigSpec.BooleanValue STORY_MODE = BUILDER
            .comment(
                    "The canonical story mode: Green Steve stays hidden until the desert temple trap.",
                    "Turn this off to make him a classic random legend from minute one with no story."
            )
            .define("story.storyMode", true);

    public static final ForgeConfigSpec.BooleanValue WORLD_RECREATION = BUILDER
            .comment(
                    "The story's world recreation event: recreates your world and house as an endless forest.",
                    "Turn off to skip this sequence."
            )
            .define("story.worldRecreation", true);

    public static final ForgeConfigSpec.BooleanValue POST_STORY_ENCOUNTERS = BUILDER
            .comment(
                    "After the story ends: ON keeps him wandering your world at random forever.",
                    "OFF lets him retire peacefully after the story concludes."
            )
            .define("story.postStoryEncounters", true);

    public static final ForgeConfigSpec.BooleanValue TEST_MODE = BUILDER
            .comment("TEST MODE - temporary: runs story timers fast for rapid testing. Leave OFF for real play.")
            .define("story.testMode", false);

    /**
     * The spec only accepts 10 to 200; the default of 35 ticks is 1.75 seconds.
     */
    public static final ForgeConfigSpec.IntValue TRAP_SCENE_DROP_TICKS = BUILDER
            .comment("How long he crouches at the hole rim before dropping down (ticks). 20 ticks = 1 second.")
            .defineInRange("story.trapSceneDropTicks", 35, 10, 200);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    // Cached plain values of the config entries, refreshed on config load.
    public static boolean worldChanges = true;
    public static boolean storyMode = true;
    public static boolean worldRecreation = true;
    public static boolean postStoryEncounters = true;
    public static boolean testMode = false;
    /**
     * These starting values match the spec defaults, so code that runs before the first load sees
     * the same settings.
     */
    public static int trapSceneDropTicks = 35;

    /**
     * ModConfigEvent is the parent of both the loading and reloading events, so this one handler
     * covers the first read and later file edits.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        refreshCached();
    }

    /**
     * Public so other code can force a resync; a new entry needs its own line here or its cached
     * field keeps its starting value.
     */
    public static void refreshCached() {
        worldChanges = WORLD_CHANGES.get();
        storyMode = STORY_MODE.get();
        worldRecreation = WORLD_RECREATION.get();
        postStoryEncounters = POST_STORY_ENCOUNTERS.get();
        testMode = TEST_MODE.get();
        trapSceneDropTicks = TRAP_SCENE_DROP_TICKS.get();
    }
}
