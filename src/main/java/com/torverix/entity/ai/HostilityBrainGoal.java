package com.torverix.entity.ai;

import com.torverix.Config;
import com.torverix.TorveRixStory;
import com.torverix.entity.TorveRixEntity;
import com.torverix.entity.TorveRixStalkerSpawner;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Green Steve's hostility "brain". While calm, a visible player within range
 * wears down his patience until he starts hunting them; a hunt ends after a
 * while, when the player escapes or is out of sight too long, and is followed by
 * a cooldown. If the player is at home, a hunt may start as a siege around
 * their bed instead of a direct chase.
 */
public class HostilityBrainGoal extends Goal {
	/** Movement speed used while chasing. */
	public static final double CHASE_SPEED = 1.7;

	// Patience before an eligible player wears his resolve down and he commits
	// to the hunt.
	private static final int PATIENCE_MIN = 20 * 45;  // 45 s
	private static final int PATIENCE_MAX = 20 * 120; // 2 min
	// Per-tick 1-in-N chance to start the hunt before patience runs out.
	private static final int WHIM_ONE_IN = 7200;
	// How long the hunt itself lasts before he gives up and returns to calm.
	private static final int HUNT_MIN = 20 * 20;      // 20 s
	private static final int HUNT_MAX = 20 * 45;      // 45 s
	private static final double GIVE_UP_DISTANCE = 48.0;
	/** Consecutive ticks without line of sight after which the hunt ends. */
	private static final int LOST_SIGHT_GIVE_UP_TICKS = 20 * 6;
	// How long after a hunt ends before he can be drawn to another.
	private static final int COOLDOWN_MIN = 20 * 60;  // 1 min
	private static final int COOLDOWN_MAX = 20 * 180; // 3 min

	// Test mode: ~0.5-1.5 s patience and ~1-3 s cooldown, so the loop is observable quickly.
	private static final int TEST_MODE_PATIENCE_MIN = 10;                     // 0.5 s min
	private static final int TEST_MODE_PATIENCE_MAX = 30;                     // 1.5 s max
	private static final int TEST_MODE_COOLDOWN_MIN = 20 * 1;                 // 1 s min
	private static final int TEST_MODE_COOLDOWN_MAX = 20 * 3;                 // 3 s max
	// Home siege: instead of chasing at once, he walks to standoff spots
	// around the player's home bed.
	/** Ticks (~3 min) walking the perimeter; after that he despawns. */
	private static final int SIEGE_TIMEOUT = 20 * 60 * 3;
	/** Past this distance from him the siege turns into a normal chase. */
	private static final double HOME_EXIT_RANGE = 18.0;
	private static final double SIEGE_ARRIVE = 2.0;

	private final Mob mob;
	private Player huntingPlayer;
	private int huntTime;
	/** Patience toward the currently-eligible player; -1 = not counting down. */
	private int patience = -1;
	private int cooldown;

	/** Huntee has been out of line of sight this many consecutive ticks. */
	private int lostSightTime;

	// Walking siege at home: standoff perimeter patrol, never a teleport.
	private boolean sieging;
	private int siegeTicks;
	private BlockPos siegeSpot;

	public HostilityBrainGoal(Mob mob) {
		this.mob = mob;
	}

	@Override
	public boolean m_8036_() {
		// Always runs; the calm, hunt and siege state lives in the fields instead.
		return true;
	}

	@Override
	public boolean m_8045_() {
		return true;
	}

	@Override
	public boolean m_183429_() {
		return true;
	}

	@Override
	public void m_8037_() {
		if (huntingPlayer != null) tickHunt(); else tickCalm();
	}

