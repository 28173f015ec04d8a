/*
 * Stand-in for the missing native library libvideoparse (JNI side of
 * com.obbetia.plugin.parser.jni.videoparse). Not the original parser: it fetches the
 * page over plain HTTP and returns the first absolute .mp4/.m3u8/.wav URL found in its text.
 * Built by the Maven build with gcc into target/native/libvideoparse.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define VERSION "videoparse-stub 1.0"
#define MAX_PAGE (4 * 1024 * 1024)
#define TIMEOUT_MS 15000

enum { ERR_NONE = 0, ERR_URL = 1, ERR_FETCH = 2, ERR_NO_MEDIA = 3, ERR_STOPPED = 4 };

static volatile int g_stop;

/* Splits "http://host[:port][/path]" into its parts; only plain http is handled. */
static int split_url(const char *url, char *host, size_t hlen, char *port, char *path, size_t plen)
{
	if (strncasecmp(url, "http://", 7) != 0)
		return -1;
	const char *h = url + 7, *end = h + strcspn(h, "/?#"), *colon = memchr(h, ':', end - h);
	const char *hend = colon ? colon : end;
	if (hend == h || (size_t)(hend - h) >= hlen)
		return -1;
	memcpy(host, h, hend - h);
	host[hend - h] = 0;
	snprintf(port, 8, "%.*s", colon ? (int)(end - colon - 1) : 2, colon ? colon + 1 : "80");
	snprintf(path, plen, "%s%.*s", *end == '/' ? "" : "/", (int)strcspn(end, "#"), end);
	return 0;
}

static long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* GET over a socket; returns the whole response (headers + body) or NULL. *err says why. */
static char *http_get(const char *url, int *err)
{
	char host[256], port[8], path[2048];
	struct addrinfo hints = { 0 }, *res, *ai;
	int fd = -1;
	if (split_url(url, host, sizeof host, port, path, sizeof path) != 0) {
		*err = ERR_URL;
		return NULL;
	}
	*err = ERR_FETCH;
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0)
		return NULL;
	for (ai = res; ai; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		if (fd >= 0)
			close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	if (fd < 0)
		return NULL;
	char req[2600];
	int n = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s\r\nUser-Agent: Mozilla/5.0\r\n"
			"Accept: */*\r\nConnection: close\r\n\r\n", path, host);
	size_t len = 0, cap = 65536;
	char *buf = malloc(cap + 1);
	long deadline = now_ms() + TIMEOUT_MS;
	if (!buf || send(fd, req, n, MSG_NOSIGNAL) != n)
		goto fail;
	for (;;) {
		struct pollfd p = { fd, POLLIN, 0 };
		if (g_stop) {
			*err = ERR_STOPPED;
			goto fail;
		}
		if (now_ms() > deadline)
			goto fail;
		if (poll(&p, 1, 200) <= 0)
			continue;
		if (len == cap) {
			char *nb = cap >= MAX_PAGE ? NULL : realloc(buf, cap * 2 + 1);
			if (!nb)
				break; /* keep what was read */
			buf = nb;
			cap *= 2;
		}
		ssize_t r = recv(fd, buf + len, cap - len, 0);
		if (r < 0)
			goto fail;
		if (r == 0)
			break;
		len += r;
	}
	close(fd);
	buf[len] = 0;
	*err = ERR_NONE;
	return buf;
fail:
	close(fd);
	free(buf);
	return NULL;
}

