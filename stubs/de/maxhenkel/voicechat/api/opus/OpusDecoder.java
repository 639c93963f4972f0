// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.opus.OpusDecoder (host API, not the real mod).
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    /** One Opus packet to 48 kHz PCM; null or empty conceals a lost packet. */
    short[] decode(byte[] data);

    void resetState();
}
