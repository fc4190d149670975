/* Stand-in for the native game libdwarf_app (a game engine: not rebuilt). It defines the native
 * methods of com.garlera.lib.MyNativeActivity; each logs one line through android.util.Log, tag
 * "dwarf_app": the method and its arguments, e.g. "broadcastReward 0 rv1". Objects are written as
 * String.valueOf gives them. Nothing goes to stdout. */
#include <jni.h>
#include <stdio.h>

#define FN(name) JNIEXPORT void JNICALL Java_com_garlera_lib_MyNativeActivity_##name

static void say(JNIEnv *env, const char *line) {
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "dwarf_app"),
                              (*env)->NewStringUTF(env, line));
}

static const char *text(JNIEnv *env, jobject obj, char *buf, size_t size) {
  jclass str = (*env)->FindClass(env, "java/lang/String");
  jmethodID valueOf = (*env)->GetStaticMethodID(env, str, "valueOf",
                                                "(Ljava/lang/Object;)Ljava/lang/String;");
  jstring s = (jstring)(*env)->CallStaticObjectMethod(env, str, valueOf, obj);
  const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
  snprintf(buf, size, "%s", chars);
  (*env)->ReleaseStringUTFChars(env, s, chars);
  return buf;
}

FN(onFilesLoaded)(JNIEnv *env, jobject self, jboolean ok) {
  say(env, ok ? "onFilesLoaded true" : "onFilesLoaded false");
}

FN(onMoreFromTivolaLoaded)(JNIEnv *env, jobject self, jboolean ok) {
  say(env, ok ? "onMoreFromTivolaLoaded true" : "onMoreFromTivolaLoaded false");
}

FN(onReturnedToApp)(JNIEnv *env, jobject self) {
  say(env, "onReturnedToApp");
}

FN(broadcastReward)(JNIEnv *env, jobject self, jint r, jstring placement) {
  char line[1100], buf[1024];
  snprintf(line, sizeof line, "broadcastReward %d %s", r, text(env, placement, buf, sizeof buf));
  say(env, line);
}

FN(broadcastInterstitial)(JNIEnv *env, jobject self) {
  say(env, "broadcastInterstitial");
}

FN(broadcastPurchase)(JNIEnv *env, jobject self, jint r) {
  char line[64];
  snprintf(line, sizeof line, "broadcastPurchase %d", r);
  say(env, line);
}

FN(broadcastPrices)(JNIEnv *env, jobject self, jobject skuIds, jobject prices) {
  char line[4200], a[2048], b[2048];
  snprintf(line, sizeof line, "broadcastPrices %s %s", text(env, skuIds, a, sizeof a),
           text(env, prices, b, sizeof b));
  say(env, line);
}

FN(broadcastShareImage)(JNIEnv *env, jobject self, jint r) {
  char line[64];
  snprintf(line, sizeof line, "broadcastShareImage %d", r);
  say(env, line);
}
