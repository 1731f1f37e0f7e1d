/*
 * Stand-in for the native game engine (libqqgame). The engine itself is not rebuilt: each native
 * method that the Java side declares writes one line through android.util.Log under the tag
 * "QQGameEngine" (its name and arguments) and gives the plain answer the Java side needs.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define TAG "QQGameEngine"

static void engine_log(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "%s: %s\n", TAG, line);
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

/* A Java string as "text", or null. */
static const char *str(JNIEnv *env, jstring s, char *out, size_t size) {
    if (s == NULL) return "null";
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "\"%s\"", utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return out;
}

/* A byte array as its text, "text", or null. */
static const char *bytes(JNIEnv *env, jbyteArray a, char *out, size_t size) {
    if (a == NULL) return "null";
    jsize n = (*env)->GetArrayLength(env, a);
    if ((size_t) n > size - 3) n = (jsize) (size - 3);
    out[0] = '"';
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out + 1);
    out[n + 1] = '"';
    out[n + 2] = '\0';
    return out;
}

#define GL(name) JNICALL Java_com_tencent_gles_GLThread_##name
#define LOG0(name) engine_log(env, #name "()")

JNIEXPORT jboolean GL(ufoAndroidSetAasset)(JNIEnv *env, jclass c, jobject assets) {
    engine_log(env, "ufoAndroidSetAasset(%s)", assets == NULL ? "null" : "AssetManager");
    return JNI_TRUE;
}
JNIEXPORT void GL(ufoContextCreated)(JNIEnv *env, jclass c) { LOG0(ufoContextCreated); }
JNIEXPORT void GL(ufoContextDestroy)(JNIEnv *env, jclass c) { LOG0(ufoContextDestroy); }
JNIEXPORT jstring GL(ufoFileRootExt)(JNIEnv *env, jclass c) {
    /* Relative to the card, with a separator on both sides: the config file is joined straight on. */
    const char *root = "/herogame/";
    engine_log(env, "ufoFileRootExt() = \"%s\"", root);
    return (*env)->NewStringUTF(env, root);
}
JNIEXPORT void GL(ufoFinish)(JNIEnv *env, jclass c) { LOG0(ufoFinish); }
JNIEXPORT jint GL(ufoGameVersion)(JNIEnv *env, jclass c) {
    engine_log(env, "ufoGameVersion() = 40013");
    return 40013;
}
JNIEXPORT void GL(ufoGeneralPlatformRequestComplete)(JNIEnv *env, jclass c, jint type, jbyteArray data) {
    char b[512];
    engine_log(env, "ufoGeneralPlatformRequestComplete(%d, %s)", type, bytes(env, data, b, sizeof b));
}
JNIEXPORT void GL(ufoGetFocus)(JNIEnv *env, jclass c) { LOG0(ufoGetFocus); }
JNIEXPORT void GL(ufoHandleLaunchOptions)(JNIEnv *env, jclass c) { LOG0(ufoHandleLaunchOptions); }
static int rendered = 0; /* whether ufoRender has logged since ufoInit */

