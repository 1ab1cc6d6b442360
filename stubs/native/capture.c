/*
 * Stand-in for the device's native VR runtime: the screen capture part, behind
 * com.lorletix.vrapi.NativeCaptureController's static natives. It keeps the capture state that the
 * controller sets (no frames are captured: there is no compositor here) and prints it into
 * nativeDumpsys's text (see runtime.h).
 */
#include <stdio.h>

#include "runtime.h"

#define NATIVE(name) JNICALL Java_com_lorletix_vrapi_NativeCaptureController_##name

static const char *const commands[] = {"None", "?", "Start", "Stop", "Photo", "Cancel", "Audio"};
enum { STOPPED, STARTED, PAUSED };
static const char *const abuse_states[] = {"stopped", "started", "paused"};

static struct {
    int command;
    int inhibit_lifted;
    struct { int surface, audio, requester, hevc; char session[128]; float bitrate_scale; } streaming;
    struct { int enabled; float x, y; } zero_angle;
    struct { int enabled; float x, y, z, w; } dof3;
    float fov_adjustment;
    int eye, rate, divisor;
    struct { int set, indicator, skip_passthrough, shutter_sound, multimodal, eye; float delay, y_offset; char session[128]; } photo;
    struct { int shown, eye, width, height, line, corner_radius, corner_width, corner_height, color, overlay; float x, y, inset; } guide;
    struct { int state, resolution, frame_rate, seconds; char saved[256]; } abuse;
    int unauthorized_count;
} capture = {.command = -1, .rate = -1, .divisor = 3};

JNIEXPORT void NATIVE(nativeSetScreenCaptureCmd)(JNIEnv *env, jclass cls, jint cmd) {
    capture.command = cmd;
}

JNIEXPORT void NATIVE(nativeLiftInhibitState)(JNIEnv *env, jclass cls) {
    capture.inhibit_lifted = 1;
}

JNIEXPORT void NATIVE(nativeRestoreInhibitState)(JNIEnv *env, jclass cls) {
    capture.inhibit_lifted = 0;
}

JNIEXPORT void NATIVE(nativeSetStreamingParams)(JNIEnv *env, jclass cls, jobject surface, jboolean audio,
        jint requester, jstring session, jboolean hevc, jfloat bitrate_scale) {
    capture.streaming.surface = surface != NULL;
    capture.streaming.audio = audio;
    capture.streaming.requester = requester;
    runtime_copy_string(env, session, capture.streaming.session, sizeof capture.streaming.session);
    capture.streaming.hevc = hevc;
    capture.streaming.bitrate_scale = bitrate_scale;
}

JNIEXPORT void NATIVE(nativeSetStreamingRotationZeroAngleStabilizationParams)(JNIEnv *env, jclass cls,
        jboolean enabled, jfloat x, jfloat y) {
    capture.zero_angle.enabled = enabled;
    capture.zero_angle.x = x;
    capture.zero_angle.y = y;
}

JNIEXPORT void NATIVE(nativeSetStreamingRotation3DoFStabilizationParams)(JNIEnv *env, jclass cls,
        jboolean enabled, jfloat x, jfloat y, jfloat z, jfloat w) {
    capture.dof3.enabled = enabled;
    capture.dof3.x = x;
    capture.dof3.y = y;
    capture.dof3.z = z;
    capture.dof3.w = w;
}

JNIEXPORT void NATIVE(nativeSetVideoCaptureAspectRatioFOVAdjustment)(JNIEnv *env, jclass cls, jfloat adjustment) {
    capture.fov_adjustment = adjustment;
}

JNIEXPORT void NATIVE(nativeSetVideoCaptureEyeSelection)(JNIEnv *env, jclass cls, jint eye) {
    capture.eye = eye;
}

JNIEXPORT void NATIVE(nativeSetVideoCaptureRate)(JNIEnv *env, jclass cls, jint rate) {
    capture.rate = rate;
}

JNIEXPORT void NATIVE(nativeSetVideoCaptureRateDivisor)(JNIEnv *env, jclass cls, jint divisor) {
    capture.divisor = divisor;
}

/* A photo needs a valid surface to go into: without one nothing is kept and false comes back. */
JNIEXPORT jboolean NATIVE(nativeSetPhotoParams)(JNIEnv *env, jclass cls, jobject surface, jfloat delay,
        jboolean indicator, jboolean skip_passthrough, jboolean shutter_sound, jstring session,
        jboolean multimodal, jfloat y_offset, jint eye) {
    if (surface == NULL || !(*env)->CallBooleanMethod(env, surface,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, surface), "isValid", "()Z"))) {
        return JNI_FALSE;
    }
    capture.photo.set = 1;
    capture.photo.delay = delay;
    capture.photo.indicator = indicator;
    capture.photo.skip_passthrough = skip_passthrough;
    capture.photo.shutter_sound = shutter_sound;
    runtime_copy_string(env, session, capture.photo.session, sizeof capture.photo.session);
    capture.photo.multimodal = multimodal;
    capture.photo.y_offset = y_offset;
    capture.photo.eye = eye;
    return JNI_TRUE;
}

