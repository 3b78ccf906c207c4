/*
 * Stand-in for Fabric's kit loader, which no registry here serves: it keeps the kits that the app
 * starts, one of each kind, for the kits' own getInstance.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static final Map<Class<?>, Object> kits = new HashMap<Class<?>, Object>();

    public static synchronized void with(Context context, Object kit) {
        kits.put(kit.getClass(), kit);
    }

    public static synchronized <T> T getKit(Class<T> kind) {
        // Returns null when with was never called, where the real Fabric throws because it is not
        // initialised.
        return kind.cast(kits.get(kind));
    }
}
