package com.jalviria.audio.jni;

/** AAC (ADTS) audio decoding by FAAD2, through the JNI library faadAudio. */
public class nativefaadAudio {

	static {
		// Loads the native faadAudio library once, when the class is first used; if the library
		// cannot be found, the class fails here instead of at the first native call.
		System.loadLibrary("faadAudio");
	}

	/** The native decoder of this instance; 0 until nativeAACInit. */
	private long handle;

	/** Opens the decoder on the first ADTS frame; below 0 on failure. */
	public native int nativeAACInit(byte[] data, int len);

	/** Decodes one ADTS frame to interleaved 16-bit PCM; empty when it gives no samples. */
	public native byte[] nativeAACDecode(byte[] data, int len);

	public native void nativeAACClose();
}