	/** Holding his hunter as target: count down, and drop off on a timer so he doesn't
	 *  commit to chasing someone forever. */
	private void tickHunt() {
		// A siege has its own end conditions; huntTime and lostSightTime do not advance while
		// sieging.
		if (sieging) { tickSiege(); return; }
		huntTime--;
		if (mob.m_142582_(huntingPlayer)) lostSightTime = 0;
		else lostSightTime++;
		// While the ritual is engaged only the hard conditions end the hunt.
		boolean ritualOn = mob instanceof TorveRixEntity g && g.isRitualEngaged();
		boolean hardOver = huntingPlayer.m_21224_() || huntingPlayer.m_213877_()
				|| huntingPlayer.m_9236_() != mob.m_9236_()
				|| huntingPlayer.m_7500_() || huntingPlayer.m_5833_();
		// Distances are compared squared: 48 * 48 = 2304, no square root needed.
		boolean softOver = huntTime <= 0
				|| lostSightTime >= LOST_SIGHT_GIVE_UP_TICKS
				|| mob.m_20280_(huntingPlayer) > GIVE_UP_DISTANCE * GIVE_UP_DISTANCE;
		// Ritual engagement only suppresses the soft endings; hardOver always ends the hunt.
		if (hardOver || (softOver && !ritualOn)) {
			endHunt();
		} else {
			// The target is reapplied every tick while the hunt lasts.
			mob.m_6710_(huntingPlayer);
		}
	}

	/** Calm: count the patience of any qualifying nearby player, and roll to hunt. */
	private void tickCalm() {
		// No new hunts while the story does not allow encounters.
		if (!(mob.m_9236_() instanceof ServerLevel serverLevel)
				|| !TorveRixStory.encountersAllowed(serverLevel)) return;
		// Ambient actors and ones asked to run off never start a hunt.
		if (mob instanceof TorveRixEntity g
				&& (g.isAmbientActor() || g.isRunOffRequested())) return;
		// The cooldown only counts down on ticks that pass the checks above, so it pauses while
		// encounters are off or he is ambient or running off.
		if (cooldown > 0) { cooldown--; return; }
		Player nearby = findQualifyingPlayer();
		// Patience keeps its value when nobody qualifies and is not tied to one player, so a
		// different player picks up the remaining count.
		if (nearby == null) return;
		if (patience < 0) patience = Config.testMode
				? between(mob.m_217043_(), TEST_MODE_PATIENCE_MIN, TEST_MODE_PATIENCE_MAX)
				: between(mob.m_217043_(), PATIENCE_MIN, PATIENCE_MAX);
		patience--;
		// 1 in 7200 per tick: over a 2400-tick wait that is roughly a 28% chance of starting
		// early.
		if (patience <= 0 || mob.m_217043_().m_188503_(WHIM_ONE_IN) == 0) {
			beginHunt(nearby);
		}
	}

	private void beginHunt(Player player) {
		lostSightTime = 0;
		huntingPlayer = player;
		// Inclusive range, 400 to 900 ticks.
		huntTime = between(mob.m_217043_(), HUNT_MIN, HUNT_MAX);
		// Half the time, a player at home gets a siege instead of a chase.
		if (TorveRixBuildTracker.isHome(player)
				&& mob.m_217043_().m_188499_()) {
			sieging = true;
			siegeTicks = 0;
			siegeSpot = null;
			// No target yet: the siege starts as watching from outside.
			return;
		}
		// Only the direct chase sets a target at once.
		mob.m_6710_(player);
	}

	private void endHunt() {
		huntingPlayer = null;
		mob.m_6710_(null);
		sieging = false;
		siegeSpot = null;
		// -1 so the next calm stretch rolls fresh patience.
		patience = -1;
		cooldown = Config.testMode
				? between(mob.m_217043_(), TEST_MODE_COOLDOWN_MIN, TEST_MODE_COOLDOWN_MAX)
				: between(mob.m_217043_(), COOLDOWN_MIN, COOLDOWN_MAX);
	}

