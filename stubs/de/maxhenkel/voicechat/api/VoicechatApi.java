// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.VoicechatApi (host API, not the real mod).
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;

public interface VoicechatApi {
    /** A new 48 kHz mono decoder with its own state. */
    OpusDecoder createDecoder();
}
