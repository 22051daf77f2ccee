/*
 * JNI bindings for G.726 audio decoding to PCM and encoding. The G726AudioCodec library is loaded
 * once, when the class initializes.
 */
package com.jalviria.vacronviewer.jni;

public class nativeG726Audio
{
    static
    {
        System.loadLibrary("G726AudioCodec");
    }

    public native void nativeInitAudioG726Decoder();
    public native int nativeDoAudioG72632Decode(byte[] audiobuf, int audioLen, short[] pcm);
    public native int nativeDoAudioG72632Encode(byte[] audiobuf, int audioLen, byte[] pcm);
}
