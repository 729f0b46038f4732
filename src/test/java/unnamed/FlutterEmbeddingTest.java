/*
 * Tests Flutter embedding pieces one at a time under Robolectric, giving each a message,
 * configuration, view event or image and checking what it reports back. The nested Engine acts as
 * the engine side of a BinaryMessenger. It records every call sent to it, and through call it
 * encodes a method call, hands it to the registered handler and captures the decoded reply
 * envelope. The image test replaces FlutterJNI's header callback with a shadow that records its
 * arguments, so the reported size can be read without native code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Looper;
import android.view.View;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.AppHost;

/** The Flutter embedding pieces, each through its own public call. */
@RunWith(RobolectricTestRunner.class)
public class FlutterEmbeddingTest {
    /**
     * One codec instance builds the messages the tests send and reads the ones they get back, so
     * both sides agree on the wire format.
     */
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;

    /** The engine's side of the messenger. */
    static final class Engine implements BinaryMessenger {
        /**
         * Holds only the last handler registered. A second channel built on the same Engine
         * replaces the first, and call throws NullPointerException if no channel has registered
         * yet.
         */
        Handler handler;
        final List<MethodCall> sent = new ArrayList<>();

        public void send(String channel, ByteBuffer message, BinaryReply reply) {
            // flip makes the bytes from zero up to the current position readable, so the sender
            // must leave the buffer positioned at its end. The reply callback is ignored.
            sent.add(CODEC.decodeMethodCall(message.flip()));
        }

        public void setMessageHandler(String channel, Handler handler) {
            this.handler = handler;
        }

        /**
         * Returns a one-slot array so the lambda can store into it. The slot is filled before call
         * returns only if the handler replies synchronously, and it stays null otherwise.
         */
        Object[] call(String method, Object args) {
            Object[] answer = new Object[1];
            handler.onMessage(CODEC.encodeMethodCall(new MethodCall(method, args, 9, false)).flip(),
                    reply -> answer[0] = CODEC.decodeEnvelope(reply.flip()));
            return answer;
        }
    }

    /** Calls and results both ways are the app's path (MainActivityTest); here the errors. */
    @Test
    public void codecErrors() {
        // An error envelope decodes into a thrown EnvelopeException whose code and message come
        // from the encoded error. Its details hold the throwable's text, beginning with its class
        // name and message.
        try {
            CODEC.decodeEnvelope(CODEC.encodeErrorEnvelope("BUSY", "in use", new IllegalStateException("x")).flip());
            fail();
        } catch (EnvelopeException e) {
            assertEquals("BUSY in use", e.code + " " + e.getMessage());
            assertTrue(((String) e.details).startsWith("java.lang.IllegalStateException: x"));
        }
        // Bytes left after a result; an unknown status.
        for (byte[] bad : new byte[][] {{0, 0, 0, 0, 0}, {2, 0}}) {
            try {
                // Both inputs fail with the same message, so the test shows only that each was
                // rejected, not which check fired.
                CODEC.decodeEnvelope(ByteBuffer.wrap(bad));
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals("Envelope corrupted", e.getMessage());
            }
        }
        // On MainActivity's channels: a handler that throws.
        AppHost host = new AppHost(new PrintStream(OutputStream.nullOutputStream())).launch(null);
        // A string value where the handler throws comes back as an error reply naming the method,
        // instead of the exception escaping.
        assertTrue(host.command("setReceiveVolume {\"value\":\"x\"}").startsWith("error setReceiveVolume error class java.lang.String"));
    }

    @Test
    public void restorationAnswersOrParks() {
        // Both RestorationChannels register on this one Engine. The second replaces the first, so
        // each get goes to the channel built just before it.
        Engine engine = new Engine();
        new RestorationChannel(engine, true);
        engine.call("put", new byte[] {9});
        // With true passed in, get leaves the answer slot null even after a put.
        assertNull(engine.call("get", null)[0]);

        new RestorationChannel(engine, false);
        // With false, get answers at once with a map whose enabled entry is true.
        assertEquals(true, ((Map<?, ?>) engine.call("get", null)[0]).get("enabled"));
    }

