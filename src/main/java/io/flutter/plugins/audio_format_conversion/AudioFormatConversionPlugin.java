/*
 * Handles one channel method, "pcm2Mp3", which encodes a raw PCM file to MP3 with the native Lame
 * encoder and returns the new file's path to Dart.
 */
package io.flutter.plugins.audio_format_conversion;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.IOException;

/**
 * AudioFormatConversionPlugin
 */
public class AudioFormatConversionPlugin implements MethodChannel.MethodCallHandler {

  private static final String CHANNEL = "com.ch.flutter.plugins/audio_format";

  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
    channel.setMethodCallHandler(new AudioFormatConversionPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("pcm2Mp3")) {
      final String audioPath = call.argument("audioPath");
      if (audioPath != null && !audioPath.equals("")) {
        try {
          Lame lame = new Lame();
          // Every ".pcm" in the path becomes ".mp3"; a path without ".pcm" stays the input path,
          // so the MP3 is written over the original file.
          String mp3Path = audioPath.replace(".pcm", ".mp3");
          lame.initEncoder(1, 16000, 16, 0, 2);
          try {
            // The encoder reads a byte-swapped temp copy rather than audioPath; the finally block
            // frees the native encoder even when encoding or the copy throws.
            lame.encodeFile(Lame.bigToLittle(audioPath), mp3Path);
          } finally {
            lame.destroyEncoder();
          }
          result.success(mp3Path);
        } catch (IOException e) {
          e.printStackTrace();
          result.error("format error", null, e.getMessage());
        }
      } else {
        result.error("invalid audioPath", null, audioPath);
      }
    } else {
      result.notImplemented();
    }
  }
}
