/*
 * Stand-in for the native game, libgame: each of JniHelper's native methods prints one line
 * naming the call and its arguments through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *call, jstring arg)
{
	char line[1024];
	const char *s = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
	snprintf(line, sizeof line, "game: %s%s%s", call, s ? " " : "", s ? s : "");
	if (s)
		(*env)->ReleaseStringUTFChars(env, arg, s);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_gameOver(JNIEnv *env, jclass c, jint game, jint level)
{
	char call[64];
	snprintf(call, sizeof call, "gameOver %d %d", game, level);
	say(env, call, NULL);
}

JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_exitApp(JNIEnv *env, jclass c) { say(env, "exitApp", NULL); }
JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_cancelExit(JNIEnv *env, jclass c) { say(env, "cancelExit", NULL); }
JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_activeGameOk(JNIEnv *env, jclass c) { say(env, "activeGameOk", NULL); }
JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_activeGameFailed(JNIEnv *env, jclass c) { say(env, "activeGameFailed", NULL); }
JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_sendSmsOk(JNIEnv *env, jclass c, jstring num) { say(env, "sendSmsOk", num); }
JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_sendSmsFailed(JNIEnv *env, jclass c, jstring num) { say(env, "sendSmsFailed", num); }
JNIEXPORT void JNICALL Java_com_sytadex_lightning_JniHelper_setPackageName(JNIEnv *env, jclass c, jstring msg) { say(env, "setPackageName", msg); }
