/*
 * Stand-in for the native library "hsl" behind com.galvadex.services.HybridSearchApi, which can't be
 * had here: a plain audio fingerprint search of its own, written from the Java callers.
 *
 * Audio file: 16-bit mono PCM; a WAV's "data" chunk, else all of the file's bytes.
 * Fingerprint (fingerprintMake): the stream's sample rate (4 bytes, big-endian), then the 32-bit
 *   FNV-1a hash (big-endian) of each whole window of 4096 bytes (2048 samples); a shorter tail is left out.
 * Database (directory/fileName): text, one track a line: `trackId tvStationId h0 h1 ...`, each h a
 *   window hash in hex (a whole track's fingerprint without its first 4 bytes).
 * Local search answers {trackId, tvStationId, offset, fullOffset, correction} of the first line that
 *   holds all the fingerprint's windows in a row: offset = the index of the first matching window,
 *   fullOffset = that window's start in ms, correction = the length of the fingerprinted audio in ms;
 *   null: no match or no database.
 * open/close/reset answer 0, or -1 (bad rate, no open stream); prepare answers the number of windows
 *   read, or -1 (no open stream, unreadable file). Check hash answers {1} when the file's MD5 is the
 *   one given (hex, any case), {0} when not, null when the file can't be read.
 */
#define _POSIX_C_SOURCE 200809L /* getline */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define WIN 4096
#define WIN_SAMPLES (WIN / 2)

static int rate;         /* sample rate of the open stream, 0: none open */
static uint32_t *hashes; /* hashes of the prepared audio's windows */
static int count;

static void clear(void) { free(hashes); hashes = NULL; count = 0; }
static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static uint32_t be32(const unsigned char *p) { return (uint32_t)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }
static void put_be32(unsigned char *p, uint32_t v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }

static unsigned char *read_file(const char *path, long *len)
{
	unsigned char *buf = NULL;
	FILE *f = fopen(path, "rb");
	if (!f) return NULL;
	fseek(f, 0, SEEK_END);
	*len = ftell(f);
	rewind(f);
	if (*len >= 0 && (buf = malloc(*len + 1)) != NULL && fread(buf, 1, *len, f) != (size_t)*len) { free(buf); buf = NULL; }
	fclose(f);
	return buf;
}

/* The audio in buf: a WAV's data chunk, else all of it. */
static unsigned char *audio(unsigned char *buf, long *len)
{
	long pos;
	if (*len < 12 || memcmp(buf, "RIFF", 4) || memcmp(buf + 8, "WAVE", 4)) return buf;
	for (pos = 12; pos + 8 <= *len; ) {
		uint32_t size = le32(buf + pos + 4);
		long rest = *len - pos - 8;
		if (!memcmp(buf + pos, "data", 4)) {
			*len = size < (uint32_t)rest ? (long)size : rest;
			return buf + pos + 8;
		}
		if (size >= (uint32_t)rest) break;
		pos += 8 + size + (size & 1);
	}
	*len = 0;
	return buf;
}

static uint32_t fnv(const unsigned char *p, int n)
{
	uint32_t h = 2166136261u;
	while (n--) h = (h ^ *p++) * 16777619u;
	return h;
}

static const uint32_t K[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391,
};
static const unsigned char R[16] = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

static void md5_block(uint32_t s[4], const unsigned char *p)
{
	uint32_t a = s[0], b = s[1], c = s[2], d = s[3], f, t;
	int i, g, r;
	for (i = 0; i < 64; i++) {
		if (i < 16) { f = (b & c) | (~b & d); g = i; }
		else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) & 15; }
		else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) & 15; }
		else { f = c ^ (b | ~d); g = (7 * i) & 15; }
		r = R[i / 16 * 4 + i % 4];
		f += a + K[i] + le32(p + 4 * g);
		t = d; d = c; c = b;
		b += (f << r) | (f >> (32 - r));
		a = t;
	}
	s[0] += a; s[1] += b; s[2] += c; s[3] += d;
}

static void md5(const unsigned char *p, long len, unsigned char out[16])
{
	uint32_t s[4] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
	unsigned char tail[128] = { 0 };
	long i, rest = len % 64, n = rest < 56 ? 64 : 128;
	uint64_t bits = (uint64_t)len * 8;
	for (i = 0; i + 64 <= len; i += 64) md5_block(s, p + i);
	memcpy(tail, p + i, rest);
	tail[rest] = 0x80;
	for (i = 0; i < 8; i++) tail[n - 8 + i] = bits >> (8 * i);
	md5_block(s, tail);
	if (n == 128) md5_block(s, tail + 64);
	for (i = 0; i < 16; i++) out[i] = s[i / 4] >> (8 * (i % 4));
}

