/*
 * Runs the whole life of a roaming ambient presence as one goal. A Phase value chooses which
 * handler runs on each call, and each enter method resets the fields its handler reads before it
 * switches phase. The actor kind picks the opening act in tickPick: tunnel miner, watcher, creeper
 * follower, window watcher, raider, ambush lurker, apparition, or a generic chopper and miner.
 * spotted() sends any player who notices the mob to a reaction that depends on the kind or the
 * phase. Most paths end in vanish(), which turns into a flee while a player still watches,
 * releases the tunnel, schedules torch relighting and finally calls m_146870_ on the mob.
 */
package com.torverix.entity.ai;

import com.torverix.Config;
import com.torverix.entity.TorveRixEntity;
import com.torverix.entity.TorveRixMood;
import com.torverix.entity.TorveRixStalkerSpawner;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Ambient act: autonomous presences that roam near the player doing odd
 * things, then wander off. Every kind owns its whole state machine here.
 */
public class TorveRixAmbientActGoal extends Goal {

    /**
     * Total calls of the per-tick method before the act is cut off with vanish(). At the 20 ticks
     * a second implied by the 20 s written beside MINE_WAIT_CAP's 400, this is 120 s.
     * CREEPER_WATCH_CAP and WINDOW_WATCH_CAP are compared with this same actTicks counter, so they
     * count from the start of the act, not from the start of their phase.
     */
    private static final int ACT_TIME_BUDGET = 2400;
    private static final double SPOT_RANGE = 40.0;
    /**
     * Compared with the dot product of the player's look vector and the unit vector from the
     * player's eyes to the mob's eyes. Since cos 60° is 0.5, the mob counts as looked at only
     * while it sits within 60° of the gaze.
     */
    private static final double SPOT_COS = 0.5;    // ~60° cone
    private static final double TOO_CLOSE = 7.0;   // spotted this near without a look
    private static final double MINE_TOO_CLOSE = 16.0; // miner: hides/flees from here
    private static final double MINE_FAR_ENOUGH = 24.0; // ...stops caring past here
    private static final int MINE_WAIT_CAP = 400;  // stops waiting by 20 s either way
    private static final int MINE_RESUME_TICKS = 100; // hide-out wait lasts 5 s min
    private static final int MINE_SOUND_EVERY = 14;
    // Commitment stances — rolled once per trip, on the first scare, and
    // carried all trip long.
    private static final int MINE_STANCE_UNDECIDED = 0;
    /**
     * Values held in mineStance. TOWARD charges the player through the AMBUSH phase, WAIT hides in
     * place in MINE_WAIT, and AWAY moves the dig site up to MAX_RELOCATIONS times.
     */
    private static final int MINE_STANCE_AWAY = 1;
    private static final int MINE_STANCE_WAIT = 2;
    private static final int MINE_STANCE_TOWARD = 3;
    /**
     * Fleeing ends with vanish() once the nearest stalkable player is farther than this, even
     * while that player can still see the mob.
     */
    private static final double VANISH_DISTANCE = 128.0;
    private static final int FLEE_UNSEEN_TICKS = 30;
    private static final int LANE_REFRESH_TICKS = 240;
    private static final float STARE_TURN_SPEED = 2.5f;
    private static final int STARE_HOLD_TICKS = 12;
    private static final int STARE_CAP = 400;
    private static final float STARE_ALIGNED_DEG = 4.0f;
    private static final float STARE_AWAY_SPEED = 12.0f;
    /**
     * How many ticks the mob carries a mined or looted item. breakAndCollect rolls 600 to 1200
     * inclusive, while takeOrStore always sets HELD_MIN.
     */
    private static final int HELD_MIN = 600, HELD_MAX = 1200;
    private static final int WOOD_MINE_MIN = 40, WOOD_MINE_MAX = 80;
    private static final int STONE_MINE_MIN = 60, STONE_MINE_MAX = 100;
    private static final int PAUSE_MIN = 20, PAUSE_MAX = 60;
    private static final int WALK_BUDGET = 200;
    private static final double CREEPER_FOLLOW_RANGE = 24.0;
    private static final double CREEPER_DRIFT = 6.0;
    private static final int CREEPER_WATCH_CAP = 900;
    private static final int WINDOW_WATCH_CAP = 1200;
    private static final int RAIDER_STAND_TICKS = 50;
    private static final int UNDER_BED_CAP = 600;
    private static final int MAX_LOGS = 12, MAX_BLOCKS_MINED = 6;
    private static final int MAX_RELOCATIONS = 3;
    private static final double TREE_SPEED = 1.0, STROLL_SPEED = 1.0;
    private static final double RELOCATE_SPEED = 1.4, FLEE_SPEED = 2.04;
    private static final double AMBUSH_SPEED = 2.21; // hidden kinds strike FAST
    private static final int CHARGE_CAP = 140, SIDESTEP_CAP = 25;
    private static final int APPARITION_LINGER_MIN = 3;
    private static final int APPARITION_LINGER_MAX = 8;
    private static final int APPARITION_LIFE = 140;
    private static final int WATCH_CAP = 400;
    private static final double WATCHER_DUCK_SPEED = 1.6;
    private static final int WATCHER_HIDE_TICKS = 10;
    private static final int WATCHER_DUCK_CAP = 30;  // under 2 s near
    private static final int WATCHER_COVER_SPAN = 4; // blocks
    private static final double WATCHER_CHARGE_RANGE = 20.0;
    private static final double WATCHER_FAR_RUN_DIST = 12.0;
    private static final int WATCHER_DUCK_FAR_CAP = 60;
    private static final int TUNNEL_DARK_MIN = 20, TUNNEL_DARK_MAX = 35;
    private static final double DARK_RADIUS = 10.0;
    private static final int THIEF_CHANCE_PCT = 35;  // "sometimes"
    private static final int LOOT_SCAN_RADIUS = 8, LOOT_SCAN_HEIGHT = 4;
    private static final int LOOT_FACE_TICKS = 40;   // face the chest ~2 s
    private static final int LURK_CAP_MIN = 480;  // bored waiting under/beside
    private static final int LURK_CAP_MAX = 720;  // the player, then leaves
    private static final int SNEAK_CAP = 240;     // stalking in must not freeze
    private static final double SNEAK_CLOSE = 2.5;
    private static final double SNEAK_WALK_SPEED = 1.0, SNEAK_RUN_SPEED = 1.4; // 1.4 = run
    private static final double TORCH_RADIUS = 8.0;
    private static final int TORCH_SWEEP_TICKS = 10;
    private static final int DARK_HOLD_MIN = 60, DARK_HOLD_MAX = 100;
    /**
     * rollMood's chance in percent is 30 + (50 − mood) × 1.4. Mood 50 gives 30 %, mood 20 gives 72
     * %, mood 0 gives 100 %, and mood 80 gives −12 %, which can never pass.
     */
    private static final float MOOD_ROLL_BASE = 30.0f;
    private static final float MOOD_ROLL_SCALE = 1.4f;

    /**
     * PICK is the state set by the start method. Every other value is reached only through its
     * enter method or a switch inside a handler, and the dispatcher has a case for each one.
     */
    private enum Phase {
        PICK, TREE_WALK, TREE_CHOP, MINE_WALK, MINE_CHOP, MINE_WAIT,
        SPOTTED_STARE, FLEE, LEAVE, WATCH, CREEPER_WATCH, WINDOW_WATCH,
        WINDOW_EXIT, RAIDER_ACT, UNDER_BED,
        AMBUSH, UNDERGROUND_LURK, SNEAK_UP, APPARITION,
        WATCHER_DUCK, TUNNEL_MINE, TUNNEL_CAUGHT, TUNNEL_CHASE, DARKNESS_VANISH,
        LOOT_WALK, LOOT_ACT
    }

    private final TorveRixEntity mob;
    private Phase phase = Phase.PICK;
    private int actTicks;
    /**
     * Counts how often vanish() was turned into a flee because someone was watching. At 2, vanish
     * removes the mob whatever happens. The darkness exit and the stalled-flee exit set it to 2
     * directly, so their vanish cannot be turned aside.
     */
    private int seenVanishBlocks;
    private int fleeStallTicks;
    private BlockPos raiderContainer;
    private boolean raiderFurnace;
    private int raiderStage;
    private int raiderTicks;
    private Player watchedPlayer;
    private BlockPos targetBlock, breakPos;
    /**
     * breakPos is the block being dug and carries a crack overlay that clearCrack must remove.
     * targetBlock is where a walk phase heads before beginChop copies it into breakPos.
     */
    private int breakProgress, breakTicksTotal, pauseTicks, swingTimer, walkTicks, heldTicks, logsChopped, blocksMined, relocations;
    private int fleeTicks, unseenTicks;
    private Vec3 fleeDir;
    private Player stareViewer;
    private int stareStage, stareStageTicks, stareTicks;
    private Player ambushViewer;
    private int ambushTicks;
    private boolean ambushCharge;
    private int apparitionTicks, apparitionLinger;
    private int watchTicks;
    private int lurkTicks, lurkCap;
    private int sneakTicks, stepTimer;
    private boolean sneakRun;
    private boolean torchesOut;
    private int duckCap;
    /**
     * Rolled once per trip in miningProximityRules and reset only by the start method, so every
     * later scare in the same trip repeats the same choice.
     */
    private int mineStance = MINE_STANCE_UNDECIDED;
    private int waitTicks;
    private boolean mineCharge; // charging from a mine: dig noise on the way
    /**
     * The tunnel assigned to this actor, looked up by entity id at start. It is filled when the
     * player leaves it during the caught or chase phases, and it is released through forgetActor
     * in vanish().
     */
    private TorveRixTunnels.Tunnel hisTunnel;
    private int chaseTicks;
    private int darkTicks;
    private BlockPos lootPos;
    private boolean lootFurnace;

    /**
     * Declares MOVE and LOOK through m_7021_ as the flags this goal uses.
     */
    public TorveRixAmbientActGoal(TorveRixEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // True only for a mob flagged as an ambient actor and not as a peekaboo actor.
        return mob.isAmbientActor() && !mob.isPeekabooActor();
    }

