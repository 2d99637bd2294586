/*
 * Plain stand-in for the closed native engine, written for tests and tries only.
 * This file: Analyzer (settings, validation, frame analysis, capture state, ping payload) and
 * AnalyzerResult.
 *
 * Validation: the image fits the settings iff its shorter side is at least 0.8 pixels per
 * minimum DPI, i.e. min(w, h) * 5 >= minimumDocumentDpi * 4 (230 dpi: 184 px, so 640x480 and
 * 320x240 pass and 100x100 fails; 400 dpi: 320 px, so 320x240 fails).
 *
 * Frame status, from luminance L (0..255) of the image after crop and rotation:
 *   95th percentile of L < 40 * tooDarkThreshold        -> TooDark (default 0.99: 39.6)
 *   5th percentile of L > 255 - 35 * tooBrightThreshold -> TooBright (default 0.99: 220.35)
 *   (even the frame's brightest 5% is dark / its darkest 5% is bright; 0 turns a check off)
 *   brightest - darkest < 48                -> DocumentNotFound (nothing stands out)
 *   "document" = pixels brighter than (darkest + brightest) / 2; its box spans the rows and
 *   columns holding more than 2% such pixels; fewer than 0.5% of the frame or no box
 *                                           -> DocumentNotFound
 *   box > 85% of the frame, or on all four borders -> DocumentTooClose
 *   box on any border                       -> DocumentPartiallyVisible
 *   box < 15% of the frame                  -> DocumentTooFar
 *   otherwise                               -> DocumentOk
 * Capture: 3 DocumentOk frames in a row capture a side (a frame of another status restarts the
 * count). The side image is the document's box (widened by documentFramingMargin when
 * keepMarginOnTransformedDocumentImage) if returnTransformedDocumentImage, else the whole frame.
 * First side -> SideCaptured (DocumentCaptured with captureSingleSide); the next frame goes on
 * as SecondSideCaptureInProgress; its capture -> DocumentCaptured, which stays until reset.
 * nativeConstruct's state is never freed: the Analyzer has no destroy call, so the handle
 * lives as long as the process.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "engine.h"

enum { SIDE_CAPTURED, DOCUMENT_CAPTURED, FIRST_IN_PROGRESS, SECOND_IN_PROGRESS };
enum { NOT_FOUND, TOO_DARK, TOO_BRIGHT, TOO_FAR, TOO_CLOSE, PARTIAL, OK };
#define GOOD_FRAMES 3

/* The images of the captured sides (0 and 1); px NULL while a side is not captured. */
typedef struct {
    int w[2], h[2];
    uint32_t *px[2];
} Result;

typedef struct {
    jboolean single, transformed, adjust, keep_margin;
    jint strategy, dpi, blur, glare, tilt;
    jfloat margin, dark, bright, occlusion;
    int initialized, state, good;
    Result res;
} Ctx;

#define CTX ((Ctx *)(intptr_t)h)
#define AN(name) Java_com_microblink_capture_Analyzer_##name

static void clear_result(Result *r)
{
    free(r->px[0]);
    free(r->px[1]);
    memset(r, 0, sizeof *r);
}

static void reset(Ctx *c)
{
    clear_result(&c->res);
    c->state = FIRST_IN_PROGRESS;
    c->good = 0;
}

JNIEXPORT jlong JNICALL AN(nativeConstruct)(JNIEnv *env, jobject self)
{
    Ctx *c = calloc(1, sizeof *c);
    if (!c) return 0;
    c->transformed = c->adjust = JNI_TRUE;
    c->dpi = 230;
    c->margin = 0.01f;
    c->dark = c->bright = 0.99f;
    c->occlusion = 0.05f;
    c->state = FIRST_IN_PROGRESS;
    return (jlong)(intptr_t)c;
}

/* -1: ready; 0 (LICENCE_NOT_ACTIVATED) unless the test hook licensed the engine. */
JNIEXPORT jint JNICALL AN(nativeInitialize)(JNIEnv *env, jobject self, jlong h, jstring assets)
{
    if (!stub_licensed()) return 0;
    CTX->initialized = 1;
    return -1;
}