JNIEXPORT jint JNICALL Java_com_galvadex_services_HybridSearchApi_fingerprintOpen(JNIEnv *env, jclass cls, jint sampleRate)
{
	if (sampleRate <= 0) return -1;
	clear();
	rate = sampleRate;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvadex_services_HybridSearchApi_fingerprintClose(JNIEnv *env, jclass cls)
{
	if (!rate) return -1;
	clear();
	rate = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvadex_services_HybridSearchApi_fingerprintReset(JNIEnv *env, jclass cls)
{
	if (!rate) return -1;
	clear();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvadex_services_HybridSearchApi_fingerprintPrepare(JNIEnv *env, jclass cls, jbyteArray fileName)
{
	long len;
	int i;
	char *path;
	unsigned char *buf, *a;
	jsize n;
	if (!rate || !fileName) return -1;
	n = (*env)->GetArrayLength(env, fileName);
	path = calloc(n + 1, 1);
	(*env)->GetByteArrayRegion(env, fileName, 0, n, (jbyte *)path);
	buf = read_file(path, &len);
	free(path);
	if (!buf) return -1;
	clear();
	a = audio(buf, &len);
	count = len / WIN;
	hashes = malloc(sizeof(uint32_t) * (count + 1));
	for (i = 0; i < count; i++) hashes[i] = fnv(a + (long)i * WIN, WIN);
	free(buf);
	return count;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvadex_services_HybridSearchApi_fingerprintMake(JNIEnv *env, jclass cls)
{
	int i, n = 4 + 4 * count;
	unsigned char *fp;
	jbyteArray out;
	if (!rate || !count) return NULL;
	fp = malloc(n);
	put_be32(fp, rate);
	for (i = 0; i < count; i++) put_be32(fp + 4 + 4 * i, hashes[i]);
	out = (*env)->NewByteArray(env, n);
	if (out) (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)fp);
	free(fp);
	return out;
}

JNIEXPORT jintArray JNICALL Java_com_galvadex_services_HybridSearchApi_fingerprintLocalSearch(JNIEnv *env, jclass cls,
		jbyteArray fingerprint, jstring directory, jstring fileName)
{
	jint res[5];
	jintArray out = NULL;
	int i, k, m, nw, fr, found = 0, n;
	size_t cap = 0, hcap = 0;
	char *line = NULL, *path, *p, *e;
	const char *d, *f;
	unsigned char *fp;
	uint32_t *h = NULL;
	FILE *db;
	if (!fingerprint || !directory || !fileName) return NULL;
	n = (*env)->GetArrayLength(env, fingerprint);
	if (n < 8 || n % 4) return NULL;
	fp = malloc(n);
	(*env)->GetByteArrayRegion(env, fingerprint, 0, n, (jbyte *)fp);
	fr = (int)be32(fp);
	nw = n / 4 - 1;
	d = (*env)->GetStringUTFChars(env, directory, NULL);
	f = (*env)->GetStringUTFChars(env, fileName, NULL);
	path = malloc(strlen(d) + strlen(f) + 2);
	sprintf(path, "%s/%s", d, f);
	(*env)->ReleaseStringUTFChars(env, directory, d);
	(*env)->ReleaseStringUTFChars(env, fileName, f);
	db = fr > 0 ? fopen(path, "r") : NULL;
	free(path);
	while (db && !found && getline(&line, &cap, db) > 0) {
		res[0] = strtol(line, &e, 10);
		if (e == line) continue;
		res[1] = strtol(p = e, &e, 10);
		if (e == p) continue;
		for (m = 0, p = e; ; p = e) {
			uint32_t v = strtoul(p, &e, 16);
			if (e == p) break;
			if ((size_t)m == hcap) h = realloc(h, (hcap = hcap * 2 + 256) * sizeof *h);
			h[m++] = v;
		}
		for (i = 0; i + nw <= m && !found; i++) {
			for (k = 0; k < nw && h[i + k] == be32(fp + 4 + 4 * k); k++);
			if (k == nw) {
				found = 1;
				res[2] = i;
				res[3] = (jint)((int64_t)i * WIN_SAMPLES * 1000 / fr);
				res[4] = (jint)((int64_t)nw * WIN_SAMPLES * 1000 / fr);
			}
		}
	}
	if (db) fclose(db);
	free(line);
	free(h);
	free(fp);
	if (found && (out = (*env)->NewIntArray(env, 5)) != NULL) (*env)->SetIntArrayRegion(env, out, 0, 5, res);
	return out;
}

JNIEXPORT jintArray JNICALL Java_com_galvadex_services_HybridSearchApi_fingerprintLocalFileCheckHash(JNIEnv *env, jclass cls,
		jstring path, jstring md5sum)
{
	long len;
	int i;
	jint same;
	char hex[33];
	const char *s;
	unsigned char sum[16], *buf;
	jintArray out;
	if (!path) return NULL;
	s = (*env)->GetStringUTFChars(env, path, NULL);
	buf = read_file(s, &len);
	(*env)->ReleaseStringUTFChars(env, path, s);
	if (!buf) return NULL;
	md5(buf, len, sum);
	free(buf);
	for (i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", sum[i]);
	s = md5sum ? (*env)->GetStringUTFChars(env, md5sum, NULL) : NULL;
	same = s && !strcasecmp(hex, s);
	if (s) (*env)->ReleaseStringUTFChars(env, md5sum, s);
	out = (*env)->NewIntArray(env, 1);
	if (out) (*env)->SetIntArrayRegion(env, out, 0, 1, &same);
	return out;
}
