/*
 * Plain stand-in for the closed native engine, written for tests and tries only.
 * This file: input images (BitmapInputImage, YuvInputImage).
 *
 * nativeInit copies the pixels of the crop region (roi given as fractions of the source size),
 * then turns them clockwise by orientation * 90 degrees (0..3 = 0/90/180/270, so 1 and 3 swap
 * width and height), and keeps ARGB pixels plus their luminance. The returned handle is a
 * malloc'd Img; nativeDispose frees it.
 */
#include <stdlib.h>
#include <string.h>
#include "engine.h"

/* Takes the ARGB pixels px of the crop and turns them clockwise by o * 90 degrees. */
static Img *img_make(uint32_t *px, int w, int h, int o)
{
    Img *im = calloc(1, sizeof *im);
    int n = w * h;
    o &= 3;
    if (!im) { free(px); return NULL; }
    if (o && n) {
        uint32_t *r = malloc((size_t)n * 4);
        int nw = (o == 2) ? w : h, nh = (o == 2) ? h : w;
        if (!r) { free(px); free(im); return NULL; }
        for (int y = 0; y < nh; y++)
            for (int x = 0; x < nw; x++) {
                int sx = o == 1 ? y : o == 2 ? w - 1 - x : w - 1 - y;
                int sy = o == 1 ? h - 1 - x : o == 2 ? h - 1 - y : x;
                r[y * nw + x] = px[sy * w + sx];
            }
        free(px);
        px = r;
        w = nw;
        h = nh;
    }
    im->w = w;
    im->h = h;
    im->px = px;
    im->lum = malloc(n ? (size_t)n : 1);
    if (!im->lum) { free(px); free(im); return NULL; }
    for (int i = 0; i < n; i++) {
        uint32_t c = px[i];
        im->lum[i] = (uint8_t)((77 * (c >> 16 & 255) + 150 * (c >> 8 & 255) + 29 * (c & 255)) >> 8);
    }
    return im;
}

/* Start and length in pixels of a crop given as fractions of a side of n pixels. */
static void roi(float start, float len, int n, int *x0, int *cn)
{
    double a = (double)start * n, b = ((double)start + len) * n;
    int s = !(a > 0) ? 0 : a >= n ? n : (int)(a + 0.5);
    int e = !(b > 0) ? 0 : b >= n ? n : (int)(b + 0.5);
    *x0 = s;
    *cn = e > s ? e - s : 0;
}

static void dispose(jlong ptr)
{
    Img *im = (Img *)(intptr_t)ptr;
    if (!im) return;
    free(im->px);
    free(im->lum);
    free(im);
}

JNIEXPORT jlong JNICALL Java_com_microblink_capture_image_BitmapInputImage_nativeInit(JNIEnv *env, jobject self,
        jobject bmp, jint orientation, jfloat rx, jfloat ry, jfloat rw, jfloat rh)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    jmethodID gw = (*env)->GetMethodID(env, c, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, c, "getHeight", "()I");
    jmethodID gp = (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V");
    if (!gw || !gh || !gp) return 0;
    int W = (*env)->CallIntMethod(env, bmp, gw);
    if ((*env)->ExceptionCheck(env)) return 0;
    int H = (*env)->CallIntMethod(env, bmp, gh);
    if ((*env)->ExceptionCheck(env)) return 0;
    int x0, y0, cw, ch;
    roi(rx, rw, W, &x0, &cw);
    roi(ry, rh, H, &y0, &ch);
    int n = cw * ch;
    uint32_t *px = malloc(n ? (size_t)n * 4 : 4);
    if (!px) return 0;
    if (n) {
        jintArray a = (*env)->NewIntArray(env, n);
        if (!a) { free(px); return 0; }
        (*env)->CallVoidMethod(env, bmp, gp, a, 0, cw, x0, y0, cw, ch);
        if ((*env)->ExceptionCheck(env)) { free(px); return 0; }
        (*env)->GetIntArrayRegion(env, a, 0, n, (jint *)px);
        (*env)->DeleteLocalRef(env, a);
    }
    return (jlong)(intptr_t)img_make(px, cw, ch, orientation);
}