    @Override
    public boolean m_8045_() {
        // Repeats the entry test above and adds m_6084_ on the mob, so the same flags are checked
        // again on every evaluation.
        return mob.m_6084_() && mob.isAmbientActor() && !mob.isPeekabooActor();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Resets per-trip state so a fresh run starts in PICK: the act clock, the pause and held
     * timers, the mining stance, the charge flag and the relocation count. The watched player is
     * fixed here as the nearest stalkable player within 64 blocks. It may be null, and most phases
     * treat null as a reason to leave.
     */
    @Override
    public void m_8056_() {
        phase = Phase.PICK;
        actTicks = 0;
        pauseTicks = 0;
        heldTicks = 0;
        mineStance = MINE_STANCE_UNDECIDED;
        mineCharge = false;
        relocations = 0;
        hisTunnel = TorveRixTunnels.tunnelOfActor(mob.m_19879_());
        watchedPlayer = findWatchedPlayer();
    }

    /**
     * Both steps matter even when the act is interrupted mid-phase: a dig can be cut off while its
     * crack overlay still shows, and a lurker may still be crouched.
     */
    @Override
    public void m_8041_() {
        clearCrack(); // never strand a crack overlay
        standUp();
    }

    /**
     * Each call advances actTicks, enforces the time budget, ages the held item, handles an
     * attack, reports signs from time to time, and then runs exactly one phase handler.
     */
    @Override
    public void m_8037_() {
        actTicks++;
        if (actTicks >= ACT_TIME_BUDGET) {
            vanish();
            return;
        }
        tickHeldItem();

        // Attacked: run if it can, otherwise fade.
        if (mob.m_21188_() != null) {
            // A non-null m_21188_ (the attacked case) overrides every phase. Fleeing needs a
            // stalkable player within 48 blocks, open sky and more than 10 blocks of distance.
            // Otherwise the mob fades, although vanish() itself can still turn into a flee if
            // someone is watching.
            Player viewer = nearestViewerOrNull();
            if (viewer != null && canRunFrom(viewer)) enterFlee(viewer);
            else vanish();
            return;
        }

        // Signs: every 20 ticks, while interested.
        if (actTicks % 20 == 0 && watchedPlayer != null) {
            // Runs on every 20th call and passes the watched player's UUID. Only non-null is
            // checked here, not whether the player is still in range.
            TorveRixMood.readSignsAround(mob, watchedPlayer.m_20148_());
        }

        // A handler may switch phase; the new phase's handler first runs on the next call.
        switch (phase) {
            case PICK -> tickPick();
            case TREE_WALK -> tickTreeWalk();
            case TREE_CHOP -> tickTreeChop();
            case MINE_WALK -> tickMineWalk();
            case MINE_CHOP -> tickMineChop();
            case MINE_WAIT -> tickMineWait();
            case SPOTTED_STARE -> tickStare();
            case FLEE -> tickFlee();
            case LEAVE -> tickLeave();
            case WATCH -> tickWatch();
            case CREEPER_WATCH -> tickCreeperWatch();
            case WINDOW_WATCH -> tickWindowWatch();
            case WINDOW_EXIT -> tickWindowExit();
            case RAIDER_ACT -> tickRaiderAct();
            case UNDER_BED -> tickUnderBed();
            case WATCHER_DUCK -> tickWatcherDuck();
            case TUNNEL_MINE -> tickTunnelMine();
            case TUNNEL_CAUGHT -> tickTunnelCaught();
            case TUNNEL_CHASE -> tickTunnelChase();
            case DARKNESS_VANISH -> tickDarknessVanish();
            case LOOT_WALK -> tickLootWalk();
            case LOOT_ACT -> tickLootAct();
            case AMBUSH -> tickAmbush();
            case UNDERGROUND_LURK -> tickUndergroundLurk();
            case SNEAK_UP -> tickSneakUp();
            case APPARITION -> tickApparition();
            default -> {
            }
        }
    }

    // ---------- PICK ----------

    private void tickPick() {
        // A freshly added actor decides once he has landed (or swims): ground navigation refuses to path before.
        if (!mob.m_20096_() && !mob.m_20069_()) return;
        // Actor kinds are tested in a fixed order and the first match wins, so a mob flagged as
        // two kinds takes the earlier act. None of these branches calls spotted() first.
        if (mob.isTunnelMinerActor()) {
            enterTunnelMine();
            return;
        }
        if (mob.isWatcherActor()) {
            enterWatch();
            return;
        }
        if (mob.isCreeperActor()) {
            enterCreeperWatch();
            return;
        }
        if (mob.isWindowActor()) {
            enterWindowWatch();
            return;
        }
        if (mob.isRaiderActor()) {
            enterRaiderAct();
            return;
        }
        if (mob.isAmbushActor()) {
            // Lurk and wait to be noticed.
            enterUndergroundLurk();
            return;
        }
        if (mob.isApparitionActor()) {
            // Stands still until noticed, then fades.
            apparitionTicks = 0;
            // −1 marks "not yet noticed". tickApparition rolls the real linger count on the first
            // call that finds a spotter.
            apparitionLinger = -1;
            phase = Phase.APPARITION;
            return;
        }
        // Only the generic actor reaches this point, and a sighting here switches straight to the
        // spotted reaction.
        if (spotted()) return;
        if (watchedPlayer == null || !isWatchedStillValid()) {
            enterLeave();
            return;
        }
        // Under open sky: chop a nearby tree.
        if (Config.worldChanges && mob.m_9236_().m_45527_(mob.m_20183_())) {
            BlockPos tree = findTreeNear(mob.m_20183_(), 20);
            if (tree != null) {
                BlockPos stand = standSpotFor(tree);
                if (stand != null && mob.m_21573_().m_26519_(
                        stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, TREE_SPEED)) {
                    targetBlock = tree;
                    walkTicks = 0;
                    phase = Phase.TREE_WALK;
                    return;
                }
            }
        }
        // No tree handy: head where the player's been mining, or dig right
        // here when underground — within 12 blocks either way.
        Vec3 mineArea = TorveRixStalkerSpawner.lastBreakPosOrNull(watchedPlayer);
        // Mining is tried when the player has a last break position, or mined within the last 400
        // ticks, or the mob is not under open sky. The search centres on the break position if
        // there is one, else on the mob. Example: a break at (100, 12, 40) sets the search to ±12
        // blocks across and ±5 in height around that point.
        boolean playerMining = TorveRixStalkerSpawner.hasRecentMining(watchedPlayer, 400);
        if (Config.worldChanges
                && (mineArea != null || playerMining
                    || !mob.m_9236_().m_45527_(mob.m_20183_()))
                && pickMineTarget(mineArea != null ? mineArea : mob.m_20182_(), 12.0, STROLL_SPEED)) {
            return;
        }
        // Fallback for the generic actor when neither a tree nor a mine target worked out: stand
        // and watch.
        enterWatch();
    }

    // ---------- Tree dash ----------

    private void tickTreeWalk() {
        // The gaze stays on the target log while walking. Arrival, when navigation reports done,
        // starts a dig of 40 to 80 calls. After 200 calls without arriving the mob gives up with
        // enterLeave.
        walkTicks++;
        mob.m_21563_().m_24946_(targetBlock.m_123341_() + 0.5, targetBlock.m_123342_() + 0.5, targetBlock.m_123343_() + 0.5);
        if (spotted()) return;
        if (mob.m_21573_().m_26571_()) {
            beginChop(targetBlock, WOOD_MINE_MIN, WOOD_MINE_MAX);
            phase = Phase.TREE_CHOP;
        } else if (walkTicks >= WALK_BUDGET) {
            enterLeave();
        }
    }

    /**
     * A rest of 20 to 60 calls between logs comes before any check of the block. Being spotted is
     * still checked during the rest.
     */
    private void tickTreeChop() {
        if (spotted()) return;
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        BlockState state = mob.m_9236_().m_8055_(breakPos);
        // If the log at breakPos is gone, the mob moves up the trunk instead of digging at air.
        if (!state.m_204336_(BlockTags.f_13106_)) {
            nextLogOrFinish();
            return;
        }
        mob.m_21563_().m_24946_(breakPos.m_123341_() + 0.5, breakPos.m_123342_() + 0.5, breakPos.m_123343_() + 0.5);
        // advanceMining itself destroys the block when progress completes. breakAndCollect then
        // uses the state read before the break, so the mob ends up holding the log it just broke.
        advanceMining(state);
        if (breakProgress >= breakTicksTotal) {
            breakAndCollect(state);
            logsChopped++;
            // nextInt(41) returns 0 to 40, so the rest lasts 20 to 60 calls.
            pauseTicks = PAUSE_MIN + mob.m_217043_().m_188503_(PAUSE_MAX - PAUSE_MIN + 1);
            nextLogOrFinish();
        }
    }

    /**
     * Climbs one block at a time. It goes on only while fewer than MAX_LOGS logs are chopped and
     * the block straight above also carries the log tag, so side branches are never followed.
     */
    private void nextLogOrFinish() {
        BlockPos above = breakPos.m_7494_();
        if (logsChopped < MAX_LOGS && mob.m_9236_().m_8055_(above).m_204336_(BlockTags.f_13106_)) {
            beginChop(above, WOOD_MINE_MIN, WOOD_MINE_MAX);
        } else {
            enterLeave();
        }
    }

    // ---------- Mine run ----------

    private void tickMineWalk() {
        // Guard order matters. The proximity rules for a player within 16 blocks run before
        // spotted(), so a nearby player triggers the stance logic rather than a stare, and the
        // away-exit check comes after both.
        walkTicks++;
        mob.m_21563_().m_24946_(targetBlock.m_123341_() + 0.5, targetBlock.m_123342_() + 0.5, targetBlock.m_123343_() + 0.5);
        if (miningProximityRules()) return;
        if (spotted()) return;
        if (tickAwayExits()) return;
        // While in the AWAY stance and still moving, every 14th act tick plays a hit sound at the
        // mob's feet, so the dig seems to carry on as it walks.
        if (mineStance == MINE_STANCE_AWAY && actTicks % MINE_SOUND_EVERY == 0
                && !mob.m_21573_().m_26571_()) {
            playBlockSound(mob.m_20183_(), true);
        }
        if (mob.m_21573_().m_26571_()) {
            beginChop(targetBlock, STONE_MINE_MIN, STONE_MINE_MAX);
            phase = Phase.MINE_CHOP;
        } else if (walkTicks >= WALK_BUDGET) {
            enterLeave();
        }
    }

    /**
     * Same guard order as the walk. A rest between blocks comes before the check on the player's
     * mining, so a pause can outlast the player's last dig by up to 60 calls.
     */
    private void tickMineChop() {
        if (miningProximityRules()) return;
        if (spotted()) return;
        if (tickAwayExits()) return;
        if (mineStance == MINE_STANCE_AWAY && actTicks % MINE_SOUND_EVERY == 0
                && !mob.m_21573_().m_26571_()) {
            playBlockSound(mob.m_20183_(), true);
        }
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        // Stops the moment the player stops mining.
        if (watchedPlayer == null || !TorveRixStalkerSpawner.hasRecentMining(watchedPlayer, 120)) {
            clearCrack();
            enterLeave();
            return;
        }
        BlockState state = mob.m_9236_().m_8055_(breakPos);
        // The block at breakPos may have been broken or replaced. If it no longer passes
        // isMineable, the mob picks a new target instead of digging.
        if (!isMineable(state)) {
            nextMineBlockOrFinish();
            return;
        }
        mob.m_21563_().m_24946_(breakPos.m_123341_() + 0.5, breakPos.m_123342_() + 0.5, breakPos.m_123343_() + 0.5);
        advanceMining(state);
        if (breakProgress >= breakTicksTotal) {
            breakAndCollect(state);
            blocksMined++;
            pauseTicks = PAUSE_MIN + mob.m_217043_().m_188503_(PAUSE_MAX - PAUSE_MIN + 1);
            nextMineBlockOrFinish();
        }
    }

    /**
     * At most MAX_BLOCKS_MINED (6) blocks per trip, with each new target searched within 10 blocks
     * of where the mob stands. pickMineTarget switches to MINE_WALK itself. Only a trip that mined
     * at least one block may try the loot run.
     */
    private void nextMineBlockOrFinish() {
        if (blocksMined < MAX_BLOCKS_MINED) {
            Vec3 here = mob.m_20182_();
            if (pickMineTarget(here, 10.0, STROLL_SPEED)) return;
        }
        // Done mining: sometimes raid a nearby container on the way out.
        if (blocksMined > 0 && tryEnterLootWalk()) return;
        enterLeave();
    }

    private boolean miningProximityRules() {
        // Returns true whenever a stalkable player is within 16 blocks, which makes the caller
        // skip the rest of its call. The crack is cleared first because every stance leaves the
        // block.
        Player near = mob.m_9236_().m_5788_(
            mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), MINE_TOO_CLOSE,
            p -> p instanceof Player pl && TorveRixStalkerSpawner.isStalkable(pl));
        if (near == null) return false;
        clearCrack();
        // Decided on the first scare only. A passing rollMood gives TOWARD; otherwise a coin flip
        // picks AWAY or WAIT. At mood 50 this splits 30 % toward, 35 % away and 35 % wait.
        if (mineStance == MINE_STANCE_UNDECIDED) {
            if (rollMood(near)) {
                mineStance = MINE_STANCE_TOWARD;
            } else {
                mineStance = mob.m_217043_().m_188499_() ? MINE_STANCE_AWAY : MINE_STANCE_WAIT;
            }
        }
        if (mineStance == MINE_STANCE_TOWARD) {
            enterMineToward(near);
            return true;
        }
        if (mineStance == MINE_STANCE_WAIT) {
            enterMineWait();
            return true;
        }
        // Away: relocate; after 3 relocations do NOT path again — fade.
        if (relocations >= MAX_RELOCATIONS) {
            vanish();
            return true;
        }
        // A new relocation is picked only once the previous walk has ended, so the count rises per
        // walk, not per call.
        if (mob.m_21573_().m_26571_()) {
            relocateAway(near);
        } else if (actTicks % MINE_SOUND_EVERY == 0) {
            // Still walking away: keep making mining noise.
            playBlockSound(mob.m_20183_(), true);
        }
        return true;
    }

