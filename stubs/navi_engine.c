/*
 * STAND-IN for the navigation engine (libNaviApk). It is not the engine: it implements each
 * native method the app declares so that the app can run. Calls that hand something to the
 * engine print one line on stdout; the getters answer from a key=value file named by the
 * environment variable NAVI_STATE, read at each call (no file or no key: "nothing").
 * verifyHUD stands in for a licence server and always refuses (VERIFY_ERROR_ESN).
 * When NAVI_LOG names a file, each printed line is appended to it as well, for tests to read.
 *
 * State file keys:
 *   speed=<speed>,<limit>                 lanes=<freeLeft>,<freeRight>,<active>
 *   distance=<value>,<HudDistanceUnit>    heading=<degrees>
 *   eta=<hours>,<minutes>,<warnTraffic>,<interval>,<showDestinationFlag>   (flags 0 or 1)
 *   schematic_roadside=<HudRoadside>      schematic_arrow=<HudSchematicArrow>
 *   schematic_exit=<HudRoundaboutExit>    schematic_rotation=<HudRoundaboutRotation>
 *   schematic_exits=<HudRoundaboutExit>,...   (available exits)
 *   brightness=<n>   navigating=1   calculation=1   requiring_gps=1   keyboard_on_top=1
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define LIB "com/garmin/android/hud/library/IHUDLibController$"
#define HUD "com/garmin/autooem/hud_support/"

static int state_get(const char *key, char *out, size_t len)
{
    const char *path = getenv("NAVI_STATE");
    char line[1024];
    int found = 0;
    FILE *f;
    if (path == NULL || (f = fopen(path, "r")) == NULL)
        return 0;
    while (fgets(line, sizeof line, f) != NULL) {
        char *eq = strchr(line, '=');
        if (eq == NULL || line[0] == '#')
            continue;
        *eq = '\0';
        if (strcmp(line, key) == 0) {
            char *v = eq + 1;
            v[strcspn(v, "\r\n")] = '\0';
            snprintf(out, len, "%s", v);
            found = 1;
        }
    }
    fclose(f);
    return found;
}

static int state_flag(const char *key)
{
    char v[64];
    return state_get(key, v, sizeof v) && atoi(v) != 0;
}

static void out(const char *fmt, ...)
{
    const char *path = getenv("NAVI_LOG");
    va_list args;
    FILE *f;
    va_start(args, fmt);
    vprintf(fmt, args);
    va_end(args);
    fflush(stdout);
    if (path != NULL && (f = fopen(path, "a")) != NULL) {
        va_start(args, fmt);
        vfprintf(f, fmt, args);
        va_end(args);
        fclose(f);
    }
}

static void say(JNIEnv *env, const char *name, jstring text, const char *rest)
{
    const char *s = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    out("[engine] %s(\"%s\"%s)\n", name, s ? s : "null", rest ? rest : "");
    if (s)
        (*env)->ReleaseStringUTFChars(env, text, s);
}

static jobject enum_value(JNIEnv *env, const char *enumName, const char *value)
{
    char cls[160], sig[200];
    jclass c;
    jfieldID f;
    if (value == NULL || value[0] == '\0' || strcmp(value, "-") == 0)
        return NULL;
    snprintf(cls, sizeof cls, LIB "%s", enumName);
    snprintf(sig, sizeof sig, "L%s;", cls);
    c = (*env)->FindClass(env, cls);
    if (c == NULL)
        return NULL;
    f = (*env)->GetStaticFieldID(env, c, value, sig);
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->GetStaticObjectField(env, c, f);
}

static jobject state_enum(JNIEnv *env, const char *key, const char *enumName, int *any)
{
    char v[128];
    if (!state_get(key, v, sizeof v))
        return NULL;
    *any = 1;
    return enum_value(env, enumName, v);
}

static jobject make(JNIEnv *env, const char *cls, const char *sig, ...)
{
    jclass c = (*env)->FindClass(env, cls);
    jmethodID ctor;
    jobject o;
    va_list args;
    if (c == NULL)
        return NULL;
    ctor = (*env)->GetMethodID(env, c, "<init>", sig);
    if (ctor == NULL)
        return NULL;
    va_start(args, sig);
    o = (*env)->NewObjectV(env, c, ctor, args);
    va_end(args);
    return o;
}

/* OSNative */
JNIEXPORT void JNICALL Java_com_garmin_autooem_OSNative_sendInputToNative(JNIEnv *env, jclass c, jstring text, jint cmd, jint actionId)
{
    char rest[64];
    snprintf(rest, sizeof rest, ", cmd=%d, actionId=%d", cmd, actionId);
    say(env, "sendInputToNative", text, rest);
}

