/*
 * The natives of io.flutter.plugins.audio_format_conversion.Lame, on LAME's own API (libmp3lame).
 * One encoder at a time: initEncoder sets it up, encodeFile encodes a whole PCM file with it, and
 * destroyEncoder frees it. The source file holds 16-bit samples in big-endian order, as
 * Lame.bigToLittle writes them.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define SAMPLES 8192

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_io_flutter_plugins_audio_1format_1conversion_Lame_initEncoder(
        JNIEnv *env, jobject thiz, jint numChannels, jint sampleRate, jint bitRate, jint mode, jint quality) {
    if (lame) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_num_channels(lame, numChannels);
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_out_samplerate(lame, sampleRate);
    lame_set_brate(lame, bitRate);
    lame_set_mode(lame, (MPEG_mode) mode);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

static int encode(FILE *in, FILE *out) {
    unsigned char bytes[SAMPLES * 2];
    short samples[SAMPLES];
    unsigned char mp3[SAMPLES * 5 / 4 + 7200];
    int stereo = lame_get_num_channels(lame) == 2;
    size_t count;
    int written;
    while ((count = fread(bytes, 2, SAMPLES, in)) > 0) {
        for (size_t i = 0; i < count; i++) {
            samples[i] = (short) (bytes[2 * i] << 8 | bytes[2 * i + 1]);
        }
        written = stereo ? lame_encode_buffer_interleaved(lame, samples, (int) count / 2, mp3, sizeof mp3)
                : lame_encode_buffer(lame, samples, samples, (int) count, mp3, sizeof mp3);
        if (written < 0 || fwrite(mp3, 1, written, out) != (size_t) written) {
            return -3;
        }
    }
    written = lame_encode_flush(lame, mp3, sizeof mp3);
    return written < 0 || fwrite(mp3, 1, written, out) != (size_t) written ? -3 : 0;
}

JNIEXPORT jint JNICALL Java_io_flutter_plugins_audio_1format_1conversion_Lame_encodeFile(
        JNIEnv *env, jobject thiz, jstring source, jstring target) {
    const char *sourcePath = (*env)->GetStringUTFChars(env, source, NULL);
    const char *targetPath = (*env)->GetStringUTFChars(env, target, NULL);
    FILE *in = fopen(sourcePath, "rb");
    FILE *out = in ? fopen(targetPath, "wb") : NULL;
    int status = !in ? -1 : !out ? -2 : encode(in, out);
    if (in) {
        fclose(in);
    }
    if (out && fclose(out) != 0) {
        status = -3;
    }
    (*env)->ReleaseStringUTFChars(env, source, sourcePath);
    (*env)->ReleaseStringUTFChars(env, target, targetPath);
    return status;
}

JNIEXPORT void JNICALL Java_io_flutter_plugins_audio_1format_1conversion_Lame_destroyEncoder(JNIEnv *env, jobject thiz) {
    if (lame) {
        lame_close(lame);
        lame = NULL;
    }
}
