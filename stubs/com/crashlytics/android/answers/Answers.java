/*
 * Stand-in for the Answers kit, which no registry here serves: custom events are written to the
 * log under the tag "Answers" instead of being sent.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Answers {

    /** The kit started by Fabric.with, or null before it. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
