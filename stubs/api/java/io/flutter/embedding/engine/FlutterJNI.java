package io.flutter.embedding.engine;

/**
 * Stands in for the Flutter engine's JNI entry point (io.flutter.embedding.engine.FlutterJNI),
 * which no package registry serves. Only the members the app calls are here.
 */
public final class FlutterJNI {
    /** Tells the engine's image generator at address the decoded image's width and height. */
    public static void nativeImageHeaderCallback(long address, int width, int height) {
        // The native engine receives the size here; without an engine there is no one to tell.
    }

    /** Warms up the engine's default font manager; without an engine there is nothing to warm. */
    public void prefetchDefaultFontManager() {
    }
}
