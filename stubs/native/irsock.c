/*
 * Stand-in for the native library "irsock" (IrDA sockets of the operating system, which this
 * machine's Linux does not have). It holds the JNI functions IrSocketImplLinux and its streams
 * declare. Instead of an IrDA link the socket is a local (unix domain) stream socket to a
 * stand-in dive computer listening at the path of the system property irsock.path (default:
 * <java.io.tmpdir>/irsock). Connecting sends "<port> <service>\n"; the peer answers one byte,
 * 1 when it offers that service, as an IrDA device answers an IAS query for its class name.
 */
#include <jni.h>
#include <errno.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <sys/un.h>

static jfieldID fdField(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
    return (*env)->GetFieldID(env, c, "fd", "I");
}

static int getFd(JNIEnv *env, jobject fdo) {
    if (fdo == NULL)
        return -1;
    return (*env)->GetIntField(env, fdo, fdField(env));
}

static void setFd(JNIEnv *env, jobject fdo, int fd) {
    (*env)->SetIntField(env, fdo, fdField(env), fd);
}

static jobject newFd(JNIEnv *env, int fd) {
    jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    jobject o = (*env)->NewObject(env, c, init);
    if (o != NULL)
        setFd(env, o, fd);
    return o;
}

static void throwIO(JNIEnv *env, const char *msg) {
    char buf[256];
    jclass c = (*env)->FindClass(env, "java/io/IOException");
    if (errno != 0)
        snprintf(buf, sizeof buf, "%s: %s", msg, strerror(errno));
    else
        snprintf(buf, sizeof buf, "%s", msg);
    (*env)->ThrowNew(env, c, buf);
}

/* System.getProperty(name), copied into buf; 0 when unset */
static int property(JNIEnv *env, const char *name, char *buf, size_t len) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (val == NULL)
        return 0;
    const char *s = (*env)->GetStringUTFChars(env, val, NULL);
    snprintf(buf, len, "%s", s);
    (*env)->ReleaseStringUTFChars(env, val, s);
    return 1;
}

static void peerPath(JNIEnv *env, char *buf, size_t len) {
    char tmp[200];
    if (property(env, "irsock.path", buf, len))
        return;
    if (!property(env, "java.io.tmpdir", tmp, sizeof tmp))
        snprintf(tmp, sizeof tmp, "/tmp");
    snprintf(buf, len, "%s/irsock", tmp);
}

JNIEXPORT jobject JNICALL Java_de_dalsavik_irsocket_linux_IrSocketImplLinux_socketCreate
  (JNIEnv *env, jclass cls, jboolean stream) {
    int fd = socket(AF_UNIX, stream ? SOCK_STREAM : SOCK_SEQPACKET, 0);
    if (fd < 0) {
        throwIO(env, "socket create error");
        return NULL;
    }
    return newFd(env, fd);
}

JNIEXPORT void JNICALL Java_de_dalsavik_irsocket_linux_IrSocketImplLinux_socketConnect
  (JNIEnv *env, jclass cls, jobject fdo, jstring service, jint port) {
    int fd = getFd(env, fdo);
    struct sockaddr_un addr;
    char path[sizeof addr.sun_path];
    char hello[300];
    unsigned char answer = 0;
    int type = SOCK_STREAM;
    socklen_t tlen = sizeof type;
    const char *name;

    if (fd < 0) {
        errno = EBADF;
        throwIO(env, "connect error");
        return;
    }
    /* a socket left connected by a refused service is replaced under the same number */
    getsockopt(fd, SOL_SOCKET, SO_TYPE, &type, &tlen);
    int fresh = socket(AF_UNIX, type, 0);
    if (fresh < 0 || dup2(fresh, fd) < 0) {
        throwIO(env, "connect error");
        return;
    }
    close(fresh);

    peerPath(env, path, sizeof path);
    memset(&addr, 0, sizeof addr);
    addr.sun_family = AF_UNIX;
    snprintf(addr.sun_path, sizeof addr.sun_path, "%s", path);
    errno = 0;
    if (connect(fd, (struct sockaddr *) &addr, sizeof addr) < 0) {
        throwIO(env, "no device found");
        return;
    }
    name = (*env)->GetStringUTFChars(env, service, NULL);
    int n = snprintf(hello, sizeof hello, "%d %s\n", (int) port, name);
    (*env)->ReleaseStringUTFChars(env, service, name);
    errno = 0;
    if (write(fd, hello, n) != n || read(fd, &answer, 1) != 1 || answer != 1) {
        throwIO(env, "service not found");
        return;
    }
}

