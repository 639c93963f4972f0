// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager (host class, not the real game): plain behaviour for the mod.
package net.minecraft.server;

import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The advancements read from data/<ns>/advancements/<path>.json; criteria are the keys of "criteria". */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager(Map<ResourceLocation, JsonObject> files) {
        files.forEach((id, json) -> {
            JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
            advancements.put(id, new Advancement(id, new ArrayList<>(criteria.keySet())));
        });
    }

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
