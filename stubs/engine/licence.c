/*
 * Plain stand-in for the closed native engine, written for tests and tries only.
 * This file: licence state (CaptureSDK, LicenceManager, RightsManager), device info, and the
 * test hook of com.microblink.capture.stub.EngineStub.
 *
 * No licence is ever valid here: every licence setter returns a refusal message. Only the test
 * hook (EngineStub.nativeUnlock, called by tests alone) puts the engine in the licensed state.
 * The licence server stand-in always refuses, and so does nativeSubmitServerPermission.
 */
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include "engine.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int licensed, online, protection;
static int rights;              /* bit r set: right with intValue r is granted (r in 0..31) */
static char app_id[256];        /* package name of the context given at SDK start */
static char device_info[400];   /* what nativeInitDeviceInfo last received, "" if never */

/* Copies a Java string into dst as printable ASCII (others become '?'), at most n-1 chars. */
static void ascii(JNIEnv *env, jstring s, char *dst, size_t n)
{
    dst[0] = 0;
    if (!s) return;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    if (!u) return;
    size_t i = 0;
    for (; u[i] && i + 1 < n; i++) dst[i] = (u[i] >= 32 && u[i] < 127) ? u[i] : '?';
    dst[i] = 0;
    (*env)->ReleaseStringUTFChars(env, s, u);
}

static jstring msg(JNIEnv *env, const char *text) { return (*env)->NewStringUTF(env, text); }

static int get(const int *v)
{
    pthread_mutex_lock(&lock);
    int r = *v;
    pthread_mutex_unlock(&lock);
    return r;
}

/* The refusal every setter returns; text (the file path or the buffer's start) is quoted. */
static jstring refuse(JNIEnv *env, const char *what, int empty, const char *text, jstring licensee)
{
    char buf[640], who[96];
    ascii(env, licensee, who, sizeof who);
    if (empty)
        snprintf(buf, sizeof buf, "No licence %s was given: it is empty.", what);
    else
        snprintf(buf, sizeof buf, "The licence %s%s%s%s%s%s%s is not valid: this engine accepts no licence %s.",
                 what, text ? " \"" : "", text ? text : "", text ? "\"" : "",
                 who[0] ? " for licensee \"" : "", who, who[0] ? "\"" : "", what);
    return msg(env, buf);
}

static jstring key_refusal(JNIEnv *env, jstring key, jstring licensee)
{
    return refuse(env, "key", !key || !(*env)->GetStringLength(env, key), NULL, licensee);
}

static jstring file_refusal(JNIEnv *env, jstring path, jstring licensee)
{
    char p[256];
    ascii(env, path, p, sizeof p);
    return refuse(env, "file", !p[0], p, licensee);
}

/* The buffer's text comes from StringUtils.convertByteArrayToString, as the engine uses it. */
static jstring buffer_refusal(JNIEnv *env, jbyteArray buffer, jstring licensee)
{
    char head[48] = "";
    jsize n = buffer ? (*env)->GetArrayLength(env, buffer) : 0;
    jclass su = n ? (*env)->FindClass(env, PKG "util/StringUtils") : NULL;
    jmethodID m = su ? (*env)->GetStaticMethodID(env, su, "convertByteArrayToString", "([B)Ljava/lang/String;") : NULL;
    if (m) {
        jstring text = (jstring)(*env)->CallStaticObjectMethod(env, su, m, buffer);
        if (!(*env)->ExceptionCheck(env)) ascii(env, text, head, 40);
    }
    (*env)->ExceptionClear(env);
    if (n > 39) strcat(head, "...");
    return refuse(env, "buffer", !n, head, licensee);
}

int stub_licensed(void) { return get(&licensed); }

/* ---- CaptureSDK ---- */

JNIEXPORT void JNICALL Java_com_microblink_capture_CaptureSDK_applicationContextNativeInitialize(JNIEnv *env, jobject self, jobject context)
{
    char id[256] = "";
    if (context) {
        jclass c = (*env)->GetObjectClass(env, context);
        jmethodID m = (*env)->GetMethodID(env, c, "getPackageName", "()Ljava/lang/String;");
        jstring s = m ? (jstring)(*env)->CallObjectMethod(env, context, m) : NULL;
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        else ascii(env, s, id, sizeof id);
    }
    pthread_mutex_lock(&lock);
    memcpy(app_id, id, sizeof app_id);
    pthread_mutex_unlock(&lock);
}

/* ---- LicenceManager (every setter refuses) ---- */

#define LM(name) Java_com_microblink_capture_licence_LicenceManager_##name

JNIEXPORT jstring JNICALL LM(nativeSetBase64LicenseKey)(JNIEnv *env, jobject self, jstring key)
{ return key_refusal(env, key, NULL); }

JNIEXPORT jstring JNICALL LM(nativeSetBase64LibraryLicenseKey)(JNIEnv *env, jobject self, jstring key, jstring licensee)
{ return key_refusal(env, key, licensee); }

