package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;
import stubs.RadioServer;

/** Job 10: media and headset buttons drive talk by button mode; a remote is learned. */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
    private RadioServer server;
    private AppHost host;

    @After
    public void stop() throws Exception {
        if (host != null && host.serviceController != null) {
            host.serviceController.destroy();
        }
        server.stop(1000);
    }

    /** On shift with a plain Bluetooth headset (not a known multi-button one); returns the line index. */
    private int onShift() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new RadioServer(port, Map.of("tok-a", "101"));
        server.start();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        host.command("connect {\"url\":\"http://127.0.0.1:" + port + "\",\"token\":\"tok-a\",\"radioGroup\":\"DESK\"}");
        return await(0, "\"shift.started\"");
    }

    /** Pumps until a line from index from contains text; returns the index after that line. */
    private int await(int from, String text) {
        long until = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < until) {
            for (int i = from; i < host.lines.size(); i++) {
                if (host.lines.get(i).contains(text)) {
                    return i + 1;
                }
            }
            host.pump(50);
        }
        fail("no " + text + " in " + host.lines.subList(from, host.lines.size()));
        return -1;
    }

    private long count(int from, String text) {
        return host.lines.subList(from, host.lines.size()).stream().filter(line -> line.contains(text)).count();
    }

    private void keys(String... commands) {
        for (String command : commands) {
            host.command(":key " + command);
        }
    }

    @Test
    public void gestureModeTellsLongPressDoubleTapAndLoneTapApart() throws Exception {
        int at = onShift();
        // A press held past the hold threshold talks until it is released.
        keys("79 down");
        at = await(at, "\"talk.started\"");
        keys("79 up");
        at = await(at, "\"talk.ended\"");
        // A 100 ms tap is no talk: once the double-tap window has passed it replays (nothing yet).
        keys("79 down");
        host.pump(100);
        keys("79 up");
        int tap = at;
        at = await(at, "다시 들을 음성이 없습니다");
        assertEquals(0, count(tap, "\"talk.started\""));
        tap = at;
        // Two taps inside the window ask for a voice call instead of two replays.
        keys("85 down", "85 up", "85 down", "85 up");
        at = await(at, "\"voice.call\"");
        assertTrue(host.lines.get(at - 1), host.lines.get(at - 1).contains("\"active\":true"));
        assertEquals(0, count(tap, "다시 들을 음성이 없습니다"));
    }

    @Test
    public void holdModeTalksWhileHeldAndToggleModeOnEachPress() throws Exception {
        int at = onShift();
        host.command("setRadioOptions {\"buttonMode\":\"hold\"}");
        keys("79 down");
        at = await(at, "\"floor.granted\"");
        keys("79 up");
        at = await(at, "\"talk.ended\"");
        host.command("setRadioOptions {\"buttonMode\":\"toggle\"}");
        keys("79 down", "79 up");
        int started = await(at, "\"floor.granted\"");
        assertEquals(0, count(at, "\"talk.ended\""));
        keys("79 down", "79 up");
        at = await(started, "\"talk.ended\"");
        // STOP ends a talk in any mode.
        keys("79 down", "79 up");
        at = await(at, "\"floor.granted\"");
        keys("86 down", "86 up");
        await(at, "\"talk.ended\"");
    }

    @Test
    public void learnRemoteTakesTheNextKeyAndTheLearnedKeyTalks() throws Exception {
        int at = onShift();
        // An external device's key is not the app's before it is learned.
        keys("66 down Ring Remote", "66 up Ring Remote");
        at = await(at, "key not handled");
        host.command("learnRemote");
        keys("66 down Ring Remote", "66 up Ring Remote");
        at = await(at, "\"learned\":true");
        at = await(at, "\"remoteName\":\"Ring Remote\"");
        host.pump(1000);
        assertEquals(0, count(at, "\"talk.started\""));
        // The learned key is the talk button now; its release reports how long it was held.
        keys("66 down Ring Remote");
        at = await(at, "\"talk.started\"");
        keys("66 up Ring Remote");
        int up = await(at, "\"remoteHoldMs\"");
        Matcher hold = Pattern.compile("\"remoteHoldMs\":(\\d+)").matcher(host.lines.get(up - 1));
        assertTrue(hold.find());
        assertTrue(hold.group(1), Long.parseLong(hold.group(1)) >= 320);
        await(at, "\"talk.ended\"");
    }

    @Test
    public void aSelectedHeadsetPlaysTheCueAndTalksOnEachPress() throws Exception {
        int at = onShift();
        host.pump(1000); // the shift's start tone has ended: the cue needs the normal audio mode
        assertTrue(host.command("selectButtonHeadset {\"name\":\"Other\"}").startsWith("error selectButtonHeadset HEADSET"));
        assertTrue(host.command("selectButtonHeadset {\"name\":\"Buds\"}").contains("\"controlKind\":\"headset\""));
        host.command("activateHeadsetButton");
        at = await(at, "확인음 후 멀티버튼을");
        await(at, "speaker played");
        keys("79 down", "79 up");
        at = await(at, "\"floor.granted\"");
        host.pump(400);
        keys("79 down", "79 up");
        await(at, "\"talk.ended\"");
    }
}
