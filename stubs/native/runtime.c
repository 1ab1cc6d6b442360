/*
 * Stand-in for the device's native VR runtime: the VrRuntimeService part. It keeps the
 * lying-down-mode state that the service's listener sends it and builds nativeDumpsys's text from
 * that state and every registered part's dump (see runtime.h).
 */
#include <stdlib.h>
#include <string.h>

#include "runtime.h"

#define MAX_DUMPS 8

static void (*dumps[MAX_DUMPS])(FILE *out);
static int dump_count;
static char ldm_state[16] = "NONE";

void runtime_add_dump(void (*dump)(FILE *out)) {
    if (dump_count < MAX_DUMPS) {
        dumps[dump_count++] = dump;
    }
}

void runtime_copy_string(JNIEnv *env, jstring value, char *buf, size_t size) {
    if (value == NULL) {
        snprintf(buf, size, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_lorletix_vrruntimeservice_VrRuntimeService_nativeSetLDMState(
        JNIEnv *env, jclass cls, jstring state) {
    runtime_copy_string(env, state, ldm_state, sizeof ldm_state);
}

/* The runtime's state as text, whatever the arguments; the Java side prints nothing without any. */
JNIEXPORT jstring JNICALL Java_com_lorletix_vrruntimeservice_VrRuntimeService_nativeDumpsys(
        JNIEnv *env, jclass cls, jobjectArray args) {
    char *text = NULL;
    size_t length = 0;
    FILE *out = open_memstream(&text, &length);
    fprintf(out, "VR runtime\n  lying-down mode: %s\n", ldm_state);
    for (int i = 0; i < dump_count; i++) {
        dumps[i](out);
    }
    fclose(out);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
