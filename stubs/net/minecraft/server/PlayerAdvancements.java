// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements (host class, not the real game): plain behaviour for the mod.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

/** One player's progress on every advancement. */
public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** Marks a criterion done; true if it was not done before. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).grant(criterion);
    }

    /** Host: the done criteria as a tag (advancement id -> criterion -> true). */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        progress.forEach((adv, p) -> {
            CompoundTag t = new CompoundTag();
            p.doneCriteria().forEach(c -> t.m_128379_(c, true));
            tag.put(adv.getId().toString(), t);
        });
        return tag;
    }

    /** Host: re-awards the criteria of a saved tag (unknown advancements are skipped). */
    public void load(CompoundTag tag, ServerAdvancementManager manager) {
        for (String id : tag.getAllKeys()) {
            Advancement adv = manager.m_136041_(new ResourceLocation(id));
            if (adv != null) tag.getCompound(id).getAllKeys().forEach(c -> m_135988_(adv, c));
        }
    }
}