JNIEXPORT void GL(ufoInit)(JNIEnv *env, jclass c, jobject jniInterface) {
    rendered = 0;
    engine_log(env, "ufoInit(%s)", jniInterface == NULL ? "null" : "JNIInterface");
}
JNIEXPORT void GL(ufoInterfaceExCallback)(JNIEnv *env, jclass c, jint type, jbyteArray data) {
    char b[512];
    engine_log(env, "ufoInterfaceExCallback(%d, %s)", type, bytes(env, data, b, sizeof b));
}
JNIEXPORT void GL(ufoLostFocus)(JNIEnv *env, jclass c) { LOG0(ufoLostFocus); }
JNIEXPORT void GL(ufoOnAccelerometer)(JNIEnv *env, jclass c, jdouble x, jdouble y, jdouble z, jdouble extra) {
    engine_log(env, "ufoOnAccelerometer(%g, %g, %g, %g)", x, y, z, extra);
}
JNIEXPORT void GL(ufoOnButtonAction)(JNIEnv *env, jclass c, jstring button, jint action) {
    char s[512];
    engine_log(env, "ufoOnButtonAction(%s, %d)", str(env, button, s, sizeof s), action);
}
JNIEXPORT void GL(ufoOnCaptureRsp)(JNIEnv *env, jclass c, jint result, jbyteArray data) {
    char b[512];
    engine_log(env, "ufoOnCaptureRsp(%d, %s)", result, bytes(env, data, b, sizeof b));
}
JNIEXPORT void GL(ufoOnKeysDown)(JNIEnv *env, jclass c, jint key) { engine_log(env, "ufoOnKeysDown(%d)", key); }
JNIEXPORT void GL(ufoOnKeysUp)(JNIEnv *env, jclass c, jint key) { engine_log(env, "ufoOnKeysUp(%d)", key); }
JNIEXPORT void GL(ufoOnMessageSent)(JNIEnv *env, jclass c, jboolean success) {
    engine_log(env, "ufoOnMessageSent(%s)", success ? "true" : "false");
}
JNIEXPORT void GL(ufoOnSizeChanged)(JNIEnv *env, jclass c, jint w, jint h) { engine_log(env, "ufoOnSizeChanged(%d, %d)", w, h); }
JNIEXPORT void GL(ufoOnTextChanged)(JNIEnv *env, jclass c, jstring viewFlag, jstring oldText, jstring newText) {
    char s1[256], s2[256], s3[256];
    engine_log(env, "ufoOnTextChanged(%s, %s, %s)", str(env, viewFlag, s1, sizeof s1), str(env, oldText, s2, sizeof s2), str(env, newText, s3, sizeof s3));
}
JNIEXPORT void GL(ufoOnTouchDown)(JNIEnv *env, jclass c, jint id, jint x, jint y) { engine_log(env, "ufoOnTouchDown(%d, %d, %d)", id, x, y); }
JNIEXPORT void GL(ufoOnTouchMove)(JNIEnv *env, jclass c, jint id, jint x, jint y) { engine_log(env, "ufoOnTouchMove(%d, %d, %d)", id, x, y); }
JNIEXPORT void GL(ufoOnTouchUp)(JNIEnv *env, jclass c, jint id, jint x, jint y) { engine_log(env, "ufoOnTouchUp(%d, %d, %d)", id, x, y); }
JNIEXPORT void GL(ufoOnWXShareRsp)(JNIEnv *env, jclass c, jint result, jstring message) {
    char s[512];
    engine_log(env, "ufoOnWXShareRsp(%d, %s)", result, str(env, message, s, sizeof s));
}
JNIEXPORT void GL(ufoPause)(JNIEnv *env, jclass c) { LOG0(ufoPause); }
JNIEXPORT jint GL(ufoRender)(JNIEnv *env, jclass c) {
    if (!rendered) {
        rendered = 1;
        LOG0(ufoRender);
    }
    struct timespec frame = {0, 16 * 1000 * 1000};
    nanosleep(&frame, NULL);
    return 1;
}
JNIEXPORT void GL(ufoResume)(JNIEnv *env, jclass c) { LOG0(ufoResume); }
JNIEXPORT void GL(ufoVideoCallback)(JNIEnv *env, jclass c, jint id, jint event) { engine_log(env, "ufoVideoCallback(%d, %d)", id, event); }

#define AUDIO(name) JNICALL Java_com_tencent_jni_Audio_##name

JNIEXPORT jint AUDIO(audioOutputNotifyCallback)(JNIEnv *env, jobject self, jint obj, jint callback, jint size, jbyteArray buffer) {
    engine_log(env, "audioOutputNotifyCallback(%d, %d, %d)", obj, callback, size);
    jsize n = buffer == NULL ? 0 : (*env)->GetArrayLength(env, buffer);
    if (size < n) n = size;
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    for (jsize i = 0; i < n; i++) data[i] = (jbyte) i; /* a ramp */
    (*env)->ReleaseByteArrayElements(env, buffer, data, 0);
    return size;
}
JNIEXPORT jint AUDIO(audioInputNotifyCallback)(JNIEnv *env, jobject self, jint obj, jint callback, jint size, jbyteArray buffer) {
    engine_log(env, "audioInputNotifyCallback(%d, %d, %d)", obj, callback, size);
    return size;
}
JNIEXPORT jint AUDIO(ufoChirpSend)(JNIEnv *env, jobject self, jbyteArray buf) {
    char b[512];
    engine_log(env, "ufoChirpSend(%s)", bytes(env, buf, b, sizeof b));
    return 0;
}
JNIEXPORT jint AUDIO(ufoChirpRecv)(JNIEnv *env, jobject self) { LOG0(ufoChirpRecv); return 0; }

JNIEXPORT void JNICALL Java_com_tencent_pay_AppPay_payGameNeedLogin(JNIEnv *env, jobject self) { LOG0(payGameNeedLogin); }
JNIEXPORT void JNICALL Java_com_tencent_pay_AppPay_payGameServiceCallBack(JNIEnv *env, jobject self, jint code, jstring msg, jint count) {
    char s[512];
    engine_log(env, "payGameServiceCallBack(%d, %s, %d)", code, str(env, msg, s, sizeof s), count);
}