JNIEXPORT jboolean JNICALL Java_com_garmin_autooem_OSNative_isKeyboardPageOnTop(JNIEnv *env, jclass c)
{
    return state_flag("keyboard_on_top");
}

/* GpsNmeaReceiver */
JNIEXPORT void JNICALL Java_com_garmin_autooem_GpsNmeaReceiver_onNmeaUpdate(JNIEnv *env, jclass c, jstring sentence)
{
    const char *s = sentence ? (*env)->GetStringUTFChars(env, sentence, NULL) : NULL;
    size_t n = s ? strlen(s) : 0;
    out("[engine] onNmeaUpdate(\"%.*s%s\")\n", (int)(n && s[n - 1] == '\n' ? n - 1 : n), s ? s : "null",
           n && s[n - 1] == '\n' ? "\\n" : "");
    if (s)
        (*env)->ReleaseStringUTFChars(env, sentence, s);
}

/* NaviService */
JNIEXPORT jint JNICALL Java_com_garmin_autooem_service_NaviService_android_1service_1main(JNIEnv *env, jclass c)
{
    out("[engine] android_service_main()\n");
    return 0;
}

/* update.Navi */
JNIEXPORT void JNICALL Java_com_garmin_autooem_update_Navi_downloadMessage(JNIEnv *env, jclass c, jobject msg)
{
    jclass mc;
    if (msg == NULL) {
        out("[engine] downloadMessage(null)\n");
        return;
    }
    mc = (*env)->GetObjectClass(env, msg);
    out("[engine] downloadMessage(index=%d, status=%d, size=%lld, diskType=%d)\n",
           (*env)->GetIntField(env, msg, (*env)->GetFieldID(env, mc, "mIndex", "I")),
           (*env)->GetIntField(env, msg, (*env)->GetFieldID(env, mc, "mStatus", "I")),
           (long long)(*env)->GetLongField(env, msg, (*env)->GetFieldID(env, mc, "mSize", "J")),
           (*env)->GetIntField(env, msg, (*env)->GetFieldID(env, mc, "mDiskType", "I")));
}

/* util.FileLogger */
JNIEXPORT void JNICALL Java_com_garmin_autooem_util_FileLogger_setLogFilePath(JNIEnv *env, jclass c, jstring path)
{
    say(env, "setLogFilePath", path, NULL);
}

/* hud_support.HUDCommandNativeHelper */
#define H(name) Java_com_garmin_autooem_hud_1support_HUDCommandNativeHelper_##name

JNIEXPORT void JNICALL H(setConnected)(JNIEnv *env, jclass c, jboolean connected)
{
    out("[engine] setConnected(%s)\n", connected ? "true" : "false");
}

JNIEXPORT jint JNICALL H(getBrightness)(JNIEnv *env, jclass c)
{
    char v[32];
    return state_get("brightness", v, sizeof v) ? atoi(v) : -1;
}

JNIEXPORT void JNICALL H(setVersion)(JNIEnv *env, jclass c, jstring version)
{
    say(env, "setVersion", version, NULL);
}

JNIEXPORT void JNICALL H(downloadProgress)(JNIEnv *env, jclass c, jint progress)
{
    out("[engine] downloadProgress(%d)\n", progress);
}

JNIEXPORT void JNICALL H(installProgress)(JNIEnv *env, jclass c, jint progress)
{
    out("[engine] installProgress(%d)\n", progress);
}

/* A licence check: the stand-in refuses every HUD. */
JNIEXPORT jint JNICALL H(verifyHUD)(JNIEnv *env, jclass c, jstring address, jlong esn)
{
    const char *s = address ? (*env)->GetStringUTFChars(env, address, NULL) : NULL;
    out("[engine] verifyHUD(\"%s\", %lld) -> VERIFY_ERROR_ESN\n", s ? s : "null", (long long)esn);
    if (s)
        (*env)->ReleaseStringUTFChars(env, address, s);
    return 0; /* VERIFY_ERROR_ESN */
}

