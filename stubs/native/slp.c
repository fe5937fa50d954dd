/*
 * Stand-in for the maker's native SDK libraries libSlpTranslate.so (com.oppo.yyyy.mt.LibMt),
 * libSlpAgcns.so (com.oppo.slp.VoiceAgcns) and libSlpOpus.so (com.oppo.slp.VoiceOpus); the build
 * compiles this one file into each of the three. The translation engine, the gain control and the
 * Opus codec are not rebuilt. init(context, appKey, secretKey, code, netstate) is the SDK's licence
 * check: it always refuses. The other functions keep the Java side's signatures and pass data through.
 */
#include <jni.h>
#include <stdio.h>

static jbyteArray copy(JNIEnv *env, jbyteArray in) {
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return out;
}

#define LICENCE(cls) \
    JNIEXPORT jboolean JNICALL Java_com_oppo_##cls##_init(JNIEnv *env, jobject self, jobject context, \
            jstring appKey, jstring secretKey, jstring code, jint netstate) { \
        return JNI_FALSE; \
    }

LICENCE(yyyy_mt_LibMt)
LICENCE(slp_VoiceAgcns)
LICENCE(slp_VoiceOpus)

/* A handle for a model file that can be opened, 0 otherwise. */
JNIEXPORT jlong JNICALL Java_com_oppo_yyyy_mt_LibMt_loadModel(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_oppo_yyyy_mt_LibMt_destory(JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_oppo_yyyy_mt_LibMt_translate(JNIEnv *env, jobject self, jlong obj, jstring text) {
    return text;
}

/* Frame size in bytes: 10 ms of 16-bit samples. */
JNIEXPORT jint JNICALL Java_com_oppo_slp_VoiceAgcns_initAgcns(JNIEnv *env, jobject self, jint rate, jint channels, jint level) {
    return rate / 100 * channels * 2;
}

JNIEXPORT jbyteArray JNICALL Java_com_oppo_slp_VoiceAgcns_process(JNIEnv *env, jobject self, jbyteArray audio) {
    return copy(env, audio);
}

JNIEXPORT void JNICALL Java_com_oppo_slp_VoiceAgcns_release(JNIEnv *env, jobject self) {
}

/* Frame size in bytes: 40 ms of 16-bit samples. */
JNIEXPORT jint JNICALL Java_com_oppo_slp_VoiceOpus_initOpus(JNIEnv *env, jobject self, jint rate, jint channels) {
    return rate / 25 * channels * 2;
}

JNIEXPORT jbyteArray JNICALL Java_com_oppo_slp_VoiceOpus_encoder(JNIEnv *env, jobject self, jbyteArray audio) {
    return copy(env, audio);
}

JNIEXPORT jbyteArray JNICALL Java_com_oppo_slp_VoiceOpus_decoder(JNIEnv *env, jobject self, jbyteArray audio) {
    return copy(env, audio);
}

JNIEXPORT void JNICALL Java_com_oppo_slp_VoiceOpus_release(JNIEnv *env, jobject self) {
}
