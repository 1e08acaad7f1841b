/*
 * Stand-in for the native library "ultrasonic-lib" behind com.rennovex.libultrasonic.UltraSonicHelper,
 * which is not to be had. It is a plain acoustic modem of its own, not the product's: 16-bit mono
 * PCM at 44.1 kHz, binary FSK with continuous phase near the top of the audible band (a 0 bit at
 * 18.5 kHz, a 1 bit at 19.5 kHz, 10 ms a symbol), each frame led by 80 ms of a 17.5 kHz tone and
 * made of a length byte, the data (at most 255 bytes) and a CRC-8, bits most significant first.
 *
 * nativeSendData encodes the bytes and hands the samples to onNativeMessageEncoded.
 * nativeDecodeData takes microphone samples as they come: it finds the leading tone, times the
 * symbols from its end, reads the bits with Goertzel filters and hands each frame whose CRC holds
 * to onNativeMessageDecoded. The wrapper keeps no handle, so there is one decoder in the process;
 * nativeInit starts it afresh.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define RATE 44100
#define SYMBOL 441                 /* samples a symbol */
#define STEP (SYMBOL / 8)          /* how far the search window moves */
#define F_SYNC 17500.0
#define F_ZERO 18500.0
#define F_ONE 19500.0
#define PREAMBLE 8                 /* symbols of F_SYNC before a frame */
#define AMPLITUDE 12000.0
#define MAX_DATA 255

enum { SEARCH, DATA };

static struct {
    short *buf;                    /* samples kept; buf[0] is sample number base */
    long len, cap, base;
    int state;
    long pos;                      /* SEARCH: start of the next window */
    int run;                       /* SEARCH: windows in a row that held the leading tone */
    long start;                    /* DATA: first sample of the first data symbol */
    int bits;                      /* DATA: bits read */
    unsigned char frame[MAX_DATA + 2];
} dec;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static unsigned char crc8(const unsigned char *p, int n) {
    unsigned char crc = 0;
    for (int i = 0; i < n; i++) {
        crc ^= p[i];
        for (int b = 0; b < 8; b++) crc = (crc & 0x80) ? (unsigned char) ((crc << 1) ^ 0x07) : (unsigned char) (crc << 1);
    }
    return crc;
}

/* The share of the window's energy that lies at frequency f: near 1 for a pure tone at f. */
static double share(const short *x, int n, double f) {
    double c = 2 * cos(2 * M_PI * f / RATE), s1 = 0, s2 = 0, energy = 0;
    for (int i = 0; i < n; i++) {
        double s0 = x[i] + c * s1 - s2;
        s2 = s1;
        s1 = s0;
        energy += (double) x[i] * x[i];
    }
    return energy > 0 ? (s1 * s1 + s2 * s2 - c * s1 * s2) / (energy * n / 2) : 0;
}

static void reset(void) {
    free(dec.buf);
    memset(&dec, 0, sizeof dec);
}

JNIEXPORT void JNICALL Java_com_rennovex_libultrasonic_UltraSonicHelper_nativeInit(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    reset();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_rennovex_libultrasonic_UltraSonicHelper_nativeSendData(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    int n = (*env)->GetArrayLength(env, data);
    if (size < n) n = size < 0 ? 0 : size;
    if (n > MAX_DATA) n = MAX_DATA;
    unsigned char frame[MAX_DATA + 2];
    frame[0] = (unsigned char) n;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) frame + 1);
    frame[n + 1] = crc8(frame, n + 1);

    int symbols = PREAMBLE + (n + 2) * 8;
    jshortArray out = (*env)->NewShortArray(env, symbols * SYMBOL);
    if (out == NULL) return;
    jshort *samples = (*env)->GetShortArrayElements(env, out, NULL);
    double phase = 0;
    for (int s = 0; s < symbols; s++) {
        int bit = s < PREAMBLE ? -1 : (frame[(s - PREAMBLE) / 8] >> (7 - (s - PREAMBLE) % 8)) & 1;
        double advance = 2 * M_PI * (bit < 0 ? F_SYNC : bit ? F_ONE : F_ZERO) / RATE;
        for (int i = 0; i < SYMBOL; i++) {
            samples[s * SYMBOL + i] = (jshort) lrint(AMPLITUDE * sin(phase));
            phase = fmod(phase + advance, 2 * M_PI);
        }
    }
    (*env)->ReleaseShortArrayElements(env, out, samples, 0);

    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID encoded = (*env)->GetMethodID(env, cls, "onNativeMessageEncoded", "([S)V");
    if (encoded != NULL) (*env)->CallVoidMethod(env, self, encoded, out);
}

