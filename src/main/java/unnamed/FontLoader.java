package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

/** Flutter's loader, whose engine's default font manager is warmed up on the main thread. */
public final class FontLoader {
    public Engine engine;

    public static final class Engine {
        public FlutterJNI flutterJNI;
    }
}