JNIEXPORT jstring JNICALL LM(nativeSetLicenseFile)(JNIEnv *env, jobject self, jstring path, jobject assets)
{ return file_refusal(env, path, NULL); }

JNIEXPORT jstring JNICALL LM(nativeSetLibraryLicenseFile)(JNIEnv *env, jobject self, jstring path, jstring licensee, jobject assets)
{ return file_refusal(env, path, licensee); }

JNIEXPORT jstring JNICALL LM(nativeSetLicenseBuffer)(JNIEnv *env, jobject self, jbyteArray buffer)
{ return buffer_refusal(env, buffer, NULL); }

JNIEXPORT jstring JNICALL LM(nativeSetLibraryLicenseBuffer)(JNIEnv *env, jobject self, jbyteArray buffer, jstring licensee)
{ return buffer_refusal(env, buffer, licensee); }

/* Status -1 would mean "permission granted"; the stand-in refuses every response with 1. */
JNIEXPORT jint JNICALL LM(nativeSubmitServerPermission)(JNIEnv *env, jobject self, jstring response)
{ return 1; }

JNIEXPORT jlong JNICALL LM(nativeGetLease)(JNIEnv *env, jobject self) { return 0; }

/* 0: no licence token, 1: offline licence, 2: online licence. */
JNIEXPORT jint JNICALL LM(nativeGetLicenceTokenState)(JNIEnv *env, jobject self)
{ return get(&licensed) + get(&online); }

/* online, protection and rights are set only while licensed (the hook's lock clears them). */
JNIEXPORT jboolean JNICALL LM(nativeIsLicenceOnline)(JNIEnv *env, jobject self)
{ return get(&online) != 0; }

/* ---- RightsManager ---- */

#define RM(name) Java_com_microblink_capture_licence_RightsManager_##name

JNIEXPORT jboolean JNICALL RM(nativeIsRightEnabled)(JNIEnv *env, jobject self, jint right)
{ return right >= 0 && right < 32 && ((unsigned)get(&rights) >> right & 1); }

JNIEXPORT jboolean JNICALL RM(nativeIsProtectionEnabled)(JNIEnv *env, jobject self)
{ return get(&protection) != 0; }

JNIEXPORT jstring JNICALL RM(nativeGetLicenseID)(JNIEnv *env, jobject self)
{ return msg(env, stub_licensed() ? "stub-licence" : ""); }

JNIEXPORT jstring JNICALL RM(nativeGetBuildVersion)(JNIEnv *env, jobject self)
{ return msg(env, "stand-in engine 1.0"); }

JNIEXPORT jstring JNICALL RM(nativeGetApplicationID)(JNIEnv *env, jobject self)
{
    char id[256];
    pthread_mutex_lock(&lock);
    memcpy(id, app_id, sizeof id);
    pthread_mutex_unlock(&lock);
    return msg(env, id);
}

/* ---- DeviceInfo: kept as "androidVersion|manufacturer|model|device|cores|freq" ---- */

JNIEXPORT void JNICALL Java_com_microblink_capture_hardware_DeviceInfo_nativeInitDeviceInfo(JNIEnv *env, jobject self,
        jstring version, jstring manufacturer, jstring model, jstring device, jint cores, jint freq)
{
    char v[64], ma[96], mo[96], d[96];
    ascii(env, version, v, sizeof v);
    ascii(env, manufacturer, ma, sizeof ma);
    ascii(env, model, mo, sizeof mo);
    ascii(env, device, d, sizeof d);
    pthread_mutex_lock(&lock);
    snprintf(device_info, sizeof device_info, "%s|%s|%s|%s|%d|%d", v, ma, mo, d, (int)cores, (int)freq);
    pthread_mutex_unlock(&lock);
}

/* ---- Test hook: com.microblink.capture.stub.EngineStub (only tests call it) ---- */

#define HOOK(name) Java_com_microblink_capture_stub_EngineStub_##name

JNIEXPORT void JNICALL HOOK(nativeUnlock)(JNIEnv *env, jobject self, jboolean on, jboolean prot, jintArray granted)
{
    unsigned mask = 0;
    jsize n = granted ? (*env)->GetArrayLength(env, granted) : 0;
    for (jsize i = 0; i < n; i++) {
        jint r;
        (*env)->GetIntArrayRegion(env, granted, i, 1, &r);
        if (r >= 0 && r < 32) mask |= 1u << r;
    }
    pthread_mutex_lock(&lock);
    licensed = 1;
    online = on;
    protection = prot;
    rights = (int)mask;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL HOOK(nativeLock)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    licensed = online = protection = 0;
    rights = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL HOOK(nativeDeviceInfo)(JNIEnv *env, jobject self)
{
    jstring s = NULL;
    pthread_mutex_lock(&lock);
    if (device_info[0]) s = msg(env, device_info);
    pthread_mutex_unlock(&lock);
    return s;
}
