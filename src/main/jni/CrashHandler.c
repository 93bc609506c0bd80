/*
 * CrashHandler 的 native 部分 (libCrashHandler.so)：jniInit 保存 JavaVM，为 SIGSEGV、SIGABRT、SIGBUS、
 * SIGFPE、SIGILL 安装处理函数（SA_SIGINFO，备用栈），并保留原来的处理方式。崩溃时由一个附加到
 * JavaVM 的线程调用静态方法 CrashHandler.onNativeCrashed()，再恢复原来的处理方式并重新发出该信号。
 */
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>

#define ALT_STACK_SIZE (64 * 1024)

static const int crash_signals[] = {SIGSEGV, SIGABRT, SIGBUS, SIGFPE, SIGILL};
#define CRASH_SIGNAL_COUNT ((int) (sizeof(crash_signals) / sizeof(crash_signals[0])))

static JavaVM *java_vm;
/* 崩溃线程的类加载器可能找不到 CrashHandler，所以在 jniInit 时保存类和方法 */
static jclass handler_class;
static jmethodID on_native_crashed;
static struct sigaction old_actions[CRASH_SIGNAL_COUNT];

static void *notify_java(void *arg) {
    JNIEnv *env = NULL;
    if ((*java_vm)->AttachCurrentThread(java_vm, (void **) &env, NULL) == JNI_OK) {
        (*env)->CallStaticVoidMethod(env, handler_class, on_native_crashed);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        (*java_vm)->DetachCurrentThread(java_vm);
    }
    return NULL;
}

static void crash_handler(int sig, siginfo_t *info, void *context) {
    pthread_t thread;
    int i;
    /* 处理函数可能运行在备用栈上，而 Java 代码不能在备用栈上运行（会被当作栈溢出）：在新线程中回调 */
    if (pthread_create(&thread, NULL, notify_java, NULL) == 0) {
        pthread_join(thread, NULL);
    }
    for (i = 0; i < CRASH_SIGNAL_COUNT; i++) {
        if (crash_signals[i] == sig) {
            sigaction(sig, &old_actions[i], NULL);
        }
    }
    /* 处理函数返回后，信号按原来的方式处理 */
    raise(sig);
}

JNIEXPORT void JNICALL Java_com_lk_sdk_exception_CrashHandler_jniInit(JNIEnv *env, jobject thiz) {
    stack_t stack;
    struct sigaction action;
    int i;
    if (java_vm != NULL) {
        /* 已安装：再装一次会把自己当作原来的处理方式 */
        return;
    }
    (*env)->GetJavaVM(env, &java_vm);
    handler_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    on_native_crashed = (*env)->GetStaticMethodID(env, handler_class, "onNativeCrashed", "()V");

    stack.ss_sp = malloc(ALT_STACK_SIZE);
    stack.ss_size = ALT_STACK_SIZE;
    stack.ss_flags = 0;
    if (stack.ss_sp != NULL) {
        sigaltstack(&stack, NULL);
    }

    memset(&action, 0, sizeof(action));
    sigemptyset(&action.sa_mask);
    action.sa_sigaction = crash_handler;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK;
    for (i = 0; i < CRASH_SIGNAL_COUNT; i++) {
        sigaction(crash_signals[i], &action, &old_actions[i]);
    }
}
