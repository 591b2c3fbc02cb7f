// Stands in for the Flutter engine's interface of this name: the host that routes a channel's calls
// from Dart to its handler and hands a plugin's calls back to Dart, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Routes the calls that Dart sends on the channel to the handler (none when it is null). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call from a plugin on the channel back to Dart. */
    void send(String channel, MethodCall call);
}
