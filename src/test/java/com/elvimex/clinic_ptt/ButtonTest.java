package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;
import stubs.RadioServer;

/** Media and headset buttons drive talk by button mode; a remote is learned. */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
    private RadioServer server;
    private AppHost host;

    @After
    public void stop() throws Exception {
        if (host != null) {
            host.close();
        }
        server.stop(1000);
    }

    /** On shift with a plain Bluetooth headset (not a known multi-button one); returns the line index. */
    private int onShift() throws Exception {
        int port = AppHost.freePort();
        server = new RadioServer(port, Map.of("tok-a", "101"));
        server.start();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        host.command("connect {\"url\":\"http://127.0.0.1:" + port + "\",\"token\":\"tok-a\",\"radioGroup\":\"DESK\"}");
        return host.await(0, "\"shift.started\"");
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
        at = host.await(at, "\"talk.started\"");
        keys("79 up");
        at = host.await(at, "\"talk.ended\"");
        // A 100 ms tap is no talk: once the double-tap window has passed it replays (nothing yet).
        keys("79 down");
        host.pump(100);
        keys("79 up");
        int tap = at;
        at = host.await(at, "다시 들을 음성이 없습니다");
        assertEquals(0, host.count(tap, "\"talk.started\""));
        tap = at;
        // Two taps inside the window ask for a voice call instead of two replays.
        keys("85 down", "85 up", "85 down", "85 up");
        at = host.await(at, "\"voice.call\"");
        assertTrue(host.lines.get(at - 1), host.lines.get(at - 1).contains("\"active\":true"));
        assertEquals(0, host.count(tap, "다시 들을 음성이 없습니다"));
    }

    @Test
    public void holdModeTalksWhileHeldAndToggleModeOnEachPress() throws Exception {
        int at = onShift();
        host.command("setRadioOptions {\"buttonMode\":\"hold\"}");
        keys("79 down");
        at = host.await(at, "\"floor.granted\"");
        keys("79 up");
        at = host.await(at, "\"talk.ended\"");
        host.command("setRadioOptions {\"buttonMode\":\"toggle\"}");
        keys("79 down", "79 up");
        int started = host.await(at, "\"floor.granted\"");
        assertEquals(0, host.count(at, "\"talk.ended\""));
        keys("79 down", "79 up");
        at = host.await(started, "\"talk.ended\"");
        // STOP ends a talk in any mode.
        keys("79 down", "79 up");
        at = host.await(at, "\"floor.granted\"");
        keys("86 down", "86 up");
        host.await(at, "\"talk.ended\"");
    }

    @Test
    public void learnRemoteTakesTheNextKeyAndTheLearnedKeyTalks() throws Exception {
        int at = onShift();
        // An external device's key is not the app's before it is learned.
        keys("66 down Ring Remote", "66 up Ring Remote");
        at = host.await(at, "key not handled");
        host.command("learnRemote");
        keys("66 down Ring Remote", "66 up Ring Remote");
        at = host.await(at, "\"learned\":true");
        at = host.await(at, "\"remoteName\":\"Ring Remote\"");
        host.pump(1000);
        assertEquals(0, host.count(at, "\"talk.started\""));
        // The learned key is the talk button now; its release reports how long it was held.
        keys("66 down Ring Remote");
        at = host.await(at, "\"talk.started\"");
        keys("66 up Ring Remote");
        int up = host.await(at, "\"remoteHoldMs\"");
        Matcher hold = Pattern.compile("\"remoteHoldMs\":(\\d+)").matcher(host.lines.get(up - 1));
        assertTrue(hold.find());
        assertTrue(hold.group(1), Long.parseLong(hold.group(1)) >= 320);
        host.await(at, "\"talk.ended\"");
    }

    @Test
    public void aSelectedHeadsetPlaysTheCueAndTalksOnEachPress() throws Exception {
        int at = onShift();
        host.pump(1000); // the shift's start tone has ended: the cue needs the normal audio mode
        assertTrue(host.command("selectButtonHeadset {\"name\":\"Other\"}").startsWith("error selectButtonHeadset HEADSET"));
        assertTrue(host.command("selectButtonHeadset {\"name\":\"Buds\"}").contains("\"controlKind\":\"headset\""));
        host.command("activateHeadsetButton");
        at = host.await(at, "확인음 후 멀티버튼을");
        host.await(at, "speaker played");
        keys("79 down", "79 up");
        at = host.await(at, "\"floor.granted\"");
        host.pump(400);
        keys("79 down", "79 up");
        host.await(at, "\"talk.ended\"");
    }
}
