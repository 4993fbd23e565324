#include <jni.h>

/* The api key is given to the build (-Dapi.key=...). */
#ifndef API_KEY
#define API_KEY "YOUR_API_KEY"
#endif

JNIEXPORT jstring JNICALL
Java_com_mt_starpoll_utils_NativeWrapper_getApiKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, API_KEY);
}
