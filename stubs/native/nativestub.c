/*
 * Stand-in for the app's native library, whose name and contents are hidden. OpenVPNClient, PrideVexService
 * and PrefUtil load it; it exports the native functions that the code calls. None returns a hidden value:
 * the key is an empty string, and the two server addresses are read from the system properties
 * vpn.server.url and vpn.k1.url (a setting pointing at this machine), empty when unset.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_toofanXv2ray_activities_OpenVPNClient_aUrl(
        JNIEnv *env, jclass cls, jobject context) {
    return property(env, "vpn.server.url");
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_toofanXv2ray_activities_OpenVPNClient_aKiUrl(
        JNIEnv *env, jclass cls) {
    return property(env, "vpn.k1.url");
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_toofanXv2ray_service_PrideVexService_rdt(
        JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
