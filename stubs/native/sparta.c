/*
 * Stand-in for the native library Sparta of com.pingan.spartasdk.SpartaNativeHandler, whose
 * binary is not to be had: getFileNums counts the files in a folder (and below it when asked),
 * start returns the JSON text of the device fields it is handed.
 */
#include <jni.h>
#include <dirent.h>
#include <string.h>
#include <stdio.h>
#include <sys/stat.h>

static int count_files(const char *path, int recursive)
{
    DIR *dir = opendir(path);
    struct dirent *entry;
    char child[4096];
    struct stat st;
    int count = 0;

    if (dir == NULL) {
        return 0;
    }
    while ((entry = readdir(dir)) != NULL) {
        if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) {
            continue;
        }
        snprintf(child, sizeof(child), "%s/%s", path, entry->d_name);
        if (lstat(child, &st) != 0) {
            continue;
        }
        if (S_ISREG(st.st_mode)) {
            count++;
        } else if (recursive && S_ISDIR(st.st_mode)) {
            count += count_files(child, recursive);
        }
    }
    closedir(dir);
    return count;
}

JNIEXPORT jint JNICALL Java_com_pingan_spartasdk_SpartaNativeHandler_getFileNums(
        JNIEnv *env, jclass cls, jstring filename, jboolean recursion)
{
    const char *path;
    jint count;

    if (filename == NULL) {
        return 0;
    }
    path = (*env)->GetStringUTFChars(env, filename, NULL);
    count = count_files(path, recursion == JNI_TRUE);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    return count;
}

JNIEXPORT jstring JNICALL Java_com_pingan_spartasdk_SpartaNativeHandler_start(
        JNIEnv *env, jclass cls, jobject context, jobject finfo)
{
    jclass json_class;
    jmethodID to_string;

    if (finfo == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    json_class = (*env)->GetObjectClass(env, finfo);
    to_string = (*env)->GetMethodID(env, json_class, "toString", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, finfo, to_string);
}
