/*
 * Stand-in for the vendor codec libGPLibComAir that tortenia.com.GPLib.ComAirWrapper loads.
 * Written from ComAirWrapper's declarations and its callers only, in a tone scheme of our own:
 * - each value 0-63 is one sine burst at centre + (value - 32) * 100 Hz (the centre is the
 *   central frequency property, 17500 Hz by default), 24 / encode mode seconds long, followed by
 *   its delay in silence; the encoder returns a RIFF/WAV file (16-bit mono PCM, 44.1 kHz);
 * - the decoder cuts the samples into 10 ms frames, takes a frame whose level (RMS) reaches the
 *   threshold property and whose strongest of the 64 tones carries most of it, and returns a
 *   value once per burst, when it has lasted a quarter of the decode mode's burst length.
 * The toy stand-in (stubs/device/toy/Toy.java) uses the same encoder and decoder through the
 * Java_toy_Toy_* entry points at the end, with decoders of its own.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define RATE 44100
#define FRAME 441
#define STEP 100
#define VALUES 64
#define PROPS 6
#define QUEUE 16

/* eComAirErrCode, eComAirPropertyTarget and eComAirProperty by their ordinals */
enum { NOERR = 0, UNSUPPORTMODE = 7, UNSUPPORTTHRESHOLD = 8, PLAYFAILED = 10,
	PROPERTYNOTFOUND = 11, PROPERTYOPERATIONFAILED = 12 };
enum { BOTH = 0, ENCODE = 1, DECODE = 2 };
enum { REGCODE = 0, CENTRALFREQ = 1, IDFVALUE = 2, THRESHOLD = 3, VOLUMECTRL = 4, WAVEFORMTYPE = 5 };

typedef struct {
	int mode;		/* eAudioEncodeMode value (24, 48, 96) or eAudioDecodeMode value (1, 2, 3) */
	int prop[PROPS];
	char reg[64];		/* a property given as a String (the reg code) */
} settings;

typedef struct {
	settings *set;
	short frame[FRAME];
	int fill;
	int cand, run;		/* value of the last frames and how many frames it lasted */
	int last;		/* value returned for the burst now heard, -1 after silence */
	int queue[QUEUE], qhead, qlen;
} decoder;

static settings encset = { 48, { 0, 17500, 0, 64, 100, 0 }, "" };
static settings decset = { 2, { 0, 17500, 0, 64, 100, 0 }, "" };
static settings toyenc = { 48, { 0, 17500, 0, 64, 100, 0 }, "" };
static settings toydec = { 2, { 0, 17500, 0, 64, 100, 0 }, "" };
static decoder appdec = { &decset };
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void reset(decoder *d)
{
	d->fill = 0;
	d->cand = -1;
	d->run = 0;
	d->last = -1;
	d->qhead = 0;
	d->qlen = 0;
}