    @Test
    public void keyReplyGivesHandledFlag() {
        KeyEventSink sink = new KeyEventSink();
        // A one-byte reply of 1 reports handled as true, and a null reply reports false.
        new KeyEventReplyHandler(sink).reply(ByteBuffer.allocateDirect(1).put((byte) 1));
        assertEquals(true, sink.value);
        new KeyEventReplyHandler(sink).reply(null);
        assertEquals(false, sink.value);
    }

    @Test
    public void localesParsedAndSent() {
        // Both underscore and hyphen separators parse. In the three-part form the middle part is
        // the script: zh_Hant_TW gives language zh, script Hant and region TW.
        Locale zh = LocaleUpdater.parseLocale("zh_Hant_TW");
        assertEquals(new Locale.Builder().setLanguage("zh").setScript("Hant").setRegion("TW").build(), zh);
        assertEquals(Locale.US, LocaleUpdater.parseLocale("en-US"));
        Engine engine = new Engine();
        Configuration config = new Configuration();
        config.setLocales(new LocaleList(Locale.KOREA, zh));
        new LocaleUpdater(Robolectric.buildActivity(Activity.class).get(), new LocaleChannel(engine)).sendLocales(config);
        assertEquals("setLocale", engine.sent.get(0).method);
        // Each locale is sent as four strings, in the order language, country, script and variant,
        // with empty strings for absent parts. KOREA gives ko, KR and two empties; zh gives zh,
        // TW, Hant and an empty variant.
        assertEquals(Arrays.asList("ko", "KR", "", "", "zh", "TW", "Hant", ""), engine.sent.get(0).arguments);
    }

    @Test
    public void systemUiChangeHandledLater() {
        View view = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
        List<Boolean> overlaysVisible = new ArrayList<>();
        SystemUiListener listener = new SystemUiListener(overlaysVisible::add, view);
        // Neither change reaches the callback at once. Both are posted to the main looper and
        // delivered in order when it idles: the fullscreen flag reports overlays hidden (false),
        // and 0 reports them visible (true).
        listener.onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
        listener.onSystemUiVisibilityChange(0);
        assertTrue(overlaysVisible.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), overlaysVisible);
    }

    @Implements(FlutterJNI.class)
    public static final class ShadowFlutterJNI {
        /**
         * Static and never cleared, so it reflects a single run only if no other test in the same
         * class loader triggers the callback.
         */
        static final List<Long> reported = new ArrayList<>();

        @Implementation
        protected static void nativeImageHeaderCallback(long address, int width, int height) {
            reported.addAll(Arrays.asList(address, (long) width, (long) height));
        }
    }

    @Test
    @Config(shadows = ShadowFlutterJNI.class, instrumentedPackages = "io.flutter")
    public void imageHeaderSetsDecoderAndReportsSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 bitmap, so the header callback should report width 3 and height 2. PNG is
        // lossless, so the quality argument of 0 is ignored.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
        MethodCallHandler holder = new MethodCallHandler();
        holder.callback = new DecodeCallback(42);
        int[] allocator = new int[1];
        // The listener runs inside the decoder's header callback, where the allocator can still be
        // changed. Reading it back shows that the listener chose the software allocator.
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())), (decoder, info, source) -> {
            new ImageHeaderListener(holder).onHeaderDecoded(decoder, info, source);
            allocator[0] = decoder.getAllocator();
        });
        assertEquals(ImageDecoder.ALLOCATOR_SOFTWARE, allocator[0]);
        // The 42 given to DecodeCallback is reported first, followed by the width and height.
        assertEquals(Arrays.asList(42L, 3L, 2L), ShadowFlutterJNI.reported);
    }

    @Test
    public void windowTokenHandedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<IBinder> tokens = new ArrayList<>();
        View view = new View(activity);
        // The listener hands on the window token on the first attach only. Detaching by setting
        // other content and then reattaching the same view adds nothing, so the list holds exactly
        // the window's own token.
        view.addOnAttachStateChangeListener(new ActivityAttachListener((token, owner) -> tokens.add(token), activity));
        activity.setContentView(view);
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        assertEquals(Arrays.asList(activity.getWindow().getAttributes().token), tokens);
    }
}