JNIEXPORT void JNICALL Java_com_microblink_capture_image_BitmapInputImage_nativeDispose(JNIEnv *env, jobject self, jlong ptr)
{ dispose(ptr); }

/* A YUV plane: direct buffers are read in place, others copied (array() or get(int)). */
typedef struct {
    const uint8_t *p;
    uint8_t *own;
    jlong n;
} Plane;

static void plane(JNIEnv *env, jobject buf, Plane *pl)
{
    memset(pl, 0, sizeof *pl);
    if (!buf) return;
    void *addr = (*env)->GetDirectBufferAddress(env, buf);
    if (addr) {
        pl->p = addr;
        pl->n = (*env)->GetDirectBufferCapacity(env, buf);
        return;
    }
    jclass bb = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jint lim = bb ? (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bb, "limit", "()I")) : 0;
    if ((*env)->ExceptionCheck(env) || lim <= 0 || !(pl->own = calloc(1, lim))) {
        (*env)->ExceptionClear(env);
        return;
    }
    pl->p = pl->own;
    pl->n = lim;
    jboolean has = (*env)->CallBooleanMethod(env, buf, (*env)->GetMethodID(env, bb, "hasArray", "()Z"));
    if ((*env)->ExceptionCheck(env)) has = JNI_FALSE, (*env)->ExceptionClear(env);
    if (has) {
        jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bb, "array", "()[B"));
        if ((*env)->ExceptionCheck(env)) arr = NULL, (*env)->ExceptionClear(env);
        jint off = arr ? (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bb, "arrayOffset", "()I")) : 0;
        if (arr && !(*env)->ExceptionCheck(env)) (*env)->GetByteArrayRegion(env, arr, off, lim, (jbyte *)pl->own);
    } else {
        jmethodID get = (*env)->GetMethodID(env, bb, "get", "(I)B");
        for (jint i = 0; i < lim && !(*env)->ExceptionCheck(env); i++)
            pl->own[i] = (uint8_t)(*env)->CallByteMethod(env, buf, get, i);
    }
    (*env)->ExceptionClear(env);
}

static int at(const Plane *pl, long i, int dflt) { return (i >= 0 && i < pl->n) ? pl->p[i] : dflt; }

static uint32_t clamp8(int v) { return v < 0 ? 0 : v > 255 ? 255 : (uint32_t)v; }

JNIEXPORT jlong JNICALL Java_com_microblink_capture_image_YuvInputImage_nativeInit(JNIEnv *env, jobject self,
        jint W, jint H, jint orientation, jfloat rx, jfloat ry, jfloat rw, jfloat rh,
        jobject yb, jint yRow, jint yPix, jobject ub, jint uRow, jint uPix, jobject vb, jint vRow, jint vPix)
{
    int x0, y0, cw, ch;
    roi(rx, rw, W, &x0, &cw);
    roi(ry, rh, H, &y0, &ch);
    uint32_t *px = malloc((size_t)(cw * ch > 0 ? cw * ch : 1) * 4);
    if (!px) return 0;
    Plane Y, U, V;
    plane(env, yb, &Y);
    plane(env, ub, &U);
    plane(env, vb, &V);
    /* YUV 4:2:0, BT.601 full range; missing chroma is neutral grey. */
    for (int y = 0; y < ch; y++)
        for (int x = 0; x < cw; x++) {
            int sx = x0 + x, sy = y0 + y;
            int l = at(&Y, (long)sy * yRow + (long)sx * yPix, 0);
            int u = at(&U, (long)(sy / 2) * uRow + (long)(sx / 2) * uPix, 128) - 128;
            int v = at(&V, (long)(sy / 2) * vRow + (long)(sx / 2) * vPix, 128) - 128;
            px[y * cw + x] = 0xff000000u | clamp8(l + (359 * v >> 8)) << 16
                             | clamp8(l - ((88 * u + 183 * v) >> 8)) << 8 | clamp8(l + (454 * u >> 8));
        }
    free(Y.own);
    free(U.own);
    free(V.own);
    return (jlong)(intptr_t)img_make(px, cw, ch, orientation);
}

JNIEXPORT void JNICALL Java_com_microblink_capture_image_YuvInputImage_nativeDispose(JNIEnv *env, jobject self, jlong ptr)
{ dispose(ptr); }
