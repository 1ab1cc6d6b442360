/*
 * Stand-in for the device's native VR runtime (libvrruntime), which can't be had here: the shared
 * part of its C files. Each file keeps the state that its Java class sends it and prints that
 * state into nativeDumpsys's text through a dump function it registers at load time:
 *
 *     static void dump_part(FILE *out) { fprintf(out, "..."); }
 *     __attribute__((constructor)) static void register_part(void) { runtime_add_dump(dump_part); }
 *
 * The build compiles every .c file in this folder into the one library.
 */
#ifndef VRRUNTIME_RUNTIME_H
#define VRRUNTIME_RUNTIME_H

#include <jni.h>
#include <stdio.h>

/* Adds a part's dump function; nativeDumpsys calls them in the order they were added. */
void runtime_add_dump(void (*dump)(FILE *out));

/* Copies a Java string into buf (at most size - 1 bytes); null gives "null". */
void runtime_copy_string(JNIEnv *env, jstring value, char *buf, size_t size);

#endif
