// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.ServerPlayer (host API, not the real mod).
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();
}
