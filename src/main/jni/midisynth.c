/*
 * midisynth: the native side of net.raltenix.fluidsynth.FluidSynthService.
 *
 * Implements the service's native methods with FluidSynth's C API (libfluidsynth 2.x): one
 * settings object, one synth and, where the machine has a sound device, one audio driver,
 * kept in this file's globals. Every call made while there is no synth does nothing and
 * returns a default.
 */
#include <jni.h>
#include <stdlib.h>
#include <fluidsynth.h>

#define JNI_METHOD(type, name) \
	JNIEXPORT type JNICALL Java_net_raltenix_fluidsynth_FluidSynthService_##name

static fluid_settings_t *settings = NULL;
static fluid_synth_t *synth = NULL;
static fluid_audio_driver_t *adriver = NULL;

static jobject new_preset(JNIEnv *env, fluid_preset_t *preset)
{
	jclass cls = (*env)->FindClass(env, "net/raltenix/fluidsynth/Preset");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(IILjava/lang/String;)V");
	jstring name = (*env)->NewStringUTF(env, fluid_preset_get_name(preset));
	jobject obj = (*env)->NewObject(env, cls, init, fluid_preset_get_banknum(preset),
			fluid_preset_get_num(preset), name);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

static jobject new_soundfont(JNIEnv *env, fluid_sfont_t *sfont)
{
	jclass cls;
	jmethodID init;
	jobject obj;
	jstring name;

	if (!sfont) return NULL;
	cls = (*env)->FindClass(env, "net/raltenix/fluidsynth/SoundFont");
	init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
	name = (*env)->NewStringUTF(env, fluid_sfont_get_name(sfont));
	obj = (*env)->NewObject(env, cls, init, fluid_sfont_get_id(sfont), name);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

/* Returns 1 when the synth is made, with or without an audio driver, 0 when it cannot be. */
JNI_METHOD(jint, initPlayback)(JNIEnv *env, jclass cls)
{
	if (synth) return 1;
	settings = new_fluid_settings();
	if (!settings) return 0;
	synth = new_fluid_synth(settings);
	if (!synth) {
		delete_fluid_settings(settings);
		settings = NULL;
		return 0;
	}
	/* NULL where the machine has no sound device: the synth still takes every event. */
	adriver = new_fluid_audio_driver(settings, synth);
	return 1;
}

JNI_METHOD(void, destroyPlayback)(JNIEnv *env, jclass cls)
{
	if (adriver) delete_fluid_audio_driver(adriver);
	if (synth) delete_fluid_synth(synth);
	if (settings) delete_fluid_settings(settings);
	adriver = NULL;
	synth = NULL;
	settings = NULL;
}

/* The new sound font's id (positive), or FLUID_FAILED. */
JNI_METHOD(jint, nativeLoadSoundFont)(JNIEnv *env, jclass cls, jstring soundFont)
{
	const char *path;
	int id;

	if (!synth || !soundFont) return FLUID_FAILED;
	path = (*env)->GetStringUTFChars(env, soundFont, NULL);
	if (!path) return FLUID_FAILED;
	id = fluid_synth_sfload(synth, path, 1);
	(*env)->ReleaseStringUTFChars(env, soundFont, path);
	return id;
}

JNI_METHOD(jint, nativeGetSoundFontCount)(JNIEnv *env, jclass cls)
{
	return synth ? fluid_synth_sfcount(synth) : 0;
}

/* Index 0 is the sound font loaded last. */
JNI_METHOD(jobject, nativeGetSoundFont)(JNIEnv *env, jclass cls, jint index)
{
	if (!synth || index < 0) return NULL;
	return new_soundfont(env, fluid_synth_get_sfont(synth, (unsigned int) index));
}

JNI_METHOD(jobject, nativeGetSoundFontById)(JNIEnv *env, jclass cls, jint id)
{
	if (!synth) return NULL;
	return new_soundfont(env, fluid_synth_get_sfont_by_id(synth, id));
}

/* The Java side passes the status and data bytes as signed bytes widened to int. */
JNI_METHOD(void, sendChannelEvent)(JNIEnv *env, jclass cls, jint command, jint channel,
		jint param1, jint param2)
{
	int chan = channel & 0x0f;
	int p1 = param1 & 0x7f;
	int p2 = param2 & 0x7f;

	if (!synth) return;
	switch (command & 0xf0) {
	case 0x80:
		fluid_synth_noteoff(synth, chan, p1);
		break;
	case 0x90:
		/* velocity 0 is a note off */
		fluid_synth_noteon(synth, chan, p1, p2);
		break;
	case 0xb0:
		fluid_synth_cc(synth, chan, p1, p2);
		break;
	case 0xc0:
		fluid_synth_program_change(synth, chan, p1);
		break;
	case 0xd0:
		fluid_synth_channel_pressure(synth, chan, p1);
		break;
	case 0xe0:
		/* 14 bits: first data byte LSB, second MSB */
		fluid_synth_pitch_bend(synth, chan, (p2 << 7) | p1);
		break;
	default:
		break;
	}
}

static int compare_presets(const void *a, const void *b)
{
	fluid_preset_t *pa = *(fluid_preset_t * const *) a;
	fluid_preset_t *pb = *(fluid_preset_t * const *) b;
	int d = fluid_preset_get_banknum(pa) - fluid_preset_get_banknum(pb);
	return d ? d : fluid_preset_get_num(pa) - fluid_preset_get_num(pb);
}

/* Finds the preset that bank and program select: the sound font loaded last wins. */
static fluid_preset_t *find_preset(int bank, int program)
{
	int i, count = fluid_synth_sfcount(synth);
	fluid_preset_t *preset;

	for (i = 0; i < count; i++) {
		preset = fluid_sfont_get_preset(fluid_synth_get_sfont(synth, i), bank, program);
		if (preset) return preset;
	}
	return NULL;
}

/* The presets that the synth can select, in bank then program order. */
JNI_METHOD(jobjectArray, nativeGetPresets)(JNIEnv *env, jclass cls)
{
	int i, count, n = 0, total = 0;
	fluid_sfont_t *sfont;
	fluid_preset_t *preset, **presets;
	jclass presetClass;
	jobjectArray result;
	jobject obj;

	if (!synth) return NULL;
	count = fluid_synth_sfcount(synth);
	for (i = 0; i < count; i++) {
		sfont = fluid_synth_get_sfont(synth, i);
		fluid_sfont_iteration_start(sfont);
		while (fluid_sfont_iteration_next(sfont)) total++;
	}
	presets = malloc((total ? total : 1) * sizeof *presets);
	if (!presets) return NULL;
	for (i = 0; i < count; i++) {
		sfont = fluid_synth_get_sfont(synth, i);
		fluid_sfont_iteration_start(sfont);
		while ((preset = fluid_sfont_iteration_next(sfont)) && n < total) {
			/* a preset hidden by one of a sound font loaded later is left out */
			if (find_preset(fluid_preset_get_banknum(preset), fluid_preset_get_num(preset)) == preset)
				presets[n++] = preset;
		}
	}
	qsort(presets, n, sizeof *presets, compare_presets);

	presetClass = (*env)->FindClass(env, "net/raltenix/fluidsynth/Preset");
	result = (*env)->NewObjectArray(env, n, presetClass, NULL);
	for (i = 0; result && i < n; i++) {
		obj = new_preset(env, presets[i]);
		(*env)->SetObjectArrayElement(env, result, i, obj);
		(*env)->DeleteLocalRef(env, obj);
	}
	free(presets);
	return result;
}

JNI_METHOD(jobject, nativeGetChannelPreset)(JNIEnv *env, jclass cls, jint channel)
{
	fluid_preset_t *preset;

	if (!synth) return NULL;
	preset = fluid_synth_get_channel_preset(synth, channel);
	return preset ? new_preset(env, preset) : NULL;
}

JNI_METHOD(void, nativeAssignPreset)(JNIEnv *env, jclass cls, jint bank, jint program,
		jint channel)
{
	fluid_preset_t *preset;

	if (!synth) return;
	preset = find_preset(bank, program);
	if (preset)
		fluid_synth_program_select(synth, channel,
				fluid_sfont_get_id(fluid_preset_get_sfont(preset)), bank, program);
}

/* Chorus: fx group -1 sets all groups; the getters read group 0. */

JNI_METHOD(jint, nativeGetChorusNr)(JNIEnv *env, jclass cls)
{
	int nr = 0;
	if (synth) fluid_synth_get_chorus_group_nr(synth, 0, &nr);
	return nr;
}

JNI_METHOD(jdouble, nativeGetChorusLevel)(JNIEnv *env, jclass cls)
{
	double level = 0.0;
	if (synth) fluid_synth_get_chorus_group_level(synth, 0, &level);
	return level;
}

JNI_METHOD(jdouble, nativeGetChorusSpeedHz)(JNIEnv *env, jclass cls)
{
	double speed = 0.0;
	if (synth) fluid_synth_get_chorus_group_speed(synth, 0, &speed);
	return speed;
}

JNI_METHOD(jdouble, nativeGetChorusDepthMs)(JNIEnv *env, jclass cls)
{
	double depth = 0.0;
	if (synth) fluid_synth_get_chorus_group_depth(synth, 0, &depth);
	return depth;
}

JNI_METHOD(jint, nativeGetChorusType)(JNIEnv *env, jclass cls)
{
	int type = 0;
	if (synth) fluid_synth_get_chorus_group_type(synth, 0, &type);
	return type;
}

JNI_METHOD(void, nativeSetChorusOn)(JNIEnv *env, jclass cls, jint on)
{
	if (synth) fluid_synth_chorus_on(synth, -1, on);
}

JNI_METHOD(void, nativeSetChorus)(JNIEnv *env, jclass cls, jint nr, jdouble level,
		jdouble speedHz, jdouble depthMs, jint type)
{
	if (!synth) return;
	fluid_synth_set_chorus_group_nr(synth, -1, nr);
	fluid_synth_set_chorus_group_level(synth, -1, level);
	fluid_synth_set_chorus_group_speed(synth, -1, speedHz);
	fluid_synth_set_chorus_group_depth(synth, -1, depthMs);
	fluid_synth_set_chorus_group_type(synth, -1, type);
}

JNI_METHOD(jfloat, nativeGetGain)(JNIEnv *env, jclass cls)
{
	return synth ? fluid_synth_get_gain(synth) : 0.0f;
}

JNI_METHOD(void, nativeSetGain)(JNIEnv *env, jclass cls, jfloat gain)
{
	if (synth) fluid_synth_set_gain(synth, gain);
}

/* Settings getters: "" or -1 (the service's own defaults) for an unknown key or a wrong type. */

JNI_METHOD(jstring, nativeSettingsGetStr)(JNIEnv *env, jclass cls, jstring key)
{
	const char *name;
	char *value = NULL;
	jstring result;

	if (!settings || !key) return (*env)->NewStringUTF(env, "");
	name = (*env)->GetStringUTFChars(env, key, NULL);
	if (!name) return NULL;
	if (fluid_settings_dupstr(settings, name, &value) != FLUID_OK) value = NULL;
	(*env)->ReleaseStringUTFChars(env, key, name);
	result = (*env)->NewStringUTF(env, value ? value : "");
	fluid_free(value);
	return result;
}

JNI_METHOD(jint, nativeSettingsGetInt)(JNIEnv *env, jclass cls, jstring key)
{
	const char *name;
	int value = -1;

	if (!settings || !key) return -1;
	name = (*env)->GetStringUTFChars(env, key, NULL);
	if (!name) return -1;
	if (fluid_settings_getint(settings, name, &value) != FLUID_OK) value = -1;
	(*env)->ReleaseStringUTFChars(env, key, name);
	return value;
}

JNI_METHOD(jdouble, nativeSettingsGetNum)(JNIEnv *env, jclass cls, jstring key)
{
	const char *name;
	double value = -1;

	if (!settings || !key) return -1;
	name = (*env)->GetStringUTFChars(env, key, NULL);
	if (!name) return -1;
	if (fluid_settings_getnum(settings, name, &value) != FLUID_OK) value = -1;
	(*env)->ReleaseStringUTFChars(env, key, name);
	return value;
}
