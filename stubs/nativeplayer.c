/*
 * Stand-in for the app's native audio engine (libnativeplayer), whose real code can't be had here.
 * It plays no sound: it keeps each slot's sample bytes and gain, hands out stream ids, and prints
 * one line for each call through System.out, so that a run shows what would have sounded.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 512

static struct { jbyte *data; jsize size; float gain; int stream; } slots[SLOTS];
static int lastStream = 0;

static char line[96];

static void say(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static int valid(int slot) { return slot >= 0 && slot < SLOTS; }

JNIEXPORT jboolean JNICALL Java_com_minevan_multitrackengineerlite_NativePlayer_loadWavAssetNative(JNIEnv *env, jobject self, jbyteArray wav, jint slot, jfloat gain) {
    if (!valid(slot)) return JNI_FALSE;
    free(slots[slot].data);
    slots[slot].size = (*env)->GetArrayLength(env, wav);
    slots[slot].data = malloc(slots[slot].size);
    (*env)->GetByteArrayRegion(env, wav, 0, slots[slot].size, slots[slot].data);
    slots[slot].gain = gain;
    snprintf(line, sizeof line, "native load slot %d gain %.2f", slot, gain);
    say(env);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_minevan_multitrackengineerlite_NativePlayer_setGain(JNIEnv *env, jobject self, jint slot, jfloat gain) {
    if (!valid(slot)) return;
    slots[slot].gain = gain;
    snprintf(line, sizeof line, "native gain slot %d %.2f", slot, gain);
    say(env);
}

JNIEXPORT jint JNICALL Java_com_minevan_multitrackengineerlite_NativePlayer_play(JNIEnv *env, jobject self, jint slot) {
    if (!valid(slot) || slots[slot].data == NULL) {
        snprintf(line, sizeof line, "native play slot %d: empty", slot);
        say(env);
        return -1;
    }
    slots[slot].stream = ++lastStream;
    snprintf(line, sizeof line, "native play slot %d gain %.2f: stream %d", slot, slots[slot].gain, lastStream);
    say(env);
    return lastStream;
}

JNIEXPORT void JNICALL Java_com_minevan_multitrackengineerlite_NativePlayer_stop(JNIEnv *env, jobject self, jint slot) {
    if (!valid(slot)) return;
    slots[slot].stream = 0;
    snprintf(line, sizeof line, "native stop slot %d", slot);
    say(env);
}

JNIEXPORT void JNICALL Java_com_minevan_multitrackengineerlite_NativePlayer_stopStream(JNIEnv *env, jobject self, jint stream) {
    for (int i = 0; i < SLOTS; i++) {
        if (slots[i].stream == stream) slots[i].stream = 0;
    }
    snprintf(line, sizeof line, "native stop stream %d", stream);
    say(env);
}

JNIEXPORT void JNICALL Java_com_minevan_multitrackengineerlite_NativePlayer_unloadWavAssetsNative(JNIEnv *env, jobject self) {
    for (int i = 0; i < SLOTS; i++) {
        free(slots[i].data);
        slots[i].data = NULL;
        slots[i].stream = 0;
    }
    snprintf(line, sizeof line, "native unload all");
    say(env);
}
