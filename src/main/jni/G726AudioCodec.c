/* JNI library G726AudioCodec of nativeG726Audio: G.726 at 32 kbit/s and 16-bit PCM at 8 kHz, by spandsp. */
#include <jni.h>
#include <stdint.h>
#include <spandsp/telephony.h>
#include <spandsp/bitstream.h>
#include <spandsp/g726.h>

static g726_state_t *decoder;
static g726_state_t *encoder;

JNIEXPORT void JNICALL Java_com_jalviria_vacronviewer_jni_nativeG726Audio_nativeInitAudioG726Decoder(JNIEnv *env, jobject self)
{
    decoder = g726_init(decoder, 32000, G726_ENCODING_LINEAR, G726_PACKING_LEFT);
}

/* Decodes len bytes of G.726 into pcm; returns the number of samples written. */
JNIEXPORT jint JNICALL Java_com_jalviria_vacronviewer_jni_nativeG726Audio_nativeDoAudioG72632Decode(JNIEnv *env, jobject self,
        jbyteArray g726, jint len, jshortArray pcm)
{
    if (decoder == NULL || len > (*env)->GetArrayLength(env, g726) || len * 2 > (*env)->GetArrayLength(env, pcm))
        return 0;
    jbyte *in = (*env)->GetByteArrayElements(env, g726, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, pcm, NULL);
    int samples = g726_decode(decoder, out, (const uint8_t *) in, len);
    (*env)->ReleaseShortArrayElements(env, pcm, out, 0);
    (*env)->ReleaseByteArrayElements(env, g726, in, JNI_ABORT);
    return samples;
}

/* Encodes len bytes of 16-bit PCM into g726; returns the number of bytes written. */
JNIEXPORT jint JNICALL Java_com_jalviria_vacronviewer_jni_nativeG726Audio_nativeDoAudioG72632Encode(JNIEnv *env, jobject self,
        jbyteArray pcm, jint len, jbyteArray g726)
{
    if (len > (*env)->GetArrayLength(env, pcm) || len / 8 > (*env)->GetArrayLength(env, g726))
        return 0;
    if (encoder == NULL)
        encoder = g726_init(NULL, 32000, G726_ENCODING_LINEAR, G726_PACKING_LEFT);
    jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, g726, NULL);
    int bytes = g726_encode(encoder, (uint8_t *) out, (const int16_t *) in, len / 2);
    (*env)->ReleaseByteArrayElements(env, g726, out, 0);
    (*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
    return bytes;
}
