/*
 * Keeps a Context only to open raw resources. loadSound reads a whole sample into memory and
 * passes it to the native loader, whose boolean result it returns.
 */
package com.minevan.multitrackengineerlite;

import android.content.Context;

import java.io.InputStream;

/**
 * The native audio player that MainActivity.playerJni holds: samples are loaded into numbered
 * slots and played, stopped and turned up or down there. The engine is the native library
 * nativeplayer; constructing the player loads it, and throws UnsatisfiedLinkError when it can't.
 */
public class NativePlayer {

    private Context context;

    public NativePlayer(Context context) {
        System.loadLibrary("nativeplayer");
        this.context = context;
    }

    /**
     * Reads the raw resource and hands its bytes to the engine's slot. A missing resource throws.
     */
    boolean loadSound(int rawId, int slot, float gain) throws Exception {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            // The finally block closes the stream even when reading or the native load throws.
            return loadWavAssetNative(in.readAllBytes(), slot, gain);
        } finally {
            in.close();
        }
    }

    native boolean loadWavAssetNative(byte[] wav, int slot, float gain);

    native void setGain(int slot, float gain);

    /**
     * Returns the new stream's id, or -1 when the slot holds no sample.
     */
    native int play(int slot);

    native void stop(int slot);

    native void stopStream(int stream);

    native void unloadWavAssetsNative();
}
