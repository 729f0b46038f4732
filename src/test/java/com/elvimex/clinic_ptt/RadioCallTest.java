/*
 * Drives the app through an AppHost against a RadioServer stub that maps token tok-a to user 101,
 * and checks how calls posted for that user show up as events and are answered. Each test starts a
 * shift with a Bluetooth headset attached, and stop() closes the host and then the server. press()
 * sends media key 79 down and up. newCall() posts a call and waits for the radio.calls event that
 * carries its id. Both return log indexes that later awaits search from.
 */
package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import stubs.AppHost;
import stubs.RadioServer;

/** Radio calls arrive from the server and are answered in the app or with the media button. */
@RunWith(RobolectricTestRunner.class)
public class RadioCallTest {
    private RadioServer server;
    private AppHost host;

    @Before
    public void startShift() throws Exception {
        int port = AppHost.freePort();
        server = new RadioServer(port, Map.of("tok-a", "101"));
        server.start();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        host.command("connect {\"url\":\"http://127.0.0.1:" + port + "\",\"token\":\"tok-a\",\"callsign\":\"Desk 1\",\"radioGroup\":\"DESK\"}");
        host.await(0, "\"type\":\"shift.started\"");
    }

    @After
    public void stop() throws Exception {
        host.close();
        server.stop(1000);
    }

    /** Presses the media button count times at one instant of the app's clock, or holds it for holdMs. */
    private int press(int count, long holdMs) {
        // The log size before the presses, so callers await only events that the presses caused.
        int from = host.lines.size();
        for (int i = 0; i < count; i++) {
            host.command(":key 79 down");
            // Pumping between down and up lets holdMs pass on the host, so a value above zero
            // makes a held press rather than a tap.
            host.pump(holdMs);
            host.command(":key 79 up");
        }
        return from;
    }

    private int newCall(String text) throws Exception {
        int from = host.lines.size();
        String id = server.call("101", text).getString("id");
        host.await(from, "\"type\":\"radio.calls\"", "\"id\":\"" + id + "\"");
        // Returns the size after the call's event rather than before, so the next await skips it.
        return host.lines.size();
    }

    @Test
    public void callIsAnsweredWithOnePressAndClosedInTheApp() throws Exception {
        int from = host.lines.size();
        server.call("101", "Room 3");
        host.await(from, "\"type\":\"radio.selection\"", "\"callId\":\"1\"");
        Vibrator vibrator = host.serviceController.get().getSystemService(Vibrator.class);
        assertEquals(70L, shadowOf(vibrator).getMilliseconds());
        assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(tone -> tone.type() == 25));

        // One press on the only open call moves it to RECEIVED at version 2, and the DONE answer
        // below must quote that version.
        from = host.await(press(1, 0), "\"type\":\"radio.calls\"", "\"status\":\"RECEIVED\"", "\"version\":2");
        host.command("respondRadioCall {\"callId\":\"1\",\"action\":\"DONE\",\"version\":2,\"outcome\":\"seen\"}");
        host.await(from, "\"type\":\"radio.calls\"", "\"calls\":[]");
        assertTrue(server.openCalls().isEmpty());
    }

    @Test
    public void pressCountsGiveArrivedDoneAndDeclined() throws Exception {
        newCall("Room 4");
        // Two quick presses mark the call ARRIVED and one held press closes it as DONE; later,
        // three quick presses decline a fresh call outright.
        host.await(press(2, 0), "\"type\":\"radio.calls\"", "\"status\":\"ARRIVED\"");
        host.await(press(1, 2500), "\"type\":\"radio.calls\"", "\"calls\":[]");
        assertEquals("DONE", server.answers.get("1"));
        newCall("Room 5");
        host.await(press(3, 0), "\"type\":\"radio.calls\"", "\"calls\":[]");
        assertEquals("DECLINED", server.answers.get("2"));
        assertTrue(server.openCalls().isEmpty());
    }

    @Test
    public void pressWithSeveralCallsAndNoneSelectedGetsTheNotice() throws Exception {
        newCall("Room 6");
        int from = newCall("Room 7");
        // An empty callId clears the selection, so with two calls open a press cannot choose one
        // and gets only the notice.
        host.command("selectRadioCall {\"callId\":\"\"}");
        host.await(from, "\"type\":\"radio.selection\"", "\"callId\":\"\"");
        from = host.await(press(1, 0), "\"type\":\"notice\"", "호출이 여러 개입니다");
        host.pump(1000);
        // No radio.calls event appears after a second of pumping, so that press changed no call.
        assertTrue(host.linesFrom(from, "event ").stream().noneMatch(line -> line.contains("radio.calls")));

        host.command("selectRadioCall {\"callId\":\"2\"}");
        host.await(press(1, 0), "\"type\":\"radio.calls\"", "\"status\":\"RECEIVED\"");
        // The selected call 2 sits at index 1 and is now RECEIVED, while the unselected call stays
        // PENDING.
        assertTrue(server.openCalls().get(1).contains("\"status\":\"RECEIVED\""));
        assertTrue(server.openCalls().get(0).contains("\"status\":\"PENDING\""));
    }
}
