/*
 * Stand-in for the native library "DecoderWrapper" behind com.rennovex.libsoftdecoder.SoftDecoderWrapper,
 * the soft H.264 decoder, which is not to be had. It draws no picture: it looks through each piece
 * of stream it is handed for a sequence parameter set (NAL type 7), reads the picture size from it
 * with the app's own com.rennovex.andisplay.utils.SpsParser, and reports a new size to the
 * wrapper's onVideoSizeChanged(id, width, height), as the decoder does when a stream starts or
 * changes size. A handle is one decoder: the wrapper object and the id it was opened with.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jobject wrapper;   /* global reference to the SoftDecoderWrapper */
    jstring id;        /* global reference to the id given to openDecoder */
    int width, height; /* the size last reported */
} Decoder;

JNIEXPORT jlong JNICALL Java_com_rennovex_libsoftdecoder_SoftDecoderWrapper_nativeCreateDecoder(
        JNIEnv *env, jobject thiz, jobject surface, jstring id, jint renderType, jint decoderType) {
    Decoder *d = calloc(1, sizeof(Decoder));
    if (d == NULL) return 0;
    d->wrapper = (*env)->NewGlobalRef(env, thiz);
    d->id = id == NULL ? NULL : (*env)->NewGlobalRef(env, id);
    return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL Java_com_rennovex_libsoftdecoder_SoftDecoderWrapper_nativeCloseDecoder(
        JNIEnv *env, jobject thiz, jlong handle) {
    Decoder *d = (Decoder *) (intptr_t) handle;
    if (d == NULL) return;
    (*env)->DeleteGlobalRef(env, d->wrapper);
    if (d->id != NULL) (*env)->DeleteGlobalRef(env, d->id);
    free(d);
}

/* Reads the size from the SPS that starts at the 00 00 00 01 at data[start]. */
static void readSps(JNIEnv *env, Decoder *d, const jbyte *data, jint start, jint end) {
    jclass parser = (*env)->FindClass(env, "com/rennovex/andisplay/utils/SpsParser");
    if (parser == NULL) return;
    jmethodID parse = (*env)->GetStaticMethodID(env, parser, "parseSPS", "([B[I)V");
    jbyteArray sps = (*env)->NewByteArray(env, end - start);
    jintArray size = (*env)->NewIntArray(env, 2);
    if (parse == NULL || sps == NULL || size == NULL) return;
    (*env)->SetByteArrayRegion(env, sps, 0, end - start, data + start);
    (*env)->CallStaticVoidMethod(env, parser, parse, sps, size);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    jint wh[2];
    (*env)->GetIntArrayRegion(env, size, 0, 2, wh);
    if (wh[0] > 0 && wh[1] > 0 && (wh[0] != d->width || wh[1] != d->height)) {
        d->width = wh[0];
        d->height = wh[1];
        jclass cls = (*env)->GetObjectClass(env, d->wrapper);
        jmethodID changed = (*env)->GetMethodID(env, cls, "onVideoSizeChanged", "(Ljava/lang/String;II)V");
        if (changed != NULL) (*env)->CallVoidMethod(env, d->wrapper, changed, d->id, wh[0], wh[1]);
    }
}

JNIEXPORT void JNICALL Java_com_rennovex_libsoftdecoder_SoftDecoderWrapper_nativeDecodeStream(
        JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jint offset, jint length) {
    Decoder *d = (Decoder *) (intptr_t) handle;
    if (d == NULL || data == NULL || offset < 0 || length <= 0
            || offset + length > (*env)->GetArrayLength(env, data)) return;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) return;
    jint end = offset + length;
    for (jint i = offset; i + 4 < end; i++) {
        if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 0 && bytes[i + 3] == 1 && (bytes[i + 4] & 0x1f) == 7) {
            readSps(env, d, bytes, i, end);
            break;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_rennovex_libsoftdecoder_SoftDecoderWrapper_nativeUpdateDisplayPosition(
        JNIEnv *env, jobject thiz, jlong handle, jint left, jint top, jint viewWidth, jint viewHeight) {
    /* nothing is drawn, so there is no display position to keep */
}
