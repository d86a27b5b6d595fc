package com.synezo.rycos;

/**
 * Build constants (what Gradle generates for an Android build). DEBUG is set by the build command:
 * -Drycos.debug=true (a Maven user property, so it also reaches the test JVM); release otherwise.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.getBoolean("rycos.debug");

    private BuildConfig() {
    }
}