/* the value a full frame carries, or -1 */
static int classify(decoder *d)
{
	double sum = 0, best = 0;
	int i, v, bestv = -1;

	for (i = 0; i < FRAME; i++)
		sum += (double)d->frame[i] * d->frame[i];
	double rms = sqrt(sum / FRAME);
	if (rms < d->set->prop[THRESHOLD] || rms == 0)
		return -1;
	for (v = 0; v < VALUES; v++) {
		double f = d->set->prop[CENTRALFREQ] + (v - 32) * STEP;
		if (f <= 0 || f >= RATE / 2)
			continue;
		double c = 2 * cos(2 * M_PI * f / RATE), s1 = 0, s2 = 0;
		for (i = 0; i < FRAME; i++) {
			double s0 = d->frame[i] + c * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		double p = s1 * s1 + s2 * s2 - c * s1 * s2;
		if (p > best) {
			best = p;
			bestv = v;
		}
	}
	/* a tone's amplitude is RMS * sqrt(2): the strongest tone must carry at least half of it */
	if (2 * sqrt(best) / FRAME < 0.5 * rms * sqrt(2))
		return -1;
	return bestv;
}

static void frame(decoder *d)
{
	int v = classify(d);
	int mode = d->set->mode;
	int need = (mode >= 1 && mode <= 3 ? 25 >> (mode - 1) : 12);

	if (v == d->cand)
		d->run++;
	else {
		d->cand = v;
		d->run = 1;
	}
	if (v < 0) {
		if (d->run >= 2)
			d->last = -1;
	} else if (d->run == need && v != d->last) {
		d->last = v;
		if (d->qlen < QUEUE)
			d->queue[(d->qhead + d->qlen++) % QUEUE] = v;
	}
}

static int decode(decoder *d, const short *s, int n)
{
	int i, v = -1;

	for (i = 0; i < n; i++) {
		d->frame[d->fill++] = s[i];
		if (d->fill == FRAME) {
			frame(d);
			d->fill = 0;
		}
	}
	if (d->qlen > 0) {
		v = d->queue[d->qhead];
		d->qhead = (d->qhead + 1) % QUEUE;
		d->qlen--;
	}
	return v;
}

/* samples of the bursts, or NULL with *err set */
static short *encode(const settings *set, int count, const int *values, const float *delays, int *n, int *err)
{
	int burst, i, j, total = 0, pos = 0, ramp = RATE / 500;
	double amp = 16000.0 * set->prop[VOLUMECTRL] / 100;

	*err = NOERR;
	if (set->mode != 24 && set->mode != 48 && set->mode != 96) {
		*err = UNSUPPORTMODE;
		return NULL;
	}
	burst = RATE * 24 / set->mode;
	if (count < 1)
		*err = PLAYFAILED;
	for (i = 0; i < count; i++) {
		double f = set->prop[CENTRALFREQ] + (values[i] - 32) * STEP;
		if (values[i] < 0 || values[i] >= VALUES || f <= 0 || f >= RATE / 2)
			*err = PLAYFAILED;
		total += burst + (delays[i] > 0 ? (int)(delays[i] * RATE) : 0);
	}
	if (*err != NOERR)
		return NULL;
	short *out = calloc(total > 0 ? total : 1, sizeof(short));
	for (i = 0; i < count; i++) {
		double w = 2 * M_PI * (set->prop[CENTRALFREQ] + (values[i] - 32) * STEP) / RATE;
		for (j = 0; j < burst; j++) {
			double g = 1;
			if (j < ramp)
				g = (double)j / ramp;
			else if (burst - j < ramp)
				g = (double)(burst - j) / ramp;
			out[pos + j] = (short)(amp * g * sin(w * j));
		}
		pos += burst + (delays[i] > 0 ? (int)(delays[i] * RATE) : 0);
	}
	*n = total;
	return out;
}

static void le(unsigned char *p, unsigned int v, int bytes)
{
	int i;
	for (i = 0; i < bytes; i++)
		p[i] = (v >> (8 * i)) & 0xff;
}

static jbyteArray error(JNIEnv *env, int err)
{
	jbyte b = (jbyte)err;
	jbyteArray a = (*env)->NewByteArray(env, 1);
	(*env)->SetByteArrayRegion(env, a, 0, 1, &b);
	return a;
}

static jbyteArray wav(JNIEnv *env, int count, const int *values, const float *delays)
{
	int n = 0, err, i;

	pthread_mutex_lock(&lock);
	short *s = encode(&encset, count, values, delays, &n, &err);
	pthread_mutex_unlock(&lock);
	if (s == NULL)
		return error(env, err);
	int size = 44 + 2 * n;
	unsigned char *b = malloc(size);
	memcpy(b, "RIFF", 4);
	le(b + 4, size - 8, 4);
	memcpy(b + 8, "WAVEfmt ", 8);
	le(b + 16, 16, 4);
	le(b + 20, 1, 2);		/* PCM */
	le(b + 22, 1, 2);		/* mono */
	le(b + 24, RATE, 4);
	le(b + 28, RATE * 2, 4);
	le(b + 32, 2, 2);
	le(b + 34, 16, 2);
	memcpy(b + 36, "data", 4);
	le(b + 40, 2 * n, 4);
	for (i = 0; i < n; i++)
		le(b + 44 + 2 * i, (unsigned short)s[i], 2);
	jbyteArray a = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, a, 0, size, (jbyte *)b);
	free(b);
	free(s);
	return a;
}

