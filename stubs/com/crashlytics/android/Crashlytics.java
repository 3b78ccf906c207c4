/*
 * Stand-in for the Crashlytics kit, which no registry here serves. The app only hands it to
 * Fabric.with; crash reports are left to the host.
 */
package com.crashlytics.android;

/**
 * Has no members here, unlike the real Crashlytics kit.
 */
public class Crashlytics {
}