/* Fetches the page, following up to 3 plain-http redirects; returns the body part or NULL. */
static char *fetch_page(const char *url, int *err, char **whole)
{
	char cur[2048];
	snprintf(cur, sizeof cur, "%s", url);
	for (int hop = 0; hop < 4; hop++) {
		char *resp = http_get(cur, err), *body, *loc;
		if (!resp)
			return NULL;
		int status = 0;
		sscanf(resp, "HTTP/%*s %d", &status);
		body = strstr(resp, "\r\n\r\n");
		body = body ? body + 4 : resp + strlen(resp);
		if (status == 200) {
			*whole = resp;
			return body;
		}
		loc = status / 100 == 3 ? strcasestr(resp, "\r\nLocation:") : NULL;
		if (loc && loc < body) {
			loc += 11;
			loc += strspn(loc, " \t");
			snprintf(cur, sizeof cur, "%.*s", (int)strcspn(loc, "\r\n"), loc);
		}
		free(resp);
		if (!loc) {
			*err = ERR_FETCH;
			return NULL;
		}
	}
	*err = ERR_FETCH;
	return NULL;
}

/* First absolute http(s) URL in the text that names a .mp4, .m3u8 or .wav file; sets *len. */
static const char *find_media(const char *text, size_t *len)
{
	for (const char *p = text; (p = strcasestr(p, "http")) != NULL; p++) {
		if (strncasecmp(p, "http://", 7) != 0 && strncasecmp(p, "https://", 8) != 0)
			continue;
		size_t n = strcspn(p, " \t\r\n\"'<>()\\");
		for (size_t i = 8; i < n; i++) {
			size_t ext = !strncasecmp(p + i, ".mp4", 4) || !strncasecmp(p + i, ".wav", 4) ? 4
					: !strncasecmp(p + i, ".m3u8", 5) ? 5 : 0;
			if (ext && (i + ext == n || strchr("?#&;", p[i + ext]))) {
				*len = n;
				return p;
			}
		}
	}
	return NULL;
}

/* Java String from UTF-8 bytes (through String(byte[], "UTF-8"), so any bytes are safe). */
static jstring jstr(JNIEnv *env, const char *s, size_t n)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	jbyteArray bytes = (*env)->NewByteArray(env, (jsize)n);
	(*env)->SetByteArrayRegion(env, bytes, 0, (jsize)n, (const jbyte *)s);
	return (jstring)(*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static void set_str(JNIEnv *env, jobject obj, jclass cls, const char *field, const char *s, size_t n)
{
	jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
	(*env)->SetObjectField(env, obj, id, jstr(env, s, n));
}

JNIEXPORT jobject JNICALL Java_com_obbetia_plugin_parser_jni_videoparse_getParse(JNIEnv *env, jobject self, jstring jurl)
{
	jclass cls = (*env)->FindClass(env, "com/obbetia/plugin/parser/jni/videoinfo");
	jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	int err = ERR_URL;
	g_stop = 0;
	if (jurl != NULL) {
		const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
		char *whole = NULL, *body = fetch_page(url, &err, &whole);
		(*env)->ReleaseStringUTFChars(env, jurl, url);
		size_t n = 0;
		const char *media = body ? find_media(body, &n) : NULL;
		if (body && !media)
			err = ERR_NO_MEDIA;
		if (media) {
			set_str(env, info, cls, "NomalUrl", media, n);
			size_t q = strcspn(media, "?#"), stem = q < n ? q : n, slash = stem;
			while (slash > 0 && media[slash - 1] != '/')
				slash--;
			const char *dot = memrchr(media + slash, '.', stem - slash);
			set_str(env, info, cls, "VideoId", media + slash, (dot ? dot : media + stem) - (media + slash));
			const char *t = strcasestr(body, "<title"), *te;
			if (t && (t = strchr(t, '>')) && (te = strcasestr(++t, "</title>")))
				set_str(env, info, cls, "VideoTitle", t, te - t);
		}
		free(whole);
	}
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "ErrorId", "I"), err);
	return info;
}

JNIEXPORT void JNICALL Java_com_obbetia_plugin_parser_jni_videoparse_stopParse(JNIEnv *env, jobject self)
{
	g_stop = 1;
}

JNIEXPORT jstring JNICALL Java_com_obbetia_plugin_parser_jni_videoparse_getVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, VERSION);
}
