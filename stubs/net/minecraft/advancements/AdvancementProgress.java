// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress (host class, not the real game): plain behaviour for the mod.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of one advancement a player has; done once every criterion is. */
public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    public boolean m_8193_() {
        return !advancement.criteria().isEmpty() && done.containsAll(advancement.criteria());
    }

    /** A copy, so callers may award while iterating. */
    public Iterable<String> m_8219_() {
        List<String> left = new ArrayList<>(advancement.criteria());
        left.removeAll(done);
        return left;
    }

    /** Host: the criteria done so far. */
    public Set<String> doneCriteria() { return done; }

    /** Host: marks one criterion done; true if it was newly done. */
    public boolean grant(String criterion) {
        return advancement.criteria().contains(criterion) && done.add(criterion);
    }
}
