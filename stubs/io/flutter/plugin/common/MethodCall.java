// Stands in for the Flutter engine's class of this name: a method call on a channel, its arguments
// passed as they are, with no codec.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument of that key, where the arguments are a map; null where they are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Only Map arguments work here; Flutter's argument also reads a JSONObject.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
