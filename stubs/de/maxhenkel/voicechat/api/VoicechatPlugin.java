// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.VoicechatPlugin (host API, not the real mod).
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    default void initialize(VoicechatApi api) {
    }

    default void registerEvents(EventRegistration registration) {
    }
}
