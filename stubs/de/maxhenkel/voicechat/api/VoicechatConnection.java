// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.VoicechatConnection (host API, not the real mod).
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();
}