	/** The nearest living, non-creative, non-spectator player within 16 blocks,
	 *  as long as he can see them. */
	private Player findQualifyingPlayer() {
		// Only the nearest player within 16 blocks is considered; if he cannot see that one, null
		// is returned even when a farther player is visible.
		Player nearest = mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
				16.0, potential -> potential instanceof Player player
						&& player.m_6084_() && !player.m_7500_() && !player.m_5833_());
		if (nearest != null && mob.m_142582_(nearest)) return nearest;
		return null;
	}

	private void tickSiege() {
		Player p = huntingPlayer;
		// Death, disconnect, another dimension, creative or spectator end it.
		// Note there is no line-of-sight check during the siege.
		boolean hardOver = p == null || p.m_21224_() || p.m_213877_()
				|| p.m_9236_() != mob.m_9236_() || p.m_7500_() || p.m_5833_();
		if (hardOver) { endHunt(); return; }
		if (!TorveRixBuildTracker.isHome(p)
				|| mob.m_20280_(p) > HOME_EXIT_RANGE * HOME_EXIT_RANGE) {
			// The player left home or got too far away: switch to a normal chase.
			sieging = false;
			siegeSpot = null;
			// huntTime still holds its beginHunt value, since it is not decremented while sieging,
			// so the chase gets its full duration.
			lostSightTime = 0;
			mob.m_6710_(p);
			return;
		}
		// At 3600 ticks he despawns. This path skips endHunt, so the target and cooldown are left
		// as they were.
		if (siegeTicks >= SIEGE_TIMEOUT) {
			mob.m_146870_();
			huntingPlayer = null;
			sieging = false;
			siegeSpot = null;
			return;
		}
		// Counted before the checks below. In the refresh condition && binds tighter than ||: a
		// missing spot is searched for every tick, an existing one only on multiples of 100 when
		// m_26571_ holds.
		siegeTicks++;
		// A fresh standoff spot every 100 ticks once he has stopped moving, so
		// he walks the perimeter rather than pacing one corner.
		if (siegeSpot == null || siegeTicks % 100 == 0
				&& mob.m_21573_().m_26571_()) {
			BlockPos spot = findSiegeSpot(p);
			if (spot != null) siegeSpot = spot;
		}
		if (siegeSpot != null
				&& siegeTicks % 40 == 0 && mob.m_21573_().m_26571_()) {
			double dx = mob.m_20185_() - (siegeSpot.m_123341_() + 0.5);
			double dy = mob.m_20186_() - siegeSpot.m_123342_();
			double dz = mob.m_20189_() - (siegeSpot.m_123343_() + 0.5);
			// He only re-paths when more than SIEGE_ARRIVE blocks from the spot.
			if (dx * dx + dy * dy + dz * dz > SIEGE_ARRIVE * SIEGE_ARRIVE)
				mob.m_21573_().m_26519_(siegeSpot.m_123341_() + 0.5, siegeSpot.m_123342_(),
						siegeSpot.m_123343_() + 0.5, 1.0);
		}
		// Look toward the standoff spot.
		if (siegeSpot != null && siegeTicks % 20 == 0)
			mob.m_21563_().m_24946_(siegeSpot.m_123341_() + 0.5, siegeSpot.m_123342_() + 1.0,
					siegeSpot.m_123343_() + 0.5);
	}

	/** Up to 12 random tries for a standable spot 7-12 blocks from the player's
	 *  home bed that the player cannot see. */
	private BlockPos findSiegeSpot(Player target) {
		BlockPos bed = TorveRixBuildTracker.homeBedOrNull(target);
		if (bed == null || !(mob.m_9236_() instanceof ServerLevel server)) return null;
		RandomSource random = mob.m_217043_();
		for (int i = 0; i < 12; i++) {
			double ang = random.m_188500_() * Math.PI * 2;
			// 7 to 12 blocks from the bed centre; y stays at the bed's level, so spots on higher
			// or lower ground fail the standable test.
			double dist = 7.0 + random.m_188500_() * 5.0;
			int x = Mth.m_14107_(bed.m_123341_() + 0.5 + Math.cos(ang) * dist);
			int z = Mth.m_14107_(bed.m_123343_() + 0.5 + Math.sin(ang) * dist);
			BlockPos p = new BlockPos(x, bed.m_123342_(), z);
			if (!siegeStandable(server, p)) continue;
			// Skip spots the player can see.
			if (TorveRixStalkerSpawner.spotVisibleTo(server, target, p))
				continue;
			return p;
		}
		return null;
	}

	private boolean siegeStandable(ServerLevel server, BlockPos p) {
		// Two air cells to stand in, over a non-air block with no fluid.
		return server.m_8055_(p).m_60795_()
				&& server.m_8055_(p.m_7494_()).m_60795_()
				&& !server.m_8055_(p.m_7495_()).m_60795_()
				&& server.m_8055_(p.m_7495_()).m_60819_().m_76178_();
	}

	@Override
	public void m_8041_() {
		// Ends an active hunt, which clears the siege state and rolls a cooldown.
		if (huntingPlayer != null) endHunt();
	}

	private static int between(RandomSource random, int min, int max) {
		// The +1 makes max itself reachable: patience is 900 plus a draw below 1501, at most 2400.
		return min + random.m_188503_(max - min + 1);
	}
}