static int setprop(JNIEnv *env, settings *set, int property, jobject value)
{
	jclass number = (*env)->FindClass(env, "java/lang/Number");
	jclass string = (*env)->FindClass(env, "java/lang/String");

	if (value != NULL && (*env)->IsInstanceOf(env, value, number)) {
		jmethodID m = (*env)->GetMethodID(env, number, "intValue", "()I");
		set->prop[property] = (*env)->CallIntMethod(env, value, m);
	} else if (value != NULL && (*env)->IsInstanceOf(env, value, string)) {
		const char *c = (*env)->GetStringUTFChars(env, value, NULL);
		strncpy(set->reg, c, sizeof(set->reg) - 1);
		set->prop[property] = (int)strlen(set->reg);
		(*env)->ReleaseStringUTFChars(env, value, c);
	} else
		return PROPERTYOPERATIONFAILED;
	return NOERR;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_SetComAirEncodeMode(JNIEnv *env, jobject self, jint mode)
{
	if (mode != 24 && mode != 48 && mode != 96)
		return UNSUPPORTMODE;
	encset.mode = mode;
	return NOERR;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_GetComAirEncodeMode(JNIEnv *env, jobject self)
{
	return encset.mode;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_SetComAirDecodeMode(JNIEnv *env, jobject self, jint mode)
{
	if (mode < 1 || mode > 3)
		return UNSUPPORTMODE;
	decset.mode = mode;
	return NOERR;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_GetComAirDecodeMode(JNIEnv *env, jobject self)
{
	return decset.mode;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_SetComAirProperty(JNIEnv *env, jobject self, jint target, jint property, jobject value)
{
	int r = NOERR;

	if (property < 0 || property >= PROPS)
		return PROPERTYNOTFOUND;
	if (target < BOTH || target > DECODE)
		return PROPERTYOPERATIONFAILED;
	pthread_mutex_lock(&lock);
	if (target != DECODE)
		r = setprop(env, &encset, property, value);
	if (target != ENCODE && r == NOERR)
		r = setprop(env, &decset, property, value);
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_GetComAirProperty(JNIEnv *env, jobject self, jint target, jint property)
{
	if (property < 0 || property >= PROPS)
		return -1;
	return (target == DECODE ? decset : encset).prop[property];
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_StartComAirDecode(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	reset(&appdec);
	pthread_mutex_unlock(&lock);
	return NOERR;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_StopComAirDecode(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	reset(&appdec);
	pthread_mutex_unlock(&lock);
	return NOERR;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_InitComAirAudio(JNIEnv *env, jclass cls)
{
	return NOERR;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_UninitComAirAudio(JNIEnv *env, jclass cls)
{
	return NOERR;
}

JNIEXPORT jbyteArray JNICALL Java_tortenia_com_GPLib_ComAirWrapper_GenerateComAirCommand(JNIEnv *env, jclass cls, jint cmd)
{
	int v = cmd;
	float delay = 0;
	return wav(env, 1, &v, &delay);
}

JNIEXPORT jbyteArray JNICALL Java_tortenia_com_GPLib_ComAirWrapper_GenerateComAirCmdList(JNIEnv *env, jclass cls, jint count, jobjectArray list)
{
	int i, n = list == NULL ? 0 : (*env)->GetArrayLength(env, list);

	if (count < n)
		n = count;
	if (n < 1)
		return error(env, PLAYFAILED);
	int *values = malloc(n * sizeof(int));
	float *delays = malloc(n * sizeof(float));
	for (i = 0; i < n; i++) {
		jobject c = (*env)->GetObjectArrayElement(env, list, i);
		if (c == NULL) {
			values[i] = -1;
			delays[i] = 0;
			continue;
		}
		jclass k = (*env)->GetObjectClass(env, c);
		values[i] = (*env)->GetIntField(env, c, (*env)->GetFieldID(env, k, "i32command", "I"));
		delays[i] = (*env)->GetFloatField(env, c, (*env)->GetFieldID(env, k, "f32Delay", "F"));
		(*env)->DeleteLocalRef(env, k);
		(*env)->DeleteLocalRef(env, c);
	}
	jbyteArray a = wav(env, n, values, delays);
	free(values);
	free(delays);
	return a;
}

JNIEXPORT jint JNICALL Java_tortenia_com_GPLib_ComAirWrapper_Decode(JNIEnv *env, jclass cls, jshortArray raw)
{
	int n = (*env)->GetArrayLength(env, raw);
	jshort *s = (*env)->GetShortArrayElements(env, raw, NULL);

	pthread_mutex_lock(&lock);
	int v = decode(&appdec, s, n);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseShortArrayElements(env, raw, s, JNI_ABORT);
	return v;
}

/* The toy stand-in's entry points: decoders of its own, and the same encoder. */

JNIEXPORT jlong JNICALL Java_toy_Toy_newDecoder(JNIEnv *env, jclass cls)
{
	decoder *d = calloc(1, sizeof(decoder));
	d->set = &toydec;
	reset(d);
	return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_toy_Toy_freeDecoder(JNIEnv *env, jclass cls, jlong handle)
{
	free((decoder *)(intptr_t)handle);
}

JNIEXPORT jint JNICALL Java_toy_Toy_decode(JNIEnv *env, jclass cls, jlong handle, jshortArray raw)
{
	int n = (*env)->GetArrayLength(env, raw);
	jshort *s = (*env)->GetShortArrayElements(env, raw, NULL);
	int v = decode((decoder *)(intptr_t)handle, s, n);
	(*env)->ReleaseShortArrayElements(env, raw, s, JNI_ABORT);
	return v;
}

JNIEXPORT jshortArray JNICALL Java_toy_Toy_tones(JNIEnv *env, jclass cls, jintArray values, jfloatArray delays)
{
	int n = 0, err, count = (*env)->GetArrayLength(env, values);
	jint *v = (*env)->GetIntArrayElements(env, values, NULL);
	jfloat *d = (*env)->GetFloatArrayElements(env, delays, NULL);
	short *s = encode(&toyenc, count, (int *)v, d, &n, &err);

	(*env)->ReleaseIntArrayElements(env, values, v, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, delays, d, JNI_ABORT);
	if (s == NULL)
		return NULL;
	jshortArray a = (*env)->NewShortArray(env, n);
	(*env)->SetShortArrayRegion(env, a, 0, n, s);
	free(s);
	return a;
}