    /**
     * Moves the search centre 10 blocks straight away from the threat on the horizontal plane.
     * Example: mob at (0, 0) and threat at (3, 4) give away = (−3, −4) of length 5, scaled by 2 to
     * (−6, −8). The relocation counts even when no target is found, and in that case the mob
     * vanishes.
     */
    private void relocateAway(Player threat) {
        relocations++;
        Vec3 away = new Vec3(mob.m_20185_() - threat.m_20185_(), 0, mob.m_20189_() - threat.m_20189_());
        double len = away.m_82553_();
        if (len < 1e-3) {
            vanish();
            return;
        }
        away = away.m_82490_(10.0 / len);
        Vec3 center = mob.m_20182_().m_82549_(away);
        if (!pickMineTarget(center, 10.0, RELOCATE_SPEED)) vanish();
    }

    private void enterMineToward(Player threat) {
        // Reuses the ambush charge with mineCharge on, so dig noises play along the way.
        // torchesOut starts false, and the charge's torch sweep sets it again once lights are
        // snuffed.
        ambushViewer = threat;
        ambushCharge = true;
        mineCharge = true;
        ambushTicks = 0;
        torchesOut = false;
        if (!mob.m_21573_().m_26519_(threat.m_20185_(), threat.m_20186_(), threat.m_20189_(), AMBUSH_SPEED)) {
            vanish();
            return;
        }
        phase = Phase.AMBUSH;
    }

    private void enterMineWait() {
        // Only stops navigation and resets the wait clock. The waiting logic itself is in
        // tickMineWait.
        mob.m_21573_().m_26573_();
        waitTicks = 0;
        phase = Phase.MINE_WAIT;
    }

    /**
     * Hide-out wait: fades if the player mines again or comes within 7 m,
     * leaves after 20 s, and goes back to mining once the player is more
     * than 16 m off after the 5 s breather.
     */
    private void tickMineWait() {
        waitTicks++;
        // Navigation is stopped on every call, so the mob stays put for the whole wait.
        mob.m_21573_().m_26573_();
        // Prefers the watched player and falls back to the nearest stalkable player within 48
        // blocks.
        Player v = watchedPlayer != null ? watchedPlayer : nearestViewerOrNull();
        if (v == null || !v.m_6084_()) { vanish(); return; }
        // Any digging by the player since the wait began (within the last 100 ticks) ends it. These
        // fade checks run before spotted(), so they win over a stare.
        if (TorveRixStalkerSpawner.hasRecentMining(v, Math.min(waitTicks - 1, MINE_RESUME_TICKS))) { vanish(); return; }
        if (mob.m_20270_(v) < TOO_CLOSE) { vanish(); return; }
        if (spotted()) return;
        if (waitTicks >= MINE_WAIT_CAP) { enterLeave(); return; }
        // Settled 16 m out and the 5 s breather is over: back to work.
        if (waitTicks >= MINE_RESUME_TICKS && mob.m_20270_(v) > MINE_TOO_CLOSE) {
            // On success pickMineTarget switches to MINE_WALK; on failure the wait simply goes on
            // until the cap.
            pickMineTarget(mob.m_20182_(), 10.0, STROLL_SPEED);
        }
    }

