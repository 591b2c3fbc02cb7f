/*
 * Checks pcm2Mp3 end to end. It writes one second of a 440 Hz sine as raw 16-bit little-endian
 * mono PCM at 16000 samples a second. It expects the reply to be the path of an mp3 beside it with
 * the same base name, and decodes that mp3 with JLayer to confirm the rate, the length and the
 * pitch. Refusals are checked separately.
 */
package io.flutter.plugins.audio_format_conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugins.Reply;
import io.flutter.plugins.example.ExampleActivity;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioFormatConversionPluginTest {
    private static final String CHANNEL = "com.ch.flutter.plugins/audio_format";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    @Test
    public void pcm2Mp3AnswersAnMp3OfTheSameTone() throws Exception {
        File pcm = folder.newFile("tone.pcm");
        // 16000 samples of 2 bytes each: 32000 bytes, one second at 16 kHz.
        ByteBuffer tone = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) {
            // Sample i has phase 2π·440·i/16000; amplitude 8000 stays well inside a short's range
            // of 32767.
            tone.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        Files.write(pcm.toPath(), tone.array());

        Reply reply = Reply.call(host, CHANNEL, "pcm2Mp3", "audioPath", pcm.getPath());

        File mp3 = new File(folder.getRoot(), "tone.mp3");
        // Read with no device in between, so the conversion has to reply before the call returns.
        assertEquals(mp3.getPath(), reply.success);
        // 440 Hz crosses zero 880 times a second: count the crossings in the middle half second.
        Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
        Decoder decoder = new Decoder();
        int index = 0;
        int crossings = 0;
        short last = 0;
        for (Header header; (header = bitstream.readFrame()) != null; bitstream.closeFrame()) {
            SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            assertEquals(16000, samples.getSampleFrequency());
            for (int i = 0; i < samples.getBufferLength(); i++, index++) {
                short sample = samples.getBuffer()[i];
                // Indexes 4001 to 12000 are 8000 samples, half a second, so 440 Hz gives about 440
                // sign changes with the edges left out; a zero sample counts as positive.
                if (index > 4000 && index <= 12000 && (sample < 0) != (last < 0)) {
                    crossings++;
                }
                last = sample;
            }
        }
        // At least the input's 16000 samples; more is allowed, since frames come whole.
        assertTrue("decoded samples: " + index, index >= 16000);
        assertTrue("zero crossings: " + crossings, Math.abs(crossings - 440) < 20);
    }

    @Test
    public void pcm2Mp3WithoutAPathAndOtherMethodsAreRefused() {
        // An empty path and a missing one are both refused with code invalid audioPath.
        assertEquals("invalid audioPath", Reply.call(host, CHANNEL, "pcm2Mp3", "audioPath", "").error);
        assertEquals("invalid audioPath", Reply.call(host, CHANNEL, "pcm2Mp3").error);
        assertTrue(Reply.call(host, CHANNEL, "mp32Pcm", "audioPath", "a.mp3").notImplemented);
    }
}
