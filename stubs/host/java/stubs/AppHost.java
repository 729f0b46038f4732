/*
 * Stand-in for the Flutter engine and the Dart UI, and for the part of Android that Robolectric
 * leaves out (no registry serves either). It starts MainActivity under Robolectric, hands it a
 * BinaryMessenger, reads commands from stdin, sends each as a method call encoded with the app's own
 * StandardMethodCodec and prints every reply and event as one line. It keeps the paused main looper
 * running in step with the wall clock, starts the service the activity asks for and destroys it after
 * stopSelf, answers permission requests and prints the intents the app starts. Test scope only.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.elvimex.clinic_ptt.MainActivity;
import com.elvimex.clinic_ptt.PttService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import unnamed.BinaryMessenger;
import unnamed.BinaryReply;
import unnamed.EnvelopeException;
import unnamed.MethodCall;
import unnamed.StandardMethodCodec;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost implements BinaryMessenger {
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;

    private final PrintStream out;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** Every line printed, for the tests. */
    public final List<String> lines = new ArrayList<>();
    public ActivityController<MainActivity> activityController;
    public MainActivity activity;
    public ServiceController<PttService> serviceController;
    public boolean denyPermissions;
    private ShadowActivity.PermissionsRequest answered;
    private long clockAt = System.currentTimeMillis();

    public AppHost(PrintStream out) {
        this.out = out;
        if (Security.getProvider(HostKeyStore.NAME) == null) {
            Security.addProvider(new HostKeyStore());
        }
        Devices.install();
    }

    /** Starts MainActivity with the launching intent (a talk link as its data, or none). */
    public AppHost launch(String data) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        activityController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = activityController.get();
        activity.configure(this);
        deliver(MainActivity.EVENT_CHANNEL, encode("listen", null), r -> { });
        pump(0);
        return this;
    }

    // ---- the messenger, as the engine's ----

    /** A message from the app: an event on the event channel; no Dart handler answers the rest. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        if (channel.equals(MainActivity.EVENT_CHANNEL)) {
            print("event " + json(decodeEnvelope(message)));
        } else if (reply != null) {
            reply.reply(null);
        }
    }

    /** A message from the Dart side to the app's handler on channel. */
    private void deliver(String channel, ByteBuffer message, BinaryReply reply) {
        Handler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(readable(message), reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, Handler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // ---- commands ----

    /**
     * Runs one console line: METHOD [json] on the main channel, rec METHOD [json] on the recorder
     * channel, or a :command. Returns the reply line of a method call, if it came within 10 s.
     */
    public String command(String line) {
        line = line.trim();
        if (line.isEmpty()) {
            return null;
        }
        if (line.startsWith(":")) {
            device(line.substring(1));
            return null;
        }
        String channel = MainActivity.MAIN_CHANNEL;
        if (line.startsWith("rec ")) {
            channel = MainActivity.RECORDER_CHANNEL;
            line = line.substring(4).trim();
        }
        int space = line.indexOf(' ');
        String method = space < 0 ? line : line.substring(0, space);
        Object args = null;
        if (space >= 0) {
            try {
                args = fromJson(new JSONTokener(line.substring(space + 1).trim()).nextValue());
            } catch (JSONException e) {
                print("bad arguments: " + e.getMessage());
                return null;
            }
        }
        String[] answer = new String[1];
        deliver(channel, encode(method, args), reply -> {
            String text;
            if (reply == null) {
                text = "reply " + method + " notImplemented";
            } else {
                try {
                    text = "reply " + method + " " + json(CODEC.decodeEnvelope(readable(reply)));
                } catch (EnvelopeException e) {
                    text = "error " + method + " " + e.code + " " + e.getMessage();
                } catch (IllegalArgumentException e) {
                    // As on the Dart side: an error envelope that also carries a stack trace.
                    ByteBuffer envelope = reply.position(1);
                    text = "error " + method + " " + unnamed.StandardMessageCodec.readValue(envelope) + " " + unnamed.StandardMessageCodec.readValue(envelope);
                }
            }
            answer[0] = text;
            print(text);
        });
        long until = System.currentTimeMillis() + 10000;
        do {
            pump(answer[0] == null ? 10 : 0);
        } while (answer[0] == null && System.currentTimeMillis() < until);
        return answer[0];
    }

    private void device(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "grant":
                denyPermissions = false;
                break;
            case "deny":
                denyPermissions = true;
                break;
            case "wait":
                pump(Long.parseLong(words[1]));
                break;
            case "mic":
                Devices.tone = words[1].equals("tone");
                break;
            case "headset":
                Devices.headset(words[1], line.substring(line.indexOf(words[1]) + words[1].length()).trim());
                break;
            case "unplug":
                Devices.unplug();
                break;
            case "screen":
                Devices.screen(words[1].equals("on"));
                break;
            case "key":
                if (!Devices.key(Integer.parseInt(words[1]), words[2].equals("down"),
                        words.length > 3 ? line.substring(line.indexOf(words[2]) + words[2].length()).trim() : null)) {
                    print("key not handled");
                }
                break;
            case "say":
                if (!Devices.say(line.substring(4))) {
                    print("nobody is listening");
                }
                break;
            case "notify":
                // A tap on the service notification's action N (0 talk toggle, 1 stop).
                try {
                    shadowOf(serviceController.get()).getLastForegroundNotification().actions[Integer.parseInt(words[1])].actionIntent.send();
                } catch (Exception e) {
                    print("no notification action " + words[1]);
                }
                break;
            default:
                print("unknown command :" + words[0]);
        }
    }

    // ---- Android's part ----

    /** Ends the running service, as the system does when the app goes away. */
    public void close() {
        if (serviceController != null) {
            serviceController.destroy();
            serviceController = null;
        }
    }

    /** Runs the main looper in step with the wall clock for ms, doing the host's duties. */
    public void pump(long ms) {
        long until = System.currentTimeMillis() + ms;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clockAt)));
            clockAt = now;
            duties();
            if (System.currentTimeMillis() < until) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (System.currentTimeMillis() < until);
    }

    private long playedReported;

    private void duties() {
        long played = Devices.played.get();
        if (played != playedReported && System.currentTimeMillis() - Devices.lastPlayedAt > 300) {
            playedReported = played;
            print("speaker played " + played + " bytes");
        }
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                if (denyPermissions) {
                    shadowApp.denyPermissions(request.requestedPermissions[i]);
                    results[i] = PackageManager.PERMISSION_DENIED;
                } else {
                    shadowApp.grantPermissions(request.requestedPermissions[i]);
                }
            }
            print("permissions " + String.join(",", request.requestedPermissions) + (denyPermissions ? " denied" : " granted"));
            // As the system's answer does: the activity may ask again (else it answers a new request empty at once).
            org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            if (serviceController != null) {
                serviceController.withIntent(started).startCommand(0, 2);
            } else {
                serviceController = Robolectric.buildService(PttService.class, started).create().startCommand(0, 1);
                print("service started");
            }
        }
        if (serviceController != null && shadowOf(serviceController.get()).isStoppedBySelf()) {
            serviceController.destroy();
            serviceController = null;
            print("service stopped");
        }
        for (Intent started; (started = shadowActivity.getNextStartedActivity()) != null
                || (started = shadowApp.getNextStartedActivity()) != null; ) {
            print("intent " + started.getAction() + (started.getData() == null ? "" : " " + started.getData()));
        }
    }

    // ---- codec helpers ----

    private static ByteBuffer encode(String method, Object args) {
        return CODEC.encodeMethodCall(new MethodCall(method, args, 9, false));
    }

    /** Encoded buffers end at their position; the engine hands them on from position 0. */
    private static ByteBuffer readable(ByteBuffer buffer) {
        if (buffer.position() > 0) {
            buffer.flip();
        }
        return buffer;
    }

    private static Object decodeEnvelope(ByteBuffer buffer) {
        return CODEC.decodeEnvelope(readable(buffer));
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String json(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? "null" : wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }

    private void print(String line) {
        lines.add(line);
        out.println(line);
        out.flush();
    }

    /** The lines printed since index from that start with prefix. */
    public List<String> linesFrom(int from, String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : lines.subList(from, lines.size())) {
            if (line.startsWith(prefix)) {
                found.add(line);
            }
        }
        return found;
    }

    /**
     * Pumps until a line at index from or later holds every part; returns the index after that line.
     * Fails with the lines seen if none comes within 15 s.
     */
    public int await(int from, String... parts) {
        long until = System.currentTimeMillis() + 15000;
        while (true) {
            for (int i = from; i < lines.size(); i++) {
                String line = lines.get(i);
                if (Arrays.stream(parts).allMatch(line::contains)) {
                    return i + 1;
                }
            }
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("no " + String.join(" ", parts) + " in " + lines.subList(from, lines.size()));
            }
            pump(50);
        }
    }

    /** Pumps until done holds; fails naming what after 15 s. */
    public void waitFor(String what, BooleanSupplier done) {
        for (long until = System.currentTimeMillis() + 15000; !done.getAsBoolean(); pump(50)) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("waited 15 s for " + what);
            }
        }
    }

    /** How many lines since index from contain text. */
    public long count(int from, String text) {
        return lines.subList(from, lines.size()).stream().filter(line -> line.contains(text)).count();
    }

    /** A port nothing listens on just now. */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // ---- the program ----

    /** The console session, run inside Robolectric's environment by main. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppHost host = new AppHost(System.out).launch(System.getProperty("apphost.link"));
            ConcurrentLinkedQueue<String> input = new ConcurrentLinkedQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line; (line = in.readLine()) != null; ) {
                        input.add(line);
                    }
                } catch (Exception ignored) {
                }
                input.add(":quit");
            });
            reader.setDaemon(true);
            reader.start();
            while (true) {
                String line = input.poll();
                if (line == null) {
                    host.pump(20);
                } else if (line.trim().equals(":quit")) {
                    break;
                } else {
                    host.command(line);
                }
            }
            host.close();
        }
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println("host failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
