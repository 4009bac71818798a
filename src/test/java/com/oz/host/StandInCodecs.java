package com.oz.host;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The phone's decoders, which Robolectric does not have: a stand-in AAC decoder registered
 * through Robolectric's media shadows, so ExoPlayer finds a codec for the stand-in stream's audio
 * and playback reaches its playing state. Each AAC frame (1024 samples) comes out as 1024 silent
 * 16-bit mono samples.
 */
public final class StandInCodecs {

    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    private StandInCodecs() {
    }

    public static void install() {
        MediaFormat format = MediaFormat.createAudioFormat(AAC, 8000, 1);
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder()
                .setName("stand-in.aac.decoder")
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .build())
                .build();
        ShadowMediaCodecList.addCodec(info);
        ShadowMediaCodec.addDecoder(AAC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> {
                    in.position(in.limit());
                    for (int i = 0; i < 2048; i++) {
                        out.put((byte) 0);
                    }
                }));
    }
}