/* Runs the decoder over the samples kept; returns the length of a frame read, or -1. */
static int decode_step(void) {
    if (dec.state == SEARCH) {
        if (dec.pos + SYMBOL > dec.base + dec.len) return -1;
        if (share(dec.buf + (dec.pos - dec.base), SYMBOL, F_SYNC) > 0.5) {
            dec.run++;
        } else {
            /* The first window past the tone holds under 0.71 of it, the one before at least
             * that: the tone ended 0.58 to 0.71 symbols into this window. */
            if (dec.run >= (PREAMBLE - 2) * 8) {
                dec.state = DATA;
                dec.start = dec.pos + SYMBOL * 645 / 1000;
                dec.bits = 0;
            }
            dec.run = 0;
        }
        dec.pos += STEP;
        return -2;
    }
    /* Each bit is read from the middle half of its symbol, which stays inside it for any timing
     * error under a quarter symbol. */
    long from = dec.start + (long) dec.bits * SYMBOL + SYMBOL / 4;
    if (from + SYMBOL / 2 > dec.base + dec.len) return -1;
    const short *x = dec.buf + (from - dec.base);
    double zero = share(x, SYMBOL / 2, F_ZERO), one = share(x, SYMBOL / 2, F_ONE);
    if (zero + one < 0.3) {        /* no frame here after all */
        dec.state = SEARCH;
        dec.pos = from;
        return -2;
    }
    int byte = dec.bits / 8;
    if (dec.bits % 8 == 0) dec.frame[byte] = 0;
    dec.frame[byte] |= (unsigned char) ((one > zero) << (7 - dec.bits % 8));
    dec.bits++;
    if (dec.bits < (dec.frame[0] + 2) * 8) return -2;
    dec.state = SEARCH;
    dec.pos = dec.start + (long) dec.bits * SYMBOL;
    int n = dec.frame[0];
    return crc8(dec.frame, n + 1) == dec.frame[n + 1] ? n : -2;
}

JNIEXPORT void JNICALL Java_com_rennovex_libultrasonic_UltraSonicHelper_nativeDecodeData(JNIEnv *env, jobject self, jshortArray pcm, jint size) {
    int n = (*env)->GetArrayLength(env, pcm);
    if (size < n) n = size < 0 ? 0 : size;
    pthread_mutex_lock(&lock);
    if (dec.len + n > dec.cap) {
        dec.cap = (dec.len + n) * 2;
        dec.buf = realloc(dec.buf, dec.cap * sizeof(short));
    }
    (*env)->GetShortArrayRegion(env, pcm, 0, n, dec.buf + dec.len);
    dec.len += n;

    for (int got; (got = decode_step()) != -1;) {
        if (got < 0) continue;
        jbyteArray message = (*env)->NewByteArray(env, got);
        if (message == NULL) break;
        (*env)->SetByteArrayRegion(env, message, 0, got, (jbyte *) dec.frame + 1);
        jclass cls = (*env)->GetObjectClass(env, self);
        jmethodID decoded = (*env)->GetMethodID(env, cls, "onNativeMessageDecoded", "([B)V");
        if (decoded != NULL) (*env)->CallVoidMethod(env, self, decoded, message);
        (*env)->DeleteLocalRef(env, message);
        (*env)->DeleteLocalRef(env, cls);
        if ((*env)->ExceptionCheck(env)) break;
    }

    /* Samples before the next one the decoder reads are dropped. */
    long keep = dec.state == SEARCH ? dec.pos : dec.start + (long) dec.bits * SYMBOL;
    long drop = keep - dec.base;
    if (drop > dec.len) drop = dec.len;
    if (drop > 0) {
        memmove(dec.buf, dec.buf + drop, (dec.len - drop) * sizeof(short));
        dec.len -= drop;
        dec.base += drop;
    }
    pthread_mutex_unlock(&lock);
}