    /** An away-stancer fades once the nearest player is 24 m or more off. */
    private boolean tickAwayExits() {
        // Only AWAY-stancers use this exit. It measures the nearest stalkable player within 64
        // blocks, so when no player is that close it does not fire. Because miningProximityRules
        // runs first, it can fire only once nobody is within 16 blocks.
        if (mineStance != MINE_STANCE_AWAY) return false;
        Player threat = mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 64.0,
            p -> p instanceof Player pl && TorveRixStalkerSpawner.isStalkable(pl));
        if (threat != null && mob.m_20270_(threat) >= MINE_FAR_ENOUGH) {
            vanish();
            return true;
        }
        return false;
    }

    // ---------- Tunnel miner ----------

    private void enterTunnelMine() {
        // Starts with no crack and no path. The mob fades at once if no block around it passes
        // isMineable.
        clearCrack();
        mob.m_21573_().m_26573_();
        blocksMined = 0;
        pickTunnelWallTarget();
        if (breakPos == null) {
            vanish();
            return;
        }
        phase = Phase.TUNNEL_MINE;
    }

    /** First mineable block beside or above it, at feet or head height; none leaves breakPos null. */
    private void pickTunnelWallTarget() {
        Level level = mob.m_9236_();
        BlockPos center = mob.m_20183_();
        // Nine candidates in a fixed order: the four sides, the block overhead, then the four
        // sides one block up. The first mineable one wins. The mob never moves while tunnel
        // mining, so it clears the ring around itself and vanishes when none is left.
        BlockPos[] around = {
            center.m_122012_(), center.m_122019_(), center.m_122029_(), center.m_122024_(),
            center.m_7494_(), center.m_122012_().m_7494_(), center.m_122019_().m_7494_(),
            center.m_122029_().m_7494_(), center.m_122024_().m_7494_()
        };
        for (BlockPos p : around) {
            if (isMineable(level.m_8055_(p))) {
                beginChop(p, STONE_MINE_MIN, STONE_MINE_MAX);
                return;
            }
        }
        breakPos = null;
    }

    private void tickTunnelMine() {
        // Being spotted switches to TUNNEL_CAUGHT through spotted(), because the tunnel-miner test
        // comes first there.
        if (spotted()) return;

        if (pauseTicks > 0) { pauseTicks--; return; }
        BlockState state = mob.m_9236_().m_8055_(breakPos);
        // The block may have changed since the last call; if so, a fresh wall target is picked, or
        // the mob fades when none remains.
        if (!isMineable(state)) {
            pickTunnelWallTarget();
            if (breakPos == null) { vanish(); return; }
            state = mob.m_9236_().m_8055_(breakPos);
        }
        mob.m_21563_().m_24946_(breakPos.m_123341_() + 0.5, breakPos.m_123342_() + 0.5, breakPos.m_123343_() + 0.5);
        advanceMining(state);
        if (breakProgress >= breakTicksTotal) {
            breakAndCollect(state);
            blocksMined++;
            pauseTicks = PAUSE_MIN + mob.m_217043_().m_188503_(PAUSE_MAX - PAUSE_MIN + 1);
            pickTunnelWallTarget();
            if (breakPos == null) vanish();
        }
    }

    /**
     * Caught mid-mine: turn to face the spotter, hold the stare, then on a
     * mood roll charge them down the tunnel; otherwise fade.
     */
    private void enterTunnelCaught(Player viewer) {
        clearCrack();
        mob.m_21573_().m_26573_();
        standUp();
        stareViewer = viewer;
        stareStage = 0;
        stareStageTicks = 0;
        stareTicks = 0;
        unseenTicks = 0;
        // stareStage 0 turns toward the viewer, and any later stage holds the stare and then rolls
        // mood.
        phase = Phase.TUNNEL_CAUGHT;
    }

    private void tickTunnelCaught() {
        stareTicks++;
        stareStageTicks++;
        mob.m_21573_().m_26573_();
        Player v = stareViewer;
        if (v == null || !v.m_6084_()) { vanish(); return; }
        // Whenever the viewer is outside this actor's tunnel, the tunnel is filled and released
        // here, so the following vanish() finds hisTunnel null and skips forgetActor.
        if (hisTunnel != null && !hisTunnel.containsPlayer(v)) {
            TorveRixTunnels.fill(hisTunnel); hisTunnel = null; vanish(); return;
        }
        switch (stareStage) {
            case 0 -> {
                TorveRixFacing.faceTargetSmooth(mob, v, STARE_TURN_SPEED);
                float want = TorveRixFacing.yawTowards(mob, v.m_20185_(), v.m_20189_());
                // Stage 0 turns by 2.5 on each call until the body yaw is within 4° of the yaw
                // toward the viewer.
                if (Math.abs(TorveRixFacing.normalizeAngleDeg(want - mob.f_20883_))
                    <= STARE_ALIGNED_DEG) { stareStage = 1; stareStageTicks = 0; }
            }
            default -> {
                // Frozen in the tunnel, facing the player.
                TorveRixFacing.faceTargetSmooth(mob, v, STARE_TURN_SPEED);
                // After 12 calls of holding, a passing mood roll starts the chase at ambush speed
                // with running footsteps. A failed roll, or a path navigation refuses, fades the
                // mob.
                if (stareStageTicks >= STARE_HOLD_TICKS) {
                    if (rollMood(v)) {
                        chaseTicks = 0;
                        sneakRun = true;
                        stepTimer = 0;
                        if (!mob.m_21573_().m_26519_(v.m_20185_(), v.m_20186_(), v.m_20189_(), AMBUSH_SPEED)) {
                            vanish();
                            return;
                        }
                        phase = Phase.TUNNEL_CHASE;
                        return;
                    }
                    vanish();
                }
            }
        }
    }

    /**
     * Charges the player; fills its tunnel and fades once they step out of
     * it, on reaching them, or at the cap.
     */
    private void tickTunnelChase() {
        chaseTicks++;
        Player v = stareViewer;
        if (v == null || !v.m_6084_()) { vanish(); return; }
        // Re-paths when the previous path ends or on every 10th call, so the target follows a
        // moving player.
        if (mob.m_21573_().m_26571_() || chaseTicks % 10 == 0) {
            mob.m_21573_().m_26519_(v.m_20185_(), v.m_20186_(), v.m_20189_(), AMBUSH_SPEED);
        }
        tickFootsteps();
        if (hisTunnel != null && !hisTunnel.containsPlayer(v)) {
            TorveRixTunnels.fill(hisTunnel);
            hisTunnel = null;
            vanish();
            return;
        }
        // Reaching 2.5 blocks, or CHARGE_CAP at 140 calls, ends the chase without touching the
        // player.
        if (mob.m_20270_(v) <= SNEAK_CLOSE) { vanish(); return; } // it reaches them: it's gone
        if (chaseTicks >= CHARGE_CAP) vanish();
    }

    /** Snuffs the lights around it, then fades a moment later. */
    private void enterDarknessVanish() {
        if (mob.m_9236_() instanceof ServerLevel serverLevel) {
            // Only a ServerLevel snuffs lights, in a radius of DARK_RADIUS (10) around the mob's
            // block.
            TorveRixTorchBlackout.extinguishAround(serverLevel, mob.m_20183_(), DARK_RADIUS);
        }
        // Setting seenVanishBlocks to 2 makes the later vanish() skip its watched-flee diversion,
        // and torchesOut makes vanish schedule the relight.
        seenVanishBlocks = 2;
        torchesOut = true;
        mob.m_21573_().m_26573_();
        // nextInt(16) gives 0 to 15, so the dark lingers 20 to 35 calls before vanish().
        darkTicks = TUNNEL_DARK_MIN + mob.m_217043_().m_188503_(TUNNEL_DARK_MAX - TUNNEL_DARK_MIN + 1);
        phase = Phase.DARKNESS_VANISH;
    }

    private void tickDarknessVanish() {
        mob.m_21573_().m_26573_();
        if (--darkTicks <= 0) vanish();
    }

    // ---------- Underground thief: the loot run ----------

    /** Underground only, and only sometimes: walk to the nearest container. */
    private boolean tryEnterLootWalk() {
        // Never under open sky. nextInt(100) ≥ 35 rejects 65 of 100 values, so a trip gets through
        // to the container search 35 % of the time.
        if (mob.m_9236_().m_45527_(mob.m_20183_())) return false;
        if (mob.m_217043_().m_188503_(100) >= THIEF_CHANCE_PCT) return false;
        BlockPos spot = findLootSpotOrNull();
        if (spot == null) return false;
        BlockPos stand = standSpotFor(spot);
        if (stand == null) return false;
        lootPos = spot;
        lootFurnace = mob.m_9236_().m_7702_(spot) instanceof AbstractFurnaceBlockEntity;
        if (mob.m_21573_().m_26519_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, STROLL_SPEED)) {
            walkTicks = 0;
            phase = Phase.LOOT_WALK;
            return true;
        }
        return false;
    }

    private BlockPos findLootSpotOrNull() {
        // Scans a 17 × 9 × 17 box (radius 8, height ±4) for block entities that are a Container
        // and keeps the one whose centre lies nearest the mob's exact position. Returns null off a
        // ServerLevel.
        if (!(mob.m_9236_() instanceof ServerLevel serverLevel)) return null;
        BlockPos center = mob.m_20183_();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        int r = LOOT_SCAN_RADIUS;
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -LOOT_SCAN_HEIGHT, -r),
                center.m_7918_(r, LOOT_SCAN_HEIGHT, r))) {
            if (!(serverLevel.m_7702_(p) instanceof Container)) continue;
            double dx = p.m_123341_() + 0.5 - mob.m_20185_();
            double dy = p.m_123342_() + 0.5 - mob.m_20186_();
            double dz = p.m_123343_() + 0.5 - mob.m_20189_();
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestDist) { bestDist = d; best = p.m_7949_(); }
        }
        return best;
    }

    private void tickLootWalk() {
        walkTicks++;
        // The gaze stays on the container. Arrival starts a 40-call stand in LOOT_ACT, and 200
        // calls without arriving leave instead.
        mob.m_21563_().m_24946_(lootPos.m_123341_() + 0.5, lootPos.m_123342_() + 0.5, lootPos.m_123343_() + 0.5);
        if (spotted()) return;
        if (mob.m_21573_().m_26571_()) {
            pauseTicks = LOOT_FACE_TICKS;
            phase = Phase.LOOT_ACT;
        } else if (walkTicks >= WALK_BUDGET) {
            enterLeave();
        }
    }

    private void tickLootAct() {
        // Example: pauseTicks starts at 40. The 20th call brings it to 20 and acts, the 40th
        // brings it to 0, and the 41st leaves, so the act falls midway through the stand.
        if (spotted()) return;
        if (pauseTicks > 0) {
            pauseTicks--;
            if (pauseTicks == 20) takeOrStore(); // stands there, decides, moves
            return;
        }
        enterLeave();
    }

    /** Holding something: maybe stores it; otherwise takes the first stack it finds. */
    private void takeOrStore() {
        // Does nothing if the block entity at lootPos is no longer a Container.
        if (!(mob.m_9236_().m_7702_(lootPos) instanceof Container box)) return;
        if (lootFurnace) {
            // Furnace: take whatever sits in the output slot.
            ItemStack out = box.m_8020_(2);
            if (out != null && !out.m_41619_()) {
                // The whole output stack is moved into the hand, replacing anything held. A
                // furnace never receives items here.
                mob.m_21008_(InteractionHand.MAIN_HAND, box.m_7407_(2, out.m_41613_()));
                heldTicks = HELD_MIN;
            }
            return;
        }
        ItemStack held = mob.m_21120_(InteractionHand.MAIN_HAND);
        // Storing needs a non-empty hand and a passing coin flip. With an empty hand or a failed
        // flip the code falls through to taking, which replaces whatever is held with the first
        // non-empty stack in slot order.
        if (!held.m_41619_() && mob.m_217043_().m_188499_()) {
            for (int i = 0; i < box.m_6643_(); i++) {
                if (box.m_8020_(i).m_41619_()) {
                    // The held stack goes into the first empty slot and the hand is emptied.
                    // heldTicks is left as it was, and tickHeldItem only counts while the hand
                    // holds something.
                    box.m_6836_(i, held);
                    mob.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                    return;
                }
            }
            return; // nowhere to store: keep it
        }
        for (int i = 0; i < box.m_6643_(); i++) {
            ItemStack stack = box.m_8020_(i);
            if (stack != null && !stack.m_41619_()) {
                mob.m_21008_(InteractionHand.MAIN_HAND, box.m_7407_(i, stack.m_41613_()));
                heldTicks = HELD_MIN;
                return;
            }
        }
    }

    // ---------- Spotted reactions ----------

    private void enterStare(Player viewer) {
        // Clears any dig and stops moving before freezing. unseenTicks restarts so the 30-call
        // sight-loss fade counts only from the moment of being spotted.
        clearCrack();
        mob.m_21573_().m_26573_();
        stareViewer = viewer;
        stareStage = 0;
        stareStageTicks = 0;
        stareTicks = 0;
        unseenTicks = 0;
        phase = Phase.SPOTTED_STARE;
    }

    private void tickStare() {
        stareTicks++;
        stareStageTicks++;
        mob.m_21573_().m_26573_();
        // Exits run in this order: a missing or failing viewer, or 400 calls of staring, comes
        // first. After that come 30 calls out of sight, then the viewer closing within 5 blocks. A
        // failing viewer still triggers a flee from them.
        if (stareViewer == null || !stareViewer.m_6084_() || stareTicks >= STARE_CAP) {
            if (stareViewer != null) enterFlee(stareViewer);
            else vanish();
            return;
        }
        // Lost sight of the viewer while frozen: fade.
        if (!mob.m_142582_(stareViewer)) {
            unseenTicks++;
            if (unseenTicks >= FLEE_UNSEEN_TICKS) {
                vanish();
                return;
            }
        } else {
            unseenTicks = 0;
        }
        if (mob.m_20270_(stareViewer) < 5.0) {
            enterFlee(stareViewer);
            return;
        }
        switch (stareStage) {
            case 0 -> {
                TorveRixFacing.faceTargetSmooth(mob, stareViewer, STARE_TURN_SPEED);
                float want = TorveRixFacing.yawTowards(mob, stareViewer.m_20185_(), stareViewer.m_20189_());
                if (Math.abs(TorveRixFacing.normalizeAngleDeg(want - mob.f_20883_)) <= STARE_ALIGNED_DEG) {
                    // Aligned within 4°: the 12-call hold starts.
                    stareStage = 1;
                    stareStageTicks = 0;
                }
            }
            case 1 -> {
                TorveRixFacing.faceTargetSmooth(mob, stareViewer, STARE_TURN_SPEED);
                if (stareStageTicks >= STARE_HOLD_TICKS) {
                    stareStage = 2;
                    stareStageTicks = 0;
                }
            }
            default -> {
                // Turn to face a point 8 m directly away, then run.
                double dx = mob.m_20185_() - stareViewer.m_20185_();
                double dz = mob.m_20189_() - stareViewer.m_20189_();
                double len = Math.sqrt(dx * dx + dz * dz);
                // The viewer stands right on top of the mob, so an arbitrary fixed direction
                // replaces the undefined one.
                if (len < 1e-3) {
                    dx = 1.0;
                    dz = 0.0;
                    len = 1.0;
                }
                double ax = mob.m_20185_() + (dx / len) * 8.0;
                double az = mob.m_20189_() + (dz / len) * 8.0;
                TorveRixFacing.facePointSmooth(mob, ax, mob.m_20188_(), az, STARE_AWAY_SPEED);
                float want = TorveRixFacing.yawTowards(mob, ax, az);
                if (Math.abs(TorveRixFacing.normalizeAngleDeg(want - mob.f_20883_)) <= STARE_ALIGNED_DEG) {
                    // Flees only once the body has turned to within 4° of the away point. Turning
                    // at 12 per call, a half turn takes about 15 calls.
                    enterFlee(stareViewer);
                }
            }
        }
    }

    private void enterAmbushReaction(Player spotter) {
        clearCrack();
        mob.m_21573_().m_26573_();
        ambushViewer = spotter;
        ambushTicks = 0;
        // mineCharge is cleared here, so only the mining TOWARD stance produces dig noises during
        // a charge.
        mineCharge = false;
        // Mood roll: charge the spotter, or sidestep out of view.
        ambushCharge = rollMood(spotter);
        boolean pathed;
        if (ambushCharge) {
            pathed = mob.m_21573_().m_26519_(
                    spotter.m_20185_(), spotter.m_20186_(), spotter.m_20189_(), AMBUSH_SPEED);
        } else {
            Vec3 toMob = new Vec3(mob.m_20185_() - spotter.m_20185_(), 0,
                    mob.m_20189_() - spotter.m_20189_());
            double len = toMob.m_82553_();
            if (len < 1e-3) {
                vanish();
                return;
            }
            // The sideways offset is toMob turned a quarter turn: a normalised (1, 0) with side 1
            // gives (px, pz) = (0, 1), and the target lies 3 blocks that way at the mob's height.
            toMob = toMob.m_82490_(1.0 / len);
            // Sidestep 3 m perpendicular to the spotter, to a random side.
            double side = mob.m_217043_().m_188499_() ? 1.0 : -1.0;
            double px = -toMob.f_82481_ * side;
            double pz = toMob.f_82479_ * side;
            pathed = mob.m_21573_().m_26519_(mob.m_20185_() + px * 3.0,
                    mob.m_20186_(), mob.m_20189_() + pz * 3.0, AMBUSH_SPEED);
        }
        if (!pathed) {
            // A refused path, either for the charge or for the sidestep, fades the mob at once.
            vanish();
            return;
        }
        phase = Phase.AMBUSH;
    }

    // ---------- Ambush / lurker ----------

    private void tickAmbush() {
        // One counter serves both the charge cap (140) and the sidestep cap (25).
        ambushTicks++;
        Player v = ambushViewer;
        if (ambushCharge) {
            if (v == null || !v.m_6084_()) { vanish(); return; }
            // Repath on a cadence so it follows a moving player.
            if (ambushTicks % 10 == 0) {
                // Re-paths on every 10th call only, so between re-paths the path targets where the
                // player stood then.
                mob.m_21573_().m_26519_(v.m_20185_(), v.m_20186_(), v.m_20189_(), AMBUSH_SPEED);
            }
            // Charging from a mine: dig noise while on the move.
            if (mineCharge && ambushTicks % MINE_SOUND_EVERY == 0
                    && !mob.m_21573_().m_26571_()) {
                playBlockSound(mob.m_20183_(), true);
            }
            // Snuff the lights around it as it comes.
            if (ambushTicks % TORCH_SWEEP_TICKS == 0
                    && mob.m_9236_() instanceof ServerLevel serverLevel) {
                // Runs on every 10th call in a radius of 8 around the mob; torchesOut then makes
                // vanish schedule the relight.
                TorveRixTorchBlackout.extinguishAround(
                        serverLevel, mob.m_20183_(), TORCH_RADIUS);
                torchesOut = true;
            }
            // Close enough: maybe strike, then fade.
            if (mob.m_20270_(v) <= 3.0) {
                // Within 3 blocks the charge ends either way. Only a passing mood roll adds the
                // look, the swing and the m_7327_ call on the player before vanish().
                if (rollMood(v)) {
                    mob.m_21563_().m_24946_(v.m_20185_(), v.m_20188_(), v.m_20189_());
                    mob.m_6674_(InteractionHand.MAIN_HAND);
                    mob.m_7327_(v);
                }
                vanish();
                return;
            }
            if (ambushTicks >= CHARGE_CAP) vanish();
            return;
        }
        // Sidestepped: fade once out of sight for a moment, or at the cap.
        if (v != null && mob.m_142582_(v)) unseenTicks = 0;
        else unseenTicks++;
        // The sidestep fades fast: after 10 calls out of sight or 25 calls in all. unseenTicks is
        // not reset on entry, so a count left from an earlier phase carries over.
        if (unseenTicks >= 10 || ambushTicks >= SIDESTEP_CAP) {
            vanish();
        }
    }

    /**
     * Waits facing the watched player; once the wait runs out, a mood roll
     * decides between sneaking up on them and fading.
     */
    private void enterUndergroundLurk() {
        clearCrack();
        mob.m_21573_().m_26573_();
        lurkTicks = 0;
        // nextInt(241) gives 0 to 240, so the lurk lasts 480 to 720 calls.
        lurkCap = LURK_CAP_MIN + mob.m_217043_().m_188503_(LURK_CAP_MAX - LURK_CAP_MIN + 1);
        // On a staircase it crouches.
        if (mob.isAmbushVenueStaircase()) mob.m_20260_(true);
        phase = Phase.UNDERGROUND_LURK;
    }

    private void tickUndergroundLurk() {
        lurkTicks++;
        // Holds position while turning to face the watched player. Each exit, whether invalid
        // player, spotted or timeout, stands the mob up first.
        mob.m_21573_().m_26573_();
        if (watchedPlayer == null || !isWatchedStillValid()) {
            standUp();
            vanish();
            return;
        }
        TorveRixFacing.faceTargetSmooth(mob, watchedPlayer, STARE_TURN_SPEED);
        if (spotted()) {
            standUp();
            return;
        }
        if (lurkTicks >= lurkCap) {
            standUp();
            // The first roll decides whether to approach at all; enterSneakUp rolls again to
            // choose walking or running. At mood 50 the two rolls give a 9 % chance of a running
            // approach.
            if (rollMood(watchedPlayer)) enterSneakUp();
            else vanish();
        }
    }

    /** Stand up if crouching. */
    private void standUp() {
        if (mob.m_6144_()) mob.m_20260_(false);
    }

    /** Creep toward the watched player, walking or, on a mood roll, running. */
    private void enterSneakUp() {
        sneakTicks = 0;
        stepTimer = 0;
        // Rolled once per approach; it picks both the speed and the footstep interval.
        sneakRun = rollMood(watchedPlayer);
        phase = Phase.SNEAK_UP;
    }

    private void tickSneakUp() {
        sneakTicks++;
        Player v = watchedPlayer;
        if (v == null || !v.m_6084_() || !isWatchedStillValid()) { vanish(); return; }
        // Re-paths when the previous path ends or on every 10th call, at walking speed 1.0 or
        // running speed 1.4.
        if (mob.m_21573_().m_26571_() || sneakTicks % 10 == 0) {
            mob.m_21573_().m_26519_(v.m_20185_(), v.m_20186_(), v.m_20189_(),
                    sneakRun ? SNEAK_RUN_SPEED : SNEAK_WALK_SPEED);
        }
        tickFootsteps();
        // In SNEAK_UP spotterOrNull skips its closeness rule, so only a real look catches the mob,
        // and for an ambush actor that starts the charge-or-sidestep reaction.
        if (spotted()) return;
        if (mob.m_20270_(v) <= SNEAK_CLOSE) {
            // Stops on reaching 2.5 blocks and plays the sound at the mob's block at volume 3.0
            // and pitch 0.5 before it goes.
            mob.m_21573_().m_26573_();
            // Point-blank: a sound, then gone.
            mob.m_9236_().m_5594_(null, mob.m_20183_(),
                SoundEvents.f_11850_,
                SoundSource.NEUTRAL, 3.0f, 0.5f);
            vanish();
            return;
        }
        // 240 calls without reaching the player fades the mob.
        if (sneakTicks >= SNEAK_CAP) vanish();
    }

    private void tickFootsteps() {
        // A footstep sounds every 6 calls while running and every 9 while walking, counted only
        // while navigation has a path. An idle stop resets the count, so the first step after a
        // restart waits a full interval.
        if (mob.m_21573_().m_26571_()) { stepTimer = 0; return; }
        stepTimer++;
        int interval = sneakRun ? 6 : 9;
        if (stepTimer >= interval) { stepTimer = 0; playStepSound(); }
    }

    private void playStepSound() {
        Level level = mob.m_9236_();
        if (level.f_46443_) return; // server only
        // The sound comes from the block under the mob's feet, at volume 1.6 and pitch 0.85 to
        // 1.05.
        SoundType type = level.m_8055_(mob.m_20183_().m_7495_()).m_60827_();
        level.m_5594_(null, mob.m_20183_(), type.m_56776_(),
                SoundSource.NEUTRAL,
                1.6f, 0.85f + mob.m_217043_().m_188501_() * 0.2f);
    }

    /** Lower mood means a better chance of the bold choice. */
    private boolean rollMood(Player viewer) {
        float mood = TorveRixMood.moodOf(viewer.m_20148_());
        float pct = MOOD_ROLL_BASE + (50.0f - mood) * MOOD_ROLL_SCALE;
        // Example: a float roll of 0.5 gives 50. It passes when pct is above 50, which needs a
        // mood below about 35.7.
        return mob.m_217043_().m_188501_() * 100.0f < pct;
    }

    // ---------- Apparition ----------

    private void tickApparition() {
        apparitionTicks++;
        mob.m_21573_().m_26573_();
        // The apparition's whole life is 140 calls whether or not anyone sees it.
        if (apparitionTicks >= APPARITION_LIFE) {
            vanish();
            return;
        }
        Player spotter = spotterOrNull();
        if (spotter == null) return;
        if (apparitionLinger < 0) {
            // The linger of 3 to 8 calls is rolled once, on the first call with a spotter. It
            // counts down only on calls where someone still notices the mob.
            apparitionLinger = APPARITION_LINGER_MIN + mob.m_217043_().m_188503_(
                APPARITION_LINGER_MAX - APPARITION_LINGER_MIN + 1);
        }
        // Fades a few ticks after someone notices it, held still.
        if (--apparitionLinger <= 0) vanish();
    }

    // ---------- Flee ----------

    private void enterFlee(Player viewer) {
        clearCrack();
        mob.m_21573_().m_26573_();
        // The lane is picked before the counters reset. pickFleeLane records the away direction in
        // fleeDir, which enterLeave later falls back on.
        pickFleeLane(viewer);
        fleeTicks = 0;
        unseenTicks = 0;
        phase = Phase.FLEE;
    }

    /**
     * Picks the flee lane: a hidden spot if one can be reached, else
     * straight away from the threat along a small fan of headings.
     */
    private void pickFleeLane(Player threat) {
        // A hidden spot is preferred. Only when none is found does the mob run straight away.
        if (threat != null && pathToHiddenSpot(threat)) {
            return;
        }
        Vec3 away;
        if (threat != null) {
            away = new Vec3(mob.m_20185_() - threat.m_20185_(), 0, mob.m_20189_() - threat.m_20189_());
        } else {
            // Without a threat a random horizontal direction is used.
            double ang = mob.m_217043_().m_188500_() * Math.PI * 2.0;
            away = new Vec3(Math.cos(ang), 0, Math.sin(ang));
        }
        double len = away.m_82553_();
        if (len < 1e-3) {
            away = new Vec3(1, 0, 0);
            len = 1;
        }
        away = away.m_82490_(1.0 / len);
        fleeDir = away;
        // 0° then ±26°, ±52°.
        final double[] spins = {0.0, 0.45, -0.45, 0.9, -0.9};
        // Each heading turns away by spin radians and targets a point 32 blocks out; the first one
        // navigation accepts wins. If all five fail, no path is set, and tickFlee sees navigation
        // done and retries on the next call, which counts toward the 40-call stall.
        for (double spin : spins) {
            double c = Math.cos(spin), s = Math.sin(spin);
            double dx = away.f_82479_ * c - away.f_82481_ * s;
            double dz = away.f_82479_ * s + away.f_82481_ * c;
            double tx = mob.m_20185_() + dx * 32.0;
            double tz = mob.m_20189_() + dz * 32.0;
            if (mob.m_21573_().m_26519_(tx, mob.m_20186_(), tz, FLEE_SPEED)) {
                return;
            }
        }
    }

    /** Seek-cover flee: a walkable spot out of the threat's sight, not much closer to it. */
    private boolean pathToHiddenSpot(Player threat) {
        // Off a ServerLevel the cover search is skipped, so the caller falls back to a straight
        // flee.
        if (!(mob.m_9236_() instanceof ServerLevel server)) return false;
        double dOldX = mob.m_20185_() - threat.m_20185_();
        double dOldZ = mob.m_20189_() - threat.m_20189_();
        double oldSq = dOldX * dOldX + dOldZ * dOldZ;
        for (int i = 0; i < 16; i++) {
            // Random spot 6–16 blocks out, standable within a block or two of its height.
            double ang = mob.m_217043_().m_188500_() * Math.PI * 2;
            // Each of 16 tries picks a random angle and a radius of 6 to 16 blocks, then looks for
            // a standable cell from one block below to two above the mob's feet.
            double dist = 6.0 + mob.m_217043_().m_188500_() * 10.0;
            double px = mob.m_20185_() + Math.cos(ang) * dist;
            double pz = mob.m_20189_() + Math.sin(ang) * dist;
            BlockPos p = null;
            for (int dy = -1; dy <= 2 && p == null; dy++) {
                BlockPos c = BlockPos.m_274561_(px, mob.m_20183_().m_123342_() + dy, pz);
                if (coverStandable(c)) p = c;
            }
            if (p == null) continue;
            double dNewX = p.m_123341_() + 0.5 - threat.m_20185_();
            double dNewZ = p.m_123343_() + 0.5 - threat.m_20189_();
            // Example: a threat 10 blocks off gives oldSq = 100, so a candidate must stay at least
            // 64 in squared distance, that is 8 blocks from the threat horizontally.
            if (dNewX * dNewX + dNewZ * dNewZ < oldSq * 0.64) continue;    // back toward them
            if (TorveRixStalkerSpawner.spotVisibleTo(server, threat, p)) continue;
            if (mob.m_21573_().m_26519_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, FLEE_SPEED)) {
                return true;
            }
        }
        return false;
    }

    private boolean coverStandable(BlockPos p) {
        Level level = mob.m_9236_();
        // Standable means air at the cell and above it, and a floor that is not air and passes
        // m_76178_ on its fluid state. standableAt and standSpotFor use the same test.
        return level.m_8055_(p).m_60795_()
            && level.m_8055_(p.m_7494_()).m_60795_()
            && !level.m_8055_(p.m_7495_()).m_60795_()
            && level.m_8055_(p.m_7495_()).m_60819_().m_76178_();
    }

    private void tickFlee() {
        fleeTicks++;
        // Re-check the nearest player every tick.
        Player threat = mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 512.0,
            p -> p instanceof Player pl && TorveRixStalkerSpawner.isStalkable(pl));
        double dist = threat == null ? Double.MAX_VALUE : mob.m_20270_(threat);
        if (threat != null && mob.m_142582_(threat)) unseenTicks = 0;
        else unseenTicks++;
        // A new lane is chosen when the old one ends, and also every 240 calls so the direction
        // follows a moving threat.
        if (mob.m_21573_().m_26571_() || fleeTicks % LANE_REFRESH_TICKS == 0) {
            pickFleeLane(threat);
        }
        // Stuck for 2 s: vanish in the dark underground, or just vanish under the sky.
        if (mob.m_21573_().m_26571_()) {
            // 40 calls in a row with navigation done, about 2 s, count as stuck. A path that
            // restarts resets fleeStallTicks.
            if (++fleeStallTicks >= 40) {
                if (!mob.m_9236_().m_45527_(mob.m_20183_())) enterDarknessVanish();
                else { seenVanishBlocks = 2; vanish(); }
                return;
            }
        } else {
            fleeStallTicks = 0;
        }
        // Out of sight long enough, or far enough: vanish.
        if (unseenTicks >= FLEE_UNSEEN_TICKS || dist > VANISH_DISTANCE) vanish();
    }

    // ---------- Leave ----------

    private void enterLeave() {
        clearCrack();
        mob.m_21573_().m_26573_();
        Vec3 away = fleeDir;
        // The direction is away from the watched player if there is one; otherwise the last
        // fleeDir; otherwise a random heading. The target is 18 blocks out at stroll speed.
        if (watchedPlayer != null) {
            away = new Vec3(mob.m_20185_() - watchedPlayer.m_20185_(), 0, mob.m_20189_() - watchedPlayer.m_20189_());
        } else if (away == null) {
            double ang = mob.m_217043_().m_188500_() * Math.PI * 2.0;
            away = new Vec3(Math.cos(ang), 0, Math.sin(ang));
        }
        double len = away.m_82553_();
        if (len < 1e-3) {
            vanish();
            return;
        }
        away = away.m_82490_(1.0 / len);
        boolean moving = mob.m_21573_().m_26519_(
            mob.m_20185_() + away.f_82479_ * 18.0, mob.m_20186_(), mob.m_20189_() + away.f_82481_ * 18.0, STROLL_SPEED);
        walkTicks = 0;
        unseenTicks = 0;
        phase = Phase.LEAVE;
        // vanish() here can still turn into a flee, whose phase then replaces LEAVE.
        if (!moving) vanish();
    }

    private void tickLeave() {
        walkTicks++;
        Player viewer = nearestViewerOrNull();
        if (viewer != null && mob.m_142582_(viewer)) unseenTicks = 0;
        else unseenTicks++;
        // Fades after 30 calls out of sight of the nearest viewer within 48 blocks, after 200
        // calls, or on arrival, whichever comes first.
        if (unseenTicks >= 30 || walkTicks >= WALK_BUDGET || mob.m_21573_().m_26571_()) vanish();
    }

    // ---------- Watcher ----------

    private void enterWatch() {
        clearCrack();
        mob.m_21573_().m_26573_();
        watchTicks = 0;
        phase = Phase.WATCH;
    }

    private void tickWatch() {
        // watchTicks counts this phase only, unlike the creeper and window caps, which use
        // actTicks.
        watchTicks++;
        if (watchedPlayer == null || !isWatchedStillValid()) {
            enterLeave();
            return;
        }
        TorveRixFacing.faceTargetSmooth(mob, watchedPlayer, STARE_TURN_SPEED);
        if (spotted()) return;
        // A player charging at it: duck out of sight.
        if (playerCharging(watchedPlayer)) {
            enterWatcherExit(watchedPlayer);
            return;
        }
        // After 400 calls of watching unnoticed, the mob walks off.
        if (watchTicks >= WATCH_CAP) enterLeave();
    }

    /**
     * Ducks into nearby cover, runs for a hidden spot if the spotter is far
     * enough off, else darkens the place underground or just fades.
     */
    private void enterWatcherExit(Player spotter) {
        clearCrack();
        mob.m_21573_().m_26573_();
        // Cover is tried first at duck speed 1.6, and a successful duck fades after 30 calls at
        // most.
        BlockPos cover = findQuickCover(spotter);
        if (cover != null && mob.m_21573_().m_26519_(
                cover.m_123341_() + 0.5, cover.m_123342_(), cover.m_123343_() + 0.5, WATCHER_DUCK_SPEED)) {
            fleeTicks = 0;
            unseenTicks = 0;
            duckCap = WATCHER_DUCK_CAP;
            phase = Phase.WATCHER_DUCK;
            return;
        }
        // No cover close by, but the spotter is far off: run for a hidden spot.
        if (mob.m_20270_(spotter) > WATCHER_FAR_RUN_DIST
                && pathToHiddenSpot(spotter)) {
            fleeTicks = 0;
            unseenTicks = 0;
            duckCap = WATCHER_DUCK_FAR_CAP;
            phase = Phase.WATCHER_DUCK;
            return;
        }
        // Underground, the lights are snuffed and the mob fades in the dark; under open sky it
        // just fades.
        if (!mob.m_9236_().m_45527_(mob.m_20183_())) {
            enterDarknessVanish();
            return;
        }
        vanish();
    }

    /** Fades once out of the nearest player's sight for a moment, or at the cap. */
    private void tickWatcherDuck() {
        fleeTicks++;
        // Watches the nearest stalkable player within 512 blocks, which need not be the spotter,
        // and fades after 10 calls out of their sight or at duckCap.
        Player threat = mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 512.0,
            p -> p instanceof Player pl && TorveRixStalkerSpawner.isStalkable(pl));
        if (threat != null && mob.m_142582_(threat)) unseenTicks = 0;
        else unseenTicks++;
        if (unseenTicks >= WATCHER_HIDE_TICKS || fleeTicks >= duckCap) vanish();
    }

    /** Nearest of 24 random standable spots around it that the spotter can't see, or null. */
    private BlockPos findQuickCover(Player spotter) {
        if (!(mob.m_9236_() instanceof ServerLevel server)) return null;
        BlockPos center = mob.m_20183_();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < 24; i++) {
            // x and z offsets come from nextInt(9) − 4, so −4 to 4; y comes from nextInt(3) − 1,
            // so −1 to 1. The mob's own cell is skipped, and the nearest hidden candidate by
            // squared block distance is kept.
            BlockPos p = center.m_7918_(mob.m_217043_().m_188503_(WATCHER_COVER_SPAN * 2 + 1)
                    - WATCHER_COVER_SPAN, mob.m_217043_().m_188503_(3) - 1,
                    mob.m_217043_().m_188503_(WATCHER_COVER_SPAN * 2 + 1) - WATCHER_COVER_SPAN);
            if (p.equals(center) || !mob.m_9236_().m_8055_(p).m_60795_()
                    || !mob.m_9236_().m_8055_(p.m_7494_()).m_60795_()
                    || mob.m_9236_().m_8055_(p.m_7495_()).m_60795_()
                    || !mob.m_9236_().m_8055_(p.m_7495_()).m_60819_().m_76178_()) {
                continue;
            }
            if (TorveRixStalkerSpawner.spotVisibleTo(server, spotter, p)) continue;
            double dx = p.m_123341_() - center.m_123341_(), dy = p.m_123342_() - center.m_123342_(),
                dz = p.m_123343_() - center.m_123343_();
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** A decided charge: the player is MOVING AT it, fast, inside the range. */
    private boolean playerCharging(Player p) {
        // The player must pass m_20142_, be within 20 blocks horizontally, and move at least 0.08
        // horizontally.
        if (p == null || !p.m_6084_() || !p.m_20142_()) return false;
        double dx = mob.m_20185_() - p.m_20185_(), dz = mob.m_20189_() - p.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > WATCHER_CHARGE_RANGE) return false;
        // Sprinting alone is not charging: it must be moving toward the mob.
        Vec3 v = p.m_20184_();
        double vlen = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        if (vlen < 0.08) return false;
        if (len < 0.5) return true;
        // A cosine above 0.5 means the velocity points within 60° of the mob. Example: the mob 10
        // blocks east and 5 south of a player moving (0.2, 0) gives 2.0 / (0.2 × 11.18) ≈ 0.89,
        // which counts as charging.
        return (v.f_82479_ * dx + v.f_82481_ * dz) / (vlen * len) > 0.5; // heading at it
    }

    // ---------- Creeper ----------

    private void enterCreeperWatch() {
        // walkTicks is reset but not used by the creeper phase.
        walkTicks = 0;
        phase = Phase.CREEPER_WATCH;
    }

    private void tickCreeperWatch() {
        // The nearest creeper is looked up again on every call. When none is within range the mob
        // leaves.
        Creeper creeper = nearestCreeperOrNull();
        if (creeper == null) {
            enterLeave();
            return;
        }
        mob.m_21563_().m_24946_(creeper.m_20185_(), creeper.m_20188_(), creeper.m_20189_());
        if (spotted()) return;
        // Stay near the creeper, drifting only when it strays.
        if (mob.m_20270_(creeper) > CREEPER_DRIFT && mob.m_21573_().m_26571_()) {
            // It re-paths only when farther than 6 blocks and the previous path has ended, so it
            // lags behind a moving creeper.
            mob.m_21573_().m_26519_(creeper.m_20185_(), creeper.m_20186_(), creeper.m_20189_(), STROLL_SPEED);
        }
        // Compared with actTicks, so the follow ends 900 calls after the act began, not after this
        // phase began.
        if (actTicks >= CREEPER_WATCH_CAP) enterLeave();
    }

    private Creeper nearestCreeperOrNull() {
        Creeper best = null;
        // The box query takes the bounding box grown by 24 and alive creepers only. Starting bestD
        // at 24 also drops corner hits farther than 24 blocks.
        double bestD = CREEPER_FOLLOW_RANGE;
        for (Creeper c : mob.m_9236_().m_6443_(
                Creeper.class, mob.m_20191_().m_82400_(CREEPER_FOLLOW_RANGE),
                cr -> cr.m_6084_())) {
            double d = mob.m_20270_(c);
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    // ---------- Window ----------

    private void enterWindowWatch() {
        walkTicks = 0;
        phase = Phase.WINDOW_WATCH;
    }

    private void tickWindowWatch() {
        // Only the gaze follows the player; the mob itself never moves in this phase.
        if (watchedPlayer == null || !isWatchedStillValid()) {
            enterLeave();
            return;
        }
        // Only the gaze follows the player.
        mob.m_21563_().m_24946_(watchedPlayer.m_20185_(), watchedPlayer.m_20188_(), watchedPlayer.m_20189_());
        if (spotted()) return;
        // Compared with actTicks, so the watch ends 1200 calls after the act began.
        if (actTicks >= WINDOW_WATCH_CAP) enterLeave();
    }

    /** Spotted at a window: step aside of the pane out of the spotter's view, else duck away. */
    private void enterWindowExit(Player spotter) {
        // Off a ServerLevel the visibility checks cannot run, so the mob fades.
        if (!(mob.m_9236_() instanceof ServerLevel server)) { vanish(); return; }
        // The split point is 8 blocks. Farther off, a coin flip picks between ducking away and a
        // perch next to the pane; any failure falls back to the watcher exit.
        if (mob.m_20270_(spotter) > 8.0) {
            // Far off: half the time just duck away, otherwise move to a perch beside the pane.
            if (mob.m_217043_().m_188499_()) {
                enterWatcherExit(spotter);
                return;
            }
            BlockPos pane = nearestGlassPaneOrNull();
            BlockPos perch = pane != null ? perchBesidePaneOrNull(server, pane) : null;
            if (perch != null && mob.m_21573_().m_26519_(
                    perch.m_123341_() + 0.5, perch.m_123342_(), perch.m_123343_() + 0.5, STROLL_SPEED)) {
                phase = Phase.WINDOW_EXIT;
                walkTicks = 0;
                return;
            }
            enterWatcherExit(spotter);
            return;
        }
        BlockPos pane = nearestGlassPaneOrNull();
        if (pane != null) {
            // The unit vector from the pane's centre to the mob; the two sides are its quarter
            // turns, which run along the wall.
            double nx = mob.m_20185_() - (pane.m_123341_() + 0.5);
            double nz = mob.m_20189_() - (pane.m_123343_() + 0.5);
            double len = Math.sqrt(nx * nx + nz * nz);
            if (len > 1e-3) {
                nx /= len;
                nz /= len;
                // Both sides along the wall, stepping further out.
                double[][] sides = {{nz, -nx}, {-nz, nx}};
                for (double[] s : sides) {
                    // Tries steps of 2, 4 and 6 blocks on the first side, then on the other. The
                    // first cell that is standable, hidden from the spotter and pathable wins.
                    for (double step = 2.0; step <= 6.0; step += 2.0) {
                        BlockPos t = new BlockPos(Mth.m_14107_(mob.m_20185_() + s[0] * step),
                            mob.m_20183_().m_123342_(), Mth.m_14107_(mob.m_20189_() + s[1] * step));
                        if (standableAt(server, t)
                                && !TorveRixStalkerSpawner.spotVisibleTo(server, spotter, t)
                                && mob.m_21573_().m_26519_(t.m_123341_() + 0.5, t.m_123342_(), t.m_123343_() + 0.5, STROLL_SPEED)) {
                            phase = Phase.WINDOW_EXIT;
                            walkTicks = 0;
                            return;
                        }
                    }
                }
            }
        }
        enterWatcherExit(spotter);
    }

    private void tickWindowExit() {
        walkTicks++;
        // Fades on arrival.
        if (mob.m_21573_().m_26571_() || walkTicks >= WALK_BUDGET) vanish();
    }

    private BlockPos nearestGlassPaneOrNull() {
        BlockPos center = mob.m_20183_();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Searches ±4 across and ±2 in height around the mob for either of the two checked block
        // types and keeps the nearest by squared block distance.
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-4, -2, -4), center.m_7918_(4, 2, 4))) {
            BlockState st = mob.m_9236_().m_8055_(p);
            if (st.m_60713_(Blocks.f_50058_)
                    || st.m_60713_(Blocks.f_50185_)) {
                double dx = p.m_123341_() - center.m_123341_(), dy = p.m_123342_() - center.m_123342_(), dz = p.m_123343_() - center.m_123343_();
                double d = dx * dx + dy * dy + dz * dz;
                if (d < bestD) { bestD = d; best = p.m_7949_(); }
            }
        }
        return best;
    }

    /** A standable spot right beside the pane, level with it or one lower. */
    private BlockPos perchBesidePaneOrNull(ServerLevel server, BlockPos pane) {
        // Tries the four horizontal neighbours in this order, at the pane's level first and then
        // one lower, and returns the first standable one.
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            for (int dy = 0; dy >= -1; dy--) {
                BlockPos perch = pane.m_7918_(d[0], dy, d[1]);
                if (standableAt(server, perch)) return perch.m_7949_();
            }
        }
        return null;
    }

    private boolean standableAt(ServerLevel server, BlockPos p) {
        return server.m_8055_(p).m_60795_() && server.m_8055_(p.m_7494_()).m_60795_()
            && !server.m_8055_(p.m_7495_()).m_60795_()
            && server.m_8055_(p.m_7495_()).m_60819_().m_76178_();
    }

    // ---------- Underground raider ----------

    private void enterRaiderAct() {
        raiderContainer = null;
        raiderFurnace = false;
        raiderStage = 0;
        raiderTicks = 0;
        phase = Phase.RAIDER_ACT;
    }

    private void tickRaiderAct() {
        if (watchedPlayer == null || !isWatchedStillValid()) {
            enterLeave();
            return;
        }
        if (spotted()) return;
        // Stage 0 looks for a container once, stage 1 stands at it, and any other stage leaves.
        if (raiderStage == 0) {
            // Containers within 8 blocks, over a height of ±2 around the mob.
            BlockPos box = nearestContainerOrNull(8.0);
            if (box != null && mob.m_21573_().m_26519_(
                    box.m_123341_() + 0.5, box.m_123342_(), box.m_123343_() + 0.5, STROLL_SPEED)) {
                raiderContainer = box;
                raiderFurnace = mob.m_9236_().m_7702_(box) instanceof AbstractFurnaceBlockEntity;
                raiderStage = 1;
                raiderTicks = 0;
                return;
            }
            // No container to give attention: bed mischief still happens.
            raiderBedMischiefOrLeave();
            return;
        }
        if (raiderStage == 1) {
            // He walks to the container first; the stand counts from when the walk is done.
            if (!mob.m_21573_().m_26571_()) return;
            raiderTicks++;
            mob.m_21573_().m_26573_();
            if (raiderContainer != null) {
                mob.m_21563_().m_24946_(raiderContainer.m_123341_() + 0.5, raiderContainer.m_123342_() + 0.5, raiderContainer.m_123343_() + 0.5);
            }
            // Example: on the 25th call after arrival the items move, and on the 50th the bed step
            // begins.
            if (raiderTicks == RAIDER_STAND_TICKS / 2) {
                // Reuse the loot takeOrStore() to move items in/out of the chest.
                lootPos = raiderContainer;
                lootFurnace = raiderFurnace;
                takeOrStore();
            }
            if (raiderTicks >= RAIDER_STAND_TICKS) {
                raiderBedMischiefOrLeave();
            }
            return;
        }
        enterLeave();
    }

    private void raiderBedMischiefOrLeave() {
        // Needs a ServerLevel, a watched player and a tracked home bed; any missing piece means a
        // plain leave.
        if (!(mob.m_9236_() instanceof ServerLevel server) || watchedPlayer == null) {
            enterLeave();
            return;
        }
        BlockPos bed = TorveRixBuildTracker.homeBedOrNull(watchedPlayer);
        if (bed == null) {
            enterLeave();
            return;
        }
        float mood = TorveRixMood.moodOf(watchedPlayer.m_20148_());
        // Low mood: sometimes breaks the bed.
        if (Config.worldChanges && mood < 40.0f && mob.m_217043_().m_188503_(3) == 0) {
            breakBedAt(server, bed);
            enterLeave();
            return;
        }
        // Rarely: digs a hole under the bed and waits in it.
        if (Config.worldChanges && mob.m_217043_().m_188503_(8) == 0
                && digUnderBedHole(server, bed)) {
            phase = Phase.UNDER_BED;
            raiderTicks = 0;
            return;
        }
        enterLeave();
    }

    private void breakBedAt(ServerLevel server, BlockPos bed) {
        // Breaks the given block and any bed block among its four horizontal neighbours, passing
        // false to m_46961_ each time. The tracker then drops the bed.
        server.m_46961_(bed, false);
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            BlockPos other = bed.m_7918_(d[0], 0, d[1]);
            if (server.m_8055_(other).m_60734_() instanceof BedBlock) {
                server.m_46961_(other, false);
            }
        }
        TorveRixBuildTracker.forgetBed(bed);
    }

    /**
     * Clears the two blocks under the bed and drops the mob into the hole.
     * False if either block is already air or there is no solid, dry floor below.
     */
    private boolean digUnderBedHole(ServerLevel server, BlockPos bed) {
        BlockPos shaft = bed.m_7495_();        // directly under the bed
        BlockPos shaftDeep = bed.m_7495_().m_7495_(); // the block under that
        // Both blocks under the bed must be solid.
        if (server.m_8055_(shaft).m_60795_() || server.m_8055_(shaftDeep).m_60795_()) return false;
        if (server.m_8055_(shaftDeep.m_7495_()).m_60795_()
                || !server.m_8055_(shaftDeep.m_7495_()).m_60819_().m_76178_()) return false; // must land on solid ground
        server.m_7471_(shaft, false);
        server.m_7471_(shaftDeep, false);
        // Drop into the hole and hold still.
        mob.m_7678_(bed.m_123341_() + 0.5, shaftDeep.m_123342_(), bed.m_123343_() + 0.5, mob.m_146908_(), 0.0F);
        mob.m_21573_().m_26573_();
        return true;
    }

    /** Waits in the hole: fades when the player comes within 4 blocks, or at the cap. */
    private void tickUnderBed() {
        mob.m_21573_().m_26573_();
        raiderTicks++;
        if (watchedPlayer != null) {
            double dx = watchedPlayer.m_20185_() - mob.m_20185_();
            double dy = watchedPlayer.m_20186_() - mob.m_20186_();
            double dz = watchedPlayer.m_20189_() - mob.m_20189_();
            // 16 is 4 squared, so a watched player within 4 blocks in full 3D distance ends the
            // wait. Without a watched player, only the 600-call cap does.
            if (dx * dx + dy * dy + dz * dz <= 16.0) {
                vanish();
                return;
            }
        }
        if (raiderTicks >= UNDER_BED_CAP) vanish();
    }

    private BlockPos nearestContainerOrNull(double radius) {
        BlockPos center = mob.m_20183_();
        BlockPos best = null;
        // Only containers strictly within the radius count; the square box corners beyond it are
        // filtered out.
        double bestD = radius * radius;
        int r = Mth.m_14107_(radius);
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -2, -r), center.m_7918_(r, 2, r))) {
            if (!(mob.m_9236_().m_7702_(p) instanceof Container)) continue;
            double dx = p.m_123341_() - center.m_123341_(), dy = p.m_123342_() - center.m_123342_(), dz = p.m_123343_() - center.m_123343_();
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestD) { bestD = d; best = p.m_7949_(); }
        }
        return best;
    }

    // ---------- Mining helpers ----------

    private void beginChop(BlockPos pos, int ticksMin, int ticksMax) {
        breakPos = pos;
        breakProgress = 0;
        // Example: stone's 60 to 100 uses nextInt(41), giving 0 to 40 and so 60 to 100 calls of
        // digging.
        breakTicksTotal = ticksMin + mob.m_217043_().m_188503_(ticksMax - ticksMin + 1);
        swingTimer = 0;
    }

    /** One tick of digging: swings, sounds, crack stages, and the break itself. */
    private void advanceMining(BlockState state) {
        // Example with a total of 80: on every 4th call the crack stage is progress × 9 / 80, so
        // progress 40 shows stage 4. Every 6th call swings and plays the hit sound. At 80 the
        // break sound plays, the block is destroyed and −1 clears the overlay. Math.max keeps the
        // division above zero.
        breakProgress++;
        swingTimer++;
        if (swingTimer % 6 == 0) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
            playBlockSound(breakPos, true);
        }
        if (swingTimer % 4 == 0) {
            int stage = breakProgress * 9 / Math.max(1, breakTicksTotal);
            showCrack(breakPos, stage);
        }
        if (breakProgress >= breakTicksTotal) {
            playBlockSound(breakPos, false);
            mob.m_9236_().m_46961_(breakPos, false);
            showCrack(breakPos, -1);
        }
    }

    /** Holds the broken block's item for a while. */
    private void breakAndCollect(BlockState state) {
        // A block with no item gives an empty stack; the hand and the timer are then left as they
        // were.
        ItemStack held = new ItemStack(state.m_60734_());
        if (!held.m_41619_()) {
            mob.m_21008_(InteractionHand.MAIN_HAND, held);
            heldTicks = HELD_MIN + mob.m_217043_().m_188503_(HELD_MAX - HELD_MIN + 1);
        }
    }

    private void tickHeldItem() {
        // heldTicks only counts down while the hand holds something, and the hand is emptied when
        // it reaches zero.
        if (!mob.m_21120_(InteractionHand.MAIN_HAND).m_41619_() && --heldTicks <= 0) {
            mob.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    /** Up to 40 random tries for a reachable mineable block around the center. */
    private boolean pickMineTarget(Vec3 center, double radius, double speed) {
        // Forty tries with offsets uniform in ±radius across and ±5 in height. The block must pass
        // isMineable, have a stand spot and a path navigation accepts. Success sets targetBlock
        // and MINE_WALK as side effects.
        Level level = mob.m_9236_();
        for (int i = 0; i < 40; i++) {
            double ox = (mob.m_217043_().m_188500_() * 2.0 - 1.0) * radius;
            double oy = (mob.m_217043_().m_188500_() * 2.0 - 1.0) * 5.0;
            double oz = (mob.m_217043_().m_188500_() * 2.0 - 1.0) * radius;
            BlockPos p = BlockPos.m_274561_(center.f_82479_ + ox, center.f_82480_ + oy, center.f_82481_ + oz);
            BlockState state = level.m_8055_(p);
            if (!isMineable(state)) continue;
            BlockPos stand = standSpotFor(p);
            if (stand != null && mob.m_21573_().m_26519_(
                    stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, speed)) {
                targetBlock = p;
                walkTicks = 0;
                phase = Phase.MINE_WALK;
                return true;
            }
        }
        return false;
    }

    private boolean isMineable(BlockState state) {
        // Any one of the three block tags counts as mineable.
        return state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144262_)
            || state.m_204336_(BlockTags.f_144258_);
    }

    /** A standable spot beside or on top of the target, or null. */
    private BlockPos standSpotFor(BlockPos target) {
        Level level = mob.m_9236_();
        // Tries the four horizontal neighbours, then the block on top, and returns the first with
        // air at the cell and above it and a non-air floor that passes m_76178_.
        for (BlockPos n : new BlockPos[] {target.m_122012_(), target.m_122019_(), target.m_122029_(),
                target.m_122024_(), target.m_7494_()}) {
            if (level.m_8055_(n).m_60795_() && level.m_8055_(n.m_7494_()).m_60795_()
                    && !level.m_8055_(n.m_7495_()).m_60795_()
                    && level.m_8055_(n.m_7495_()).m_60819_().m_76178_()) {
                return n;
            }
        }
        return null;
    }

    /** A random log nearby, followed down to the bottom of its trunk. */
    private BlockPos findTreeNear(BlockPos center, int radius) {
        Level level = mob.m_9236_();
        // Sixty tries across ±20 blocks and 0 to 6 above the centre. A hit on the log tag walks
        // down at most 12 blocks to the trunk's lowest log.
        for (int i = 0; i < 60; i++) {
            int dx = mob.m_217043_().m_188503_(radius * 2 + 1) - radius;
            int dz = mob.m_217043_().m_188503_(radius * 2 + 1) - radius;
            int dy = mob.m_217043_().m_188503_(7);
            BlockPos p = center.m_7918_(dx, dy, dz);
            if (!level.m_8055_(p).m_204336_(BlockTags.f_13106_)) continue;
            BlockPos base = p;
            for (int down = 0; down < 12 && level.m_8055_(base.m_7495_()).m_204336_(BlockTags.f_13106_); down++) {
                base = base.m_7495_();
            }
            return base;
        }
        return null;
    }

    // ---------- Shared helpers ----------

    /** If a player has noticed the mob, starts the matching reaction and returns true. */
    private boolean spotted() {
        // Kind comes before phase: the tunnel miner and the ambush actor always get their own
        // reactions, then the watch, creeper and window phases. Every other case stares if it can
        // run, else fades. Each branch changes phase or removes the mob, which is why callers
        // return right after a true result.
        Player spotter = spotterOrNull();
        if (spotter == null) return false;
        if (mob.isTunnelMinerActor()) {
            enterTunnelCaught(spotter);
        } else if (mob.isAmbushActor()) {
            enterAmbushReaction(spotter); // charge or sidestep
        } else if (phase == Phase.WATCH) {
            enterWatcherExit(spotter);
        } else if (phase == Phase.CREEPER_WATCH) {
            vanish();
        } else if (phase == Phase.WINDOW_WATCH) {
            enterWindowExit(spotter);
        } else if (canRunFrom(spotter)) {
            enterStare(spotter);
        } else {
            vanish(); // can't run from here
        }
        return true;
    }

    private Player spotterOrNull() {
        // Returns the first match in the level's player order, not the nearest. Within 7 blocks
        // the mob counts as caught before any sight check, except during SNEAK_UP; beyond that it
        // needs line of sight and a look within 60°.
        for (Player p : mob.m_9236_().m_6907_()) {
            if (!TorveRixStalkerSpawner.isStalkable(p)) continue;
            double d = mob.m_20270_(p);
            if (d > SPOT_RANGE) continue;
            // So close it's caught without a look — except while creeping up.
            if (d < TOO_CLOSE && phase != Phase.SNEAK_UP) return p;
            if (!mob.m_142582_(p)) continue;
            Vec3 look = p.m_20252_(1.0f);
            Vec3 to = new Vec3(mob.m_20185_() - p.m_20185_(), mob.m_20188_() - p.m_20188_(), mob.m_20189_() - p.m_20189_()).m_82541_();
            if (look.m_82526_(to) > SPOT_COS) return p;
        }
        return null;
    }

    private Player nearestViewerOrNull() {
        // Any stalkable player within 48 blocks, nearest first.
        return mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 48.0,
            p -> p instanceof Player pl ? TorveRixStalkerSpawner.isStalkable(pl) : false);
    }

    /** Runs only under open sky and when more than 10 m off. */
    private boolean canRunFrom(Player viewer) {
        return mob.m_9236_().m_45527_(mob.m_20183_()) && mob.m_20270_(viewer) > 10.0;
    }

    private Player findWatchedPlayer() {
        // Chosen once at start from stalkable players within 64 blocks; isWatchedStillValid later
        // allows up to 80.
        return mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 64.0,
            p -> p instanceof Player pl ? TorveRixStalkerSpawner.isStalkable(pl) : false);
    }

    private boolean isWatchedStillValid() {
        // The player must still be stalkable and closer than 80 blocks.
        return TorveRixStalkerSpawner.isStalkable(watchedPlayer) && mob.m_20270_(watchedPlayer) < 80.0;
    }

    /** Paced wood/stone hit noise — never every tick. */
    private void playBlockSound(BlockPos pos, boolean hit) {
        Level level = mob.m_9236_();
        if (level.f_46443_) return; // server only
        SoundType type = level.m_8055_(pos).m_60827_();
        // Hits play at volume 2.0, the final break at 2.5, with pitch 0.9 to 1.1, using the sound
        // type of the block at pos.
        level.m_5594_(null, pos,
            hit ? type.m_56778_() : type.m_56775_(),
            SoundSource.BLOCKS, hit ? 2.0f : 2.5f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
    }

    private void showCrack(BlockPos pos, int stage) {
        if (mob.m_9236_() instanceof ServerLevel serverLevel) {
            // Passes the mob's entity id with the position and stage; stage −1 clears the overlay.
            serverLevel.m_6801_(mob.m_19879_(), pos, stage);
        }
    }

    private void clearCrack() {
        // Also sets breakPos to null, so any phase that reads breakPos must set it again through
        // beginChop first.
        if (breakPos != null) {
            showCrack(breakPos, -1);
            breakPos = null;
        }
    }

    /** A player within 64 m who can see the mob and is looking at it, or is right next to it. */
    private Player beingWatchedBy() {
        for (Player p : mob.m_9236_().m_6907_()) {
            if (!TorveRixStalkerSpawner.isStalkable(p)) continue;
            double d = mob.m_20270_(p);
            // Unlike spotterOrNull, line of sight is required even for a player within 7 blocks,
            // and the range is 64 rather than 40.
            if (d > 64.0 || !mob.m_142582_(p)) continue;
            if (d < TOO_CLOSE) return p;
            Vec3 look = p.m_20252_(1.0f);
            Vec3 to = new Vec3(mob.m_20185_() - p.m_20185_(), mob.m_20188_() - p.m_20188_(), mob.m_20189_() - p.m_20189_()).m_82541_();
            if (look.m_82526_(to) > SPOT_COS) return p;
        }
        return null;
    }

    private void vanish() {
        // Never vanish in plain view: flee from the watcher instead, at most twice.
        if (seenVanishBlocks < 2) {
            // The first two watched vanishes become flees. A flee that later vanishes comes back
            // here, so the mob is removed by the third watched attempt at most.
            Player watcher = beingWatchedBy();
            if (watcher != null) {
                seenVanishBlocks++;
                enterFlee(watcher);
                return;
            }
        }
        clearCrack();
        // Release its tunnel.
        if (hisTunnel != null) {
            // The tunnel id is released before removal; a tunnel already filled in a chase is null
            // here and skipped.
            TorveRixTunnels.forgetActor(mob.m_19879_());
            hisTunnel = null;
        }
        // Relight what it snuffed, after a short delay.
        if (torchesOut && mob.m_9236_() instanceof ServerLevel serverLevel) {
            // The relight is scheduled 60 to 100 ticks after removal, and the flag is cleared so
            // it cannot be scheduled twice.
            TorveRixTorchBlackout.scheduleRestore(
                    serverLevel, DARK_HOLD_MIN + mob.m_217043_().m_188503_(DARK_HOLD_MAX - DARK_HOLD_MIN + 1));
            torchesOut = false;
        }
        // Last step, after every release above has run.
        mob.m_146870_();
    }
}
