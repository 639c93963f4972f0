package com.torverix.entity.ai;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Temporarily removes torches around a spot and puts them back later. Each
 * removed torch is remembered and restored at its scheduled time, or after a
 * safety timeout if no restore was ever scheduled.
 */
public final class TorveRixTorchBlackout {
	private TorveRixTorchBlackout() {}

	private record OutTorch(ServerLevel level, BlockPos pos, BlockState state, long createdGameTime,
			long restoreGameTime) {}

	/**
	 * One list for all levels; each entry keeps its level, and tick only touches entries of the
	 * level passed in.
	 */
	private static final List<OutTorch> OUT = new ArrayList<>();
	private static final long SAFETY_GAME_TICKS = 1200L;

	/**
	 * Removes every torch and wall torch in the cube of the given radius around
	 * {@code center} and remembers each one so it can be restored later.
	 */
	public static void extinguishAround(ServerLevel level, BlockPos center, double radius) {
		int r = (int) Math.ceil(radius);
		BlockPos min = center.m_7918_(-r, -r, -r);
		BlockPos max = center.m_7918_(r, r, r);
		for (BlockPos p : BlockPos.m_121940_(min, max)) {
			BlockState state = level.m_8055_(p);
			if (!(state.m_60734_() instanceof TorchBlock)
					&& !(state.m_60734_() instanceof WallTorchBlock)) continue;
			// Recorded only when the removal succeeded, so a restore never places a torch that was
			// not taken.
			if (!level.m_7471_(p, false)) continue;
			// A restore time of -1 marks the entry as not yet scheduled.
			OUT.add(new OutTorch(level, p.m_7949_(), state,
					level.m_46467_(), -1L));
		}
	}

	/** Sets the restore time of every not-yet-scheduled torch in this level. */
	public static void scheduleRestore(ServerLevel level, int delayTicks) {
		long now = level.m_46467_();
		for (int i = 0; i < OUT.size(); i++) {
			OutTorch t = OUT.get(i);
			// Already-scheduled torches keep their earlier time; only -1 entries get now +
			// delayTicks.
			if (t.level() == level && t.restoreGameTime() < 0) {
				OUT.set(i, new OutTorch(level, t.pos(), t.state(), t.createdGameTime(),
						now + delayTicks));
			}
		}
	}

	public static void tick(ServerLevel level, long now) {
		if (OUT.isEmpty()) return;
		Iterator<OutTorch> it = OUT.iterator();
		while (it.hasNext()) {
			OutTorch t = it.next();
			if (t.level() != level) continue;
			// The 1200-tick (60 s) safety limit also applies to scheduled torches, so a restore
			// set later than that happens at the safety limit instead.
			boolean due = (t.restoreGameTime() >= 0 && now >= t.restoreGameTime())
					|| now - t.createdGameTime() > SAFETY_GAME_TICKS;
			if (!due) continue;
			// Put back only if the spot is still air; the entry is dropped either way, so an
			// occupied spot keeps its new block.
			if (level.m_8055_(t.pos()).m_60795_()) {
				level.m_7731_(t.pos(), t.state(), 3);
			}
			it.remove();
		}
	}
}
