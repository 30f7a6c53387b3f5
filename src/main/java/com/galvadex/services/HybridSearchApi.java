package com.galvadex.services;

/**
 * All the methods that need to be included in the Audio Hybrid Search library
 */

public class HybridSearchApi {
	static {
        // The native library "hsl" loads when the class is first used. If it is missing, that
        // first use fails with UnsatisfiedLinkError.
        System.loadLibrary("hsl");
    }

	// Open audio input stream, sampeRate in Hz (44000 for example)
	public static native int fingerprintOpen(int sampleRate);
	// Close audio input stream
	public static native int fingerprintClose();
	// Reset audio input stream parameters
	public static native int fingerprintReset();
	// Prepare audio fingerprint to send
	public static native int fingerprintPrepare(byte[] fileName);
	public static native byte[] fingerprintMake();
	// Get search result: trackId, tvStationId, offset, fullOffset, correction
	public static native int[] fingerprintLocalSearch(byte[] fingerprint, String directory, String fileName);
	public static native int[] fingerprintLocalFileCheckHash(String path, String md5);
}
