/* Stand-in for the maker's native libm9secure behind com.uc.M9Secure: its cipher can't be had,
 * so m9Encode hands back a copy of its input unchanged. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_uc_M9Secure_m9Encode(JNIEnv *env, jclass cls, jbyteArray in)
{
    if (in == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    return out;
}
