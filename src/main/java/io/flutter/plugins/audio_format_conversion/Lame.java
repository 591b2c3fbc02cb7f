/*
 * Wraps native MP3 encoder functions from the mp3lame library and prepares PCM input for them.
 * Callers go through initEncoder, encodeFile, then destroyEncoder, as the plugin does, and
 * bigToLittle gives encodeFile a byte-swapped copy of the source file.
 */
package io.flutter.plugins.audio_format_conversion;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class Lame {
    public native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);

    public native int encodeFile(String source, String target);

    public native void destroyEncoder();

    static {
        // Runs when the class first loads; if the library is missing this throws and no Lame can
        // be used.
        System.loadLibrary("mp3lame");
    }

    public static String bigToLittle(String asrfilename) throws IOException {
        // Reads the PCM samples as little-endian shorts and writes them to a temp file in big-endian order
        File f = new File(asrfilename);
        InputStream is = new FileInputStream(f);
        // available() is taken as the file's length, and the whole file is read into memory at
        // once.
        int size = is.available();
        byte[] buffer = new byte[size];
        int leftSize = size;
        while (leftSize > 0) {
            int numBytesRead = is.read(buffer, size - leftSize, leftSize);
            if (numBytesRead == -1) {
                break;
            }
            leftSize -= numBytesRead;
        }
        is.close();
        // An odd byte count drops the last byte: 5 bytes give 2 samples. Example: bytes 34 12 are
        // read as 0x1234 and written out as 12 34.
        int shortSize = size / 2;
        ShortBuffer shortBuffer = ByteBuffer.wrap(buffer, 0, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] shorts = new short[shortSize];
        shortBuffer.get(shorts, 0, shortSize);
        File mOutputTempFile = File.createTempFile("pcm", null);
        String outputPath = mOutputTempFile.getPath();
        FileOutputStream fos = new FileOutputStream(mOutputTempFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bos);

        for (int i = 0; i < shorts.length; i++) {
            dos.writeShort(shorts[i]);
        }
        dos.close();
        Log.d("gg", "bigtolittle: =" + shortSize);
        return outputPath;
    }
}
