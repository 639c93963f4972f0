// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs goals by priority (lower number first) and flags. The mob calls tick() every tick; as in the
 * game, goals are stopped/started and all running goals ticked on every other tick, and on the
 * ticks between only running goals that require an update every tick are ticked.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);
    private int tickCount;

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    public void tick() {
        if (tickCount++ % 2 != 0) {
            tickRunning(false);
            return;
        }
        for (Entry e : goals) {
            if (e.running && !e.goal.m_8045_()) e.stop();
        }
        locks.values().removeIf(e -> !e.running);
        for (Entry e : goals) {
            if (e.running || !flagsFree(e) || !e.goal.m_8036_()) continue;
            for (Goal.Flag f : e.goal.getFlags()) {
                Entry old = locks.put(f, e);
                if (old != null && old != e) old.stop(); // a better priority preempts the holder
            }
            e.start();
        }
        tickRunning(true);
    }

    private boolean flagsFree(Entry e) {
        for (Goal.Flag f : e.goal.getFlags()) {
            Entry holder = locks.get(f);
            if (holder != null && holder.running && holder.priority <= e.priority) return false;
        }
        return true;
    }

    private void tickRunning(boolean all) {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && (all || e.goal.m_183429_())) e.goal.m_8037_();
        }
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void start() {
            running = true;
            goal.m_8056_();
        }

        void stop() {
            if (!running) return;
            running = false;
            goal.m_8041_();
        }
    }
}
