/* JNI library faadAudio of nativefaadAudio: AAC (ADTS) to interleaved 16-bit PCM, by FAAD2. */
#include <jni.h>
#include <stdint.h>
#include <neaacdec.h>

static jfieldID handle_field(JNIEnv *env, jobject self)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "J");
}

JNIEXPORT jint JNICALL Java_com_jalviria_audio_jni_nativefaadAudio_nativeAACInit(JNIEnv *env, jobject self, jbyteArray data, jint len)
{
    NeAACDecHandle decoder = NeAACDecOpen();
    if (decoder == NULL)
        return -1;
    (*env)->SetLongField(env, self, handle_field(env, self), (jlong) (intptr_t) decoder);
    NeAACDecConfigurationPtr config = NeAACDecGetCurrentConfiguration(decoder);
    config->outputFormat = FAAD_FMT_16BIT;
    config->dontUpSampleImplicitSBR = 1; /* PCM at the stream's own rate, as the player's track expects */
    NeAACDecSetConfiguration(decoder, config);
    unsigned long rate;
    unsigned char channels;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    long result = NeAACDecInit(decoder, (unsigned char *) in, len, &rate, &channels);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    return result < 0 ? -1 : 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_jalviria_audio_jni_nativefaadAudio_nativeAACDecode(JNIEnv *env, jobject self, jbyteArray data, jint len)
{
    NeAACDecHandle decoder = (NeAACDecHandle) (intptr_t) (*env)->GetLongField(env, self, handle_field(env, self));
    NeAACDecFrameInfo info;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    void *pcm = decoder == NULL ? NULL : NeAACDecDecode(decoder, &info, (unsigned char *) in, len);
    int bytes = pcm == NULL || info.error ? 0 : (int) info.samples * 2;
    jbyteArray out = (*env)->NewByteArray(env, bytes);
    if (bytes > 0)
        (*env)->SetByteArrayRegion(env, out, 0, bytes, (jbyte *) pcm);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    return out;
}

JNIEXPORT void JNICALL Java_com_jalviria_audio_jni_nativefaadAudio_nativeAACClose(JNIEnv *env, jobject self)
{
    jfieldID field = handle_field(env, self);
    NeAACDecHandle decoder = (NeAACDecHandle) (intptr_t) (*env)->GetLongField(env, self, field);
    if (decoder != NULL)
        NeAACDecClose(decoder);
    (*env)->SetLongField(env, self, field, 0);
}
