/*
 * Runs one call from the command line against a fresh host. The call property is split on
 * whitespace into channel, method and key=value words, with value typing each value. The device is
 * built from the image and deny properties, and the call goes out with a Result that prints
 * whichever answer comes. play then answers whatever the plugin started. Because of the split, a
 * quoted value cannot contain spaces.
 */
package io.flutter.plugins.example;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the example host under Robolectric and sends it the one method call given on the command
 * line (the README shows how): -Dcall="channel method key=value ...", with true and false as
 * booleans, whole numbers as ints, numbers with a point as doubles, and the rest, or a value in
 * double quotes, as strings; -Dimage=file is what the camera takes and the gallery holds; -Ddeny=true
 * denies permission requests. It prints the reply and each call back to Dart. This is the example's
 * entry, not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        String[] words = System.getProperty("call", "").trim().split("\\s+");
        // A missing or empty property splits to one empty word and lands here too.
        if (words.length < 2) {
            throw new IllegalArgumentException("usage: -Dcall=\"channel method key=value ...\"");
        }
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 2; i < words.length; i++) {
            // Limit 2 keeps later = signs in the value, so payInfo=app_id=1&biz_content=x gives
            // the key payInfo; every word after the method must hold an =.
            String[] pair = words[i].split("=", 2);
            arguments.put(pair[0], value(pair[1]));
        }
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        String image = System.getProperty("image");
        // Boolean.getBoolean is true only for the text true, in any case.
        ExampleDevice device = new ExampleDevice(host, image == null ? null : new File(image), Boolean.getBoolean("deny"));
        System.out.println("Dart calls " + words[0] + ": " + words[1] + " " + arguments);
        host.call(words[0], words[1], arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("reply: success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("reply: error " + errorCode + ": " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                System.out.println("reply: not implemented");
            }
        });
        device.play();
    }

    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        } else if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        } else if (text.matches("-?\\d*\\.\\d+")) {
            return Double.valueOf(text);
        }
        // Quotes keep typed-looking text a string: 42 written in double quotes gives the string
        // 42.
        return text.matches("\".*\"") ? text.substring(1, text.length() - 1) : text;
    }
}