JNIEXPORT void JNICALL AN(nativeTerminate)(JNIEnv *env, jobject self, jlong h)
{
    CTX->initialized = 0;
    reset(CTX);
}

JNIEXPORT jboolean JNICALL AN(nativeValidateSettings)(JNIEnv *env, jobject self, jlong h, jint w, jint ht)
{
    long m = w < ht ? w : ht;
    return m > 0 && m * 5 >= (long)CTX->dpi * 4;
}

/* ---- the twelve settings ---- */

#define SETTING(name, jtype, field) \
    JNIEXPORT jtype JNICALL AN(name##NativeGet)(JNIEnv *env, jobject self, jlong h) { return CTX->field; } \
    JNIEXPORT void JNICALL AN(name##NativeSet)(JNIEnv *env, jobject self, jlong h, jtype v) { CTX->field = v; }

SETTING(captureSingleSide, jboolean, single)
SETTING(returnTransformedDocumentImage, jboolean, transformed)
SETTING(minimumDocumentDpi, jint, dpi)
SETTING(adjustMinimumDocumentDpi, jboolean, adjust)
SETTING(captureStrategy, jint, strategy)
SETTING(documentFramingMargin, jfloat, margin)
SETTING(keepMarginOnTransformedDocumentImage, jboolean, keep_margin)
SETTING(blurPolicy, jint, blur)
SETTING(glarePolicy, jint, glare)
SETTING(handOcclusionThreshold, jfloat, occlusion)
SETTING(tiltPolicy, jint, tilt)

/* Index 0: too-dark threshold, index 1: too-bright threshold. */
JNIEXPORT jfloatArray JNICALL AN(lightingThresholdsNativeGet)(JNIEnv *env, jobject self, jlong h)
{
    jfloat t[2] = { CTX->dark, CTX->bright };
    jfloatArray a = (*env)->NewFloatArray(env, 2);
    if (a) (*env)->SetFloatArrayRegion(env, a, 0, 2, t);
    return a;
}

JNIEXPORT void JNICALL AN(lightingThresholdsNativeSet)(JNIEnv *env, jobject self, jlong h, jfloat dark, jfloat bright)
{
    CTX->dark = dark;
    CTX->bright = bright;
}

/* ---- analysis ---- */

/* Frame status of an image; box gets the document's x0, y0, x1, y1 (inclusive). */
static int classify(const Ctx *c, const Img *im, int box[4])
{
    int w = im->w, ht = im->h, n = w * ht, lo = 255, hi = 0, st = NOT_FOUND, hist[256] = { 0 }, p5 = -1, p95 = -1;
    if (n <= 0) return NOT_FOUND;
    for (int i = 0; i < n; i++) hist[im->lum[i]]++;
    for (int l = 0, acc = 0; l < 256; l++) {
        if (hist[l] && l < lo) lo = l;
        if (hist[l]) hi = l;
        acc += hist[l];
        if (p5 < 0 && acc * 20L >= n) p5 = l;
        if (p95 < 0 && acc * 20L >= n * 19L) p95 = l;
    }
    if (p95 < 40.0 * c->dark) return TOO_DARK;
    if (p5 > 255.0 - 35.0 * c->bright) return TOO_BRIGHT;
    if (hi - lo < 48) return NOT_FOUND;
    int thr = (lo + hi) / 2, *rows = calloc(ht, sizeof(int)), *cols = calloc(w, sizeof(int));
    long count = 0;
    if (!rows || !cols) goto done;
    for (int y = 0; y < ht; y++)
        for (int x = 0; x < w; x++)
            if (im->lum[y * w + x] > thr) { rows[y]++; cols[x]++; count++; }
    if (count * 200 < n) goto done;
    box[0] = box[1] = box[2] = box[3] = -1;
    for (int x = 0; x < w; x++)
        if (cols[x] * 50 > ht) { if (box[0] < 0) box[0] = x; box[2] = x; }
    for (int y = 0; y < ht; y++)
        if (rows[y] * 50 > w) { if (box[1] < 0) box[1] = y; box[3] = y; }
    if (box[0] < 0 || box[1] < 0) goto done;
    double area = (double)(box[2] - box[0] + 1) * (box[3] - box[1] + 1) / n;
    int l = box[0] == 0, t = box[1] == 0, r = box[2] == w - 1, b = box[3] == ht - 1;
    st = (area > 0.85 || (l && t && r && b)) ? TOO_CLOSE : (l || t || r || b) ? PARTIAL : area < 0.15 ? TOO_FAR : OK;
done:
    free(rows);
    free(cols);
    return st;
}

/* Keeps the side's image: the document's box (with margin if asked) or the whole frame. */
static void keep_side(Ctx *c, const Img *im, const int box[4], int side)
{
    int x0 = 0, y0 = 0, x1 = im->w - 1, y1 = im->h - 1;
    if (c->transformed) {
        int mx = 0, my = 0;
        if (c->keep_margin && c->margin > 0) {
            mx = (int)(c->margin * (box[2] - box[0] + 1));
            my = (int)(c->margin * (box[3] - box[1] + 1));
        }
        x0 = box[0] - mx < 0 ? 0 : box[0] - mx;
        y0 = box[1] - my < 0 ? 0 : box[1] - my;
        x1 = box[2] + mx > x1 ? x1 : box[2] + mx;
        y1 = box[3] + my > y1 ? y1 : box[3] + my;
    }
    int w = x1 - x0 + 1, ht = y1 - y0 + 1;
    uint32_t *px = malloc((size_t)w * ht * 4);
    if (!px) return;
    for (int y = 0; y < ht; y++) memcpy(px + y * w, im->px + (y0 + y) * im->w + x0, (size_t)w * 4);
    free(c->res.px[side]);
    c->res.px[side] = px;
    c->res.w[side] = w;
    c->res.h[side] = ht;
}

static jobject enum_at(JNIEnv *env, const char *cls, int i)
{
    char sig[128];
    jclass c = (*env)->FindClass(env, cls);
    if (!c) return NULL;
    snprintf(sig, sizeof sig, "()[L%s;", cls);
    jmethodID values = (*env)->GetStaticMethodID(env, c, "values", sig);
    jobjectArray all = values ? (jobjectArray)(*env)->CallStaticObjectMethod(env, c, values) : NULL;
    return all && !(*env)->ExceptionCheck(env) ? (*env)->GetObjectArrayElement(env, all, i) : NULL;
}

JNIEXPORT jobject JNICALL AN(nativeAnalyze)(JNIEnv *env, jobject self, jlong h, jlong frame)
{
    Ctx *c = CTX;
    const Img *im = (const Img *)(intptr_t)frame;
    int box[4] = { 0, 0, 0, 0 }, st = im ? classify(c, im, box) : NOT_FOUND;
    if (c->state != DOCUMENT_CAPTURED) {
        if (c->state == SIDE_CAPTURED) c->state = SECOND_IN_PROGRESS;
        c->good = st == OK ? c->good + 1 : 0;
        if (c->good >= GOOD_FRAMES) {
            int first = c->state == FIRST_IN_PROGRESS;
            c->good = 0;
            keep_side(c, im, box, first ? 0 : 1);
            c->state = (first && !c->single) ? SIDE_CAPTURED : DOCUMENT_CAPTURED;
        }
    }
    jclass rc = (*env)->FindClass(env, PKG "analysis/FrameAnalysisResult");
    jobject cs = enum_at(env, PKG "analysis/CaptureState", c->state);
    jobject fs = enum_at(env, PKG "analysis/FrameStatus", st);
    if (!rc || !cs || !fs) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, rc, "<init>",
            "(L" PKG "analysis/CaptureState;L" PKG "analysis/FrameStatus;)V");
    return ctor ? (*env)->NewObject(env, rc, ctor, cs, fs) : NULL;
}

/* True (and DocumentCaptured) only when the first side is captured and the second is not. */
JNIEXPORT jboolean JNICALL AN(nativeFinishSideCapture)(JNIEnv *env, jobject self, jlong h)
{
    if (CTX->state != SIDE_CAPTURED && CTX->state != SECOND_IN_PROGRESS) return JNI_FALSE;
    CTX->state = DOCUMENT_CAPTURED;
    CTX->good = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL AN(nativeReset)(JNIEnv *env, jobject self, jlong h) { reset(CTX); }

/* The analyzer's own result: it follows the analyzer's state. */
JNIEXPORT jlong JNICALL AN(nativeGetResult)(JNIEnv *env, jobject self, jlong h)
{ return (jlong)(intptr_t)&CTX->res; }

/* Moves the result out (freed by AnalyzerResult.nativeDestroy); the analyzer starts over. */
JNIEXPORT jlong JNICALL AN(nativeDetachResult)(JNIEnv *env, jobject self, jlong h)
{
    Result *r = malloc(sizeof *r);
    if (!r) return 0;
    *r = CTX->res;
    memset(&CTX->res, 0, sizeof CTX->res);
    reset(CTX);
    return (jlong)(intptr_t)r;
}

/* {"userId":"...","scanType":N,"sides":K}, signed by the FNV-1a 64 hash of it in hex. */
JNIEXPORT jobject JNICALL AN(nativeBuildPingPayload)(JNIEnv *env, jobject self, jlong h, jstring user, jint scan_type)
{
    Ctx *c = CTX;
    if (c->state != DOCUMENT_CAPTURED) return NULL;
    const char *u = user ? (*env)->GetStringUTFChars(env, user, NULL) : NULL;
    size_t ul = u ? strlen(u) : 0, k = 0;
    char *p = malloc(ul * 6 + 80), sig[17];
    if (!p) { if (u) (*env)->ReleaseStringUTFChars(env, user, u); return NULL; }
    k += sprintf(p, "{\"userId\":\"");
    for (size_t i = 0; i < ul; i++) {
        unsigned char ch = (unsigned char)u[i];
        if (ch == '"' || ch == '\\') { p[k++] = '\\'; p[k++] = ch; }
        else if (ch < 32) k += sprintf(p + k, "\\u%04x", ch);
        else p[k++] = ch;
    }
    if (u) (*env)->ReleaseStringUTFChars(env, user, u);
    sprintf(p + k, "\",\"scanType\":%d,\"sides\":%d}", (int)scan_type, (c->res.px[0] != NULL) + (c->res.px[1] != NULL));
    uint64_t f = 1469598103934665603ull;
    for (const char *q = p; *q; q++) f = (f ^ (unsigned char)*q) * 1099511628211ull;
    snprintf(sig, sizeof sig, "%016llx", (unsigned long long)f);
    jclass sc = (*env)->FindClass(env, PKG "ping/model/SignedPayload");
    jmethodID ctor = sc ? (*env)->GetMethodID(env, sc, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V") : NULL;
    jobject out = ctor ? (*env)->NewObject(env, sc, ctor, (*env)->NewStringUTF(env, p), (*env)->NewStringUTF(env, sig)) : NULL;
    free(p);
    return out;
}

/* ---- AnalyzerResult ---- */

JNIEXPORT jobject JNICALL Java_com_microblink_capture_result_AnalyzerResult_nativeGetSideImage(JNIEnv *env, jobject self, jlong h, jint side)
{
    const Result *r = (const Result *)(intptr_t)h;
    if (!r || side < 0 || side > 1 || !r->px[side]) return NULL;
    int n = r->w[side] * r->h[side];
    jintArray a = (*env)->NewIntArray(env, n);
    jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass cc = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    if (!a || !bc || !cc) return NULL;
    (*env)->SetIntArrayRegion(env, a, 0, n, (const jint *)r->px[side]);
    jfieldID f = (*env)->GetStaticFieldID(env, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    jmethodID m = (*env)->GetStaticMethodID(env, bc, "createBitmap", "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    if (!f || !m) return NULL;
    return (*env)->CallStaticObjectMethod(env, bc, m, a, r->w[side], r->h[side], (*env)->GetStaticObjectField(env, cc, f));
}

JNIEXPORT void JNICALL Java_com_microblink_capture_result_AnalyzerResult_nativeDestroy(JNIEnv *env, jobject self, jlong h)
{
    Result *r = (Result *)(intptr_t)h;
    if (!r) return;
    clear_result(r);
    free(r);
}
