package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

/** Flutter's loader, whose engine's default font manager is warmed up on the main thread. */
public final class FontLoader {
    public final Engine engine;

    public FontLoader(Engine engine) {
        this.engine = engine;
    }

    public static final class Engine {
        public final FlutterJNI fontManager;

        public Engine(FlutterJNI fontManager) {
            this.fontManager = fontManager;
        }
    }
}