JNIEXPORT jboolean NATIVE(nativeShowCaptureGuide)(JNIEnv *env, jclass cls, jint eye, jfloat x, jfloat y,
        jint width, jint height, jint line, jint corner_radius, jint corner_width, jint corner_height,
        jint color, jint overlay, jfloat inset) {
    capture.guide.shown = 1;
    capture.guide.eye = eye;
    capture.guide.x = x;
    capture.guide.y = y;
    capture.guide.width = width;
    capture.guide.height = height;
    capture.guide.line = line;
    capture.guide.corner_radius = corner_radius;
    capture.guide.corner_width = corner_width;
    capture.guide.corner_height = corner_height;
    capture.guide.color = color;
    capture.guide.overlay = overlay;
    capture.guide.inset = inset;
    return JNI_TRUE;
}

/* False when no guide was shown. */
JNIEXPORT jboolean NATIVE(nativeHideCaptureGuide)(JNIEnv *env, jclass cls) {
    jboolean was_shown = capture.guide.shown ? JNI_TRUE : JNI_FALSE;
    capture.guide.shown = 0;
    return was_shown;
}

JNIEXPORT void NATIVE(nativeSetUnauthorizedAccessCount)(JNIEnv *env, jclass cls, jint count) {
    capture.unauthorized_count = count;
}

JNIEXPORT void NATIVE(nativeStartAbuseCapture)(JNIEnv *env, jclass cls, jint resolution, jint frame_rate,
        jint seconds) {
    capture.abuse.state = STARTED;
    capture.abuse.resolution = resolution;
    capture.abuse.frame_rate = frame_rate;
    capture.abuse.seconds = seconds;
}

JNIEXPORT void NATIVE(nativePauseAbuseCapture)(JNIEnv *env, jclass cls) {
    capture.abuse.state = PAUSED;
}

JNIEXPORT void NATIVE(nativeStopAbuseCapture)(JNIEnv *env, jclass cls) {
    capture.abuse.state = STOPPED;
}

/*
 * Writes the buffer to path while it is started or paused (a stopped buffer holds nothing). With
 * no frames here the file holds the buffer's description.
 */
JNIEXPORT void NATIVE(nativeSaveAbuseH264Buffer)(JNIEnv *env, jclass cls, jstring path) {
    char file_path[256];
    runtime_copy_string(env, path, file_path, sizeof file_path);
    FILE *file = capture.abuse.state == STOPPED ? NULL : fopen(file_path, "w");
    if (file != NULL) {
        fprintf(file, "abuse capture buffer: resolution %d, %d fps, last %d s\n", capture.abuse.resolution,
                capture.abuse.frame_rate, capture.abuse.seconds);
        fclose(file);
        snprintf(capture.abuse.saved, sizeof capture.abuse.saved, "%s", file_path);
    }
}

static void dump_capture(FILE *out) {
    int cmd = capture.command;
    fprintf(out, "Screen capture\n  command: %s (%d)\n  inhibit: %s\n", cmd >= -1 && cmd <= 5 ? commands[cmd + 1] : "?",
            cmd, capture.inhibit_lifted ? "lifted" : "restored");
    fprintf(out, "  streaming: surface=%s audio=%d requester=%d session=%s hevc=%d bitrate_scale=%.2f\n",
            capture.streaming.surface ? "set" : "none", capture.streaming.audio, capture.streaming.requester,
            capture.streaming.session, capture.streaming.hevc, capture.streaming.bitrate_scale);
    fprintf(out, "  stabilization: zero_angle=%d (%.2f, %.2f) 3dof=%d (%.2f, %.2f, %.2f, %.2f)\n",
            capture.zero_angle.enabled, capture.zero_angle.x, capture.zero_angle.y, capture.dof3.enabled,
            capture.dof3.x, capture.dof3.y, capture.dof3.z, capture.dof3.w);
    fprintf(out, "  video: fov_adjustment=%.2f eye=%d rate=%d divisor=%d\n", capture.fov_adjustment, capture.eye,
            capture.rate, capture.divisor);
    if (capture.photo.set) {
        fprintf(out, "  photo: delay=%.2f indicator=%d skip_passthrough=%d shutter_sound=%d session=%s"
                " multimodal=%d y_offset=%.2f eye=%d\n", capture.photo.delay, capture.photo.indicator,
                capture.photo.skip_passthrough, capture.photo.shutter_sound, capture.photo.session,
                capture.photo.multimodal, capture.photo.y_offset, capture.photo.eye);
    } else {
        fprintf(out, "  photo: none\n");
    }
    if (capture.guide.shown) {
        fprintf(out, "  guide: shown eye=%d offset=(%.2f, %.2f) size=%dx%d line=%d corner=%d %dx%d color=%08x"
                " overlay=%08x inset=%.2f\n", capture.guide.eye, capture.guide.x, capture.guide.y, capture.guide.width,
                capture.guide.height, capture.guide.line, capture.guide.corner_radius, capture.guide.corner_width,
                capture.guide.corner_height, capture.guide.color, capture.guide.overlay, capture.guide.inset);
    } else {
        fprintf(out, "  guide: hidden\n");
    }
    fprintf(out, "  abuse buffer: %s resolution=%d frame_rate=%d seconds=%d saved=%s\n", abuse_states[capture.abuse.state],
            capture.abuse.resolution, capture.abuse.frame_rate, capture.abuse.seconds,
            capture.abuse.saved[0] ? capture.abuse.saved : "none");
    fprintf(out, "  unauthorized access count: %d\n", capture.unauthorized_count);
}

__attribute__((constructor)) static void register_capture(void) {
    runtime_add_dump(dump_capture);
}