JNIEXPORT jboolean JNICALL H(isOperable)(JNIEnv *env, jclass c)
{
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL H(getHeadingInfo)(JNIEnv *env, jclass c)
{
    char v[64];
    if (!state_get("heading", v, sizeof v))
        return NULL;
    return make(env, HUD "HeadingInfo", "(F)V", (jdouble)atof(v));
}

JNIEXPORT jobject JNICALL H(getSpeedInfo)(JNIEnv *env, jclass c)
{
    char v[64];
    int speed = 0, limit = 0;
    if (!state_get("speed", v, sizeof v) || sscanf(v, "%d,%d", &speed, &limit) < 1)
        return NULL;
    return make(env, HUD "SpeedInfo", "(SS)V", (jint)speed, (jint)limit);
}

JNIEXPORT jobject JNICALL H(getLaneInfo)(JNIEnv *env, jclass c)
{
    char v[64];
    int left, right, active;
    if (!state_get("lanes", v, sizeof v) || sscanf(v, "%d,%d,%d", &left, &right, &active) != 3)
        return NULL;
    return make(env, HUD "LaneAssistant", "(III)V", left, right, active);
}

JNIEXPORT jobject JNICALL H(getManeuverDistanceInfo)(JNIEnv *env, jclass c)
{
    char v[160], unit[128];
    double distance;
    if (!state_get("distance", v, sizeof v) || sscanf(v, "%lf,%127s", &distance, unit) != 2)
        return NULL;
    return make(env, HUD "ManeuverDistanceInfo", "(FL" LIB "HudDistanceUnit;)V",
                distance, enum_value(env, "HudDistanceUnit", unit));
}

JNIEXPORT jobject JNICALL H(getSchematicInfo)(JNIEnv *env, jclass c)
{
    char v[512];
    int any = 0;
    jobject roadside = state_enum(env, "schematic_roadside", "HudRoadside", &any);
    jobject arrow = state_enum(env, "schematic_arrow", "HudSchematicArrow", &any);
    jobject exit = state_enum(env, "schematic_exit", "HudRoundaboutExit", &any);
    jobject rotation = state_enum(env, "schematic_rotation", "HudRoundaboutRotation", &any);
    jobject exits = make(env, "java/util/LinkedList", "()V");
    if (state_get("schematic_exits", v, sizeof v)) {
        jmethodID add = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/LinkedList"), "add", "(Ljava/lang/Object;)Z");
        char *tok;
        any = 1;
        for (tok = strtok(v, ", "); tok != NULL; tok = strtok(NULL, ", ")) {
            jobject e = enum_value(env, "HudRoundaboutExit", tok);
            if (e != NULL)
                (*env)->CallBooleanMethod(env, exits, add, e);
        }
    }
    if (!any)
        return NULL;
    return make(env, HUD "SchematicInfo",
                "(L" LIB "HudRoadside;L" LIB "HudSchematicArrow;Ljava/util/LinkedList;L" LIB "HudRoundaboutExit;L" LIB "HudRoundaboutRotation;)V",
                roadside, arrow, exits, exit, rotation);
}

JNIEXPORT jobject JNICALL H(getTrafficETA)(JNIEnv *env, jclass c)
{
    char v[64];
    int h, m, warn = 0, interval = 0, flag = 0;
    if (!state_get("eta", v, sizeof v) || sscanf(v, "%d,%d,%d,%d,%d", &h, &m, &warn, &interval, &flag) < 2)
        return NULL;
    return make(env, HUD "TrafficETA", "(IIZZZ)V", h, m, (jint)(warn != 0), (jint)(interval != 0), (jint)(flag != 0));
}

JNIEXPORT jboolean JNICALL H(isNavigating)(JNIEnv *env, jclass c)
{
    return state_flag("navigating");
}

JNIEXPORT jboolean JNICALL H(isCalculation)(JNIEnv *env, jclass c)
{
    return state_flag("calculation");
}

JNIEXPORT jboolean JNICALL H(isRequiringGPS)(JNIEnv *env, jclass c)
{
    return state_flag("requiring_gps");
}
