/*
 * Plain stand-in for the closed native engine, written for tests and tries only.
 * It binds every `external fun` of the core part; nothing here is the real engine.
 * Shared declarations of the stand-in's C files.
 */
#ifndef CAPTURE_STUB_ENGINE_H
#define CAPTURE_STUB_ENGINE_H

#include <jni.h>
#include <stdint.h>

#define PKG "com/microblink/capture/"

/* An input image after crop and rotation: ARGB pixels and their luminance (0..255). */
typedef struct {
    int w, h;
    uint32_t *px;
    uint8_t *lum;
} Img;

/* licence.c: true while the hook put the engine in the licensed state. */
int stub_licensed(void);

#endif