JNIEXPORT jint JNICALL Java_de_dalsavik_irsocket_linux_IrSocketImplLinux_socketAvailable
  (JNIEnv *env, jclass cls, jobject fdo) {
    int n = 0;
    errno = 0;
    if (ioctl(getFd(env, fdo), FIONREAD, &n) < 0) {
        throwIO(env, "available error");
        return 0;
    }
    return n;
}

JNIEXPORT void JNICALL Java_de_dalsavik_irsocket_linux_IrSocketImplLinux_socketClose
  (JNIEnv *env, jclass cls, jobject nativefd, jobject filefd) {
    int fd = getFd(env, nativefd);
    int out = getFd(env, filefd);
    if (out >= 0) {
        close(out);
        setFd(env, filefd, -1);
    }
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);
        close(fd);
        setFd(env, nativefd, -1);
    }
}

JNIEXPORT jobject JNICALL Java_de_dalsavik_irsocket_linux_IrSocketImplLinux_dupFD
  (JNIEnv *env, jclass cls, jobject nativefd) {
    return newFd(env, dup(getFd(env, nativefd)));
}

JNIEXPORT jint JNICALL Java_de_dalsavik_irsocket_linux_IrSocketInputStream_nativeRead__Ljava_io_FileDescriptor_2_3BII
  (JNIEnv *env, jobject self, jobject fdo, jbyteArray b, jint off, jint len) {
    char buf[4096];
    ssize_t n;
    if (len == 0)
        return 0;
    if (len > (jint) sizeof buf)
        len = sizeof buf;
    errno = 0;
    do {
        n = read(getFd(env, fdo), buf, len);
    } while (n < 0 && errno == EINTR);
    if (n < 0) {
        throwIO(env, "read error");
        return -1;
    }
    if (n == 0)
        return -1;
    (*env)->SetByteArrayRegion(env, b, off, (jsize) n, (jbyte *) buf);
    return (jint) n;
}

JNIEXPORT jint JNICALL Java_de_dalsavik_irsocket_linux_IrSocketInputStream_nativeRead__Ljava_io_FileDescriptor_2
  (JNIEnv *env, jobject self, jobject fdo) {
    unsigned char c;
    ssize_t n;
    errno = 0;
    do {
        n = read(getFd(env, fdo), &c, 1);
    } while (n < 0 && errno == EINTR);
    if (n < 0) {
        throwIO(env, "read error");
        return -1;
    }
    if (n == 0)
        return -1;
    return c;
}

static void writeAll(JNIEnv *env, int fd, const char *p, size_t len) {
    while (len > 0) {
        errno = 0;
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR)
            continue;
        if (n <= 0) {
            throwIO(env, "write error");
            return;
        }
        p += n;
        len -= n;
    }
}

JNIEXPORT void JNICALL Java_de_dalsavik_irsocket_linux_IrSocketOutputStream_nativeWrite__Ljava_io_FileDescriptor_2_3BII
  (JNIEnv *env, jobject self, jobject fdo, jbyteArray b, jint off, jint len) {
    char buf[4096];
    int fd = getFd(env, fdo);
    while (len > 0 && !(*env)->ExceptionCheck(env)) {
        jint n = len > (jint) sizeof buf ? (jint) sizeof buf : len;
        (*env)->GetByteArrayRegion(env, b, off, n, (jbyte *) buf);
        writeAll(env, fd, buf, n);
        off += n;
        len -= n;
    }
}

JNIEXPORT void JNICALL Java_de_dalsavik_irsocket_linux_IrSocketOutputStream_nativeWrite__Ljava_io_FileDescriptor_2I
  (JNIEnv *env, jobject self, jobject fdo, jint b) {
    char c = (char) b;
    writeAll(env, getFd(env, fdo), &c, 1);
}
