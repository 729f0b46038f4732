/*
 * Robolectric tests that drive MainActivity through AppHost text commands and compare the replies:
 * install id, stored preferences and profiles, the pending talk link, the encrypted session token,
 * and the intents fired for external and settings screens. Each test launches its own host, and
 * the host's echo stream is discarded.
 */
package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;

/** The app's start, settings, talk link and system screens, through MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHost host(String link) {
        // A non-null link is handed to launch as the starting link; talkLinkAndSession passes a
        // clinicptt URI there.
        return new AppHost(new PrintStream(OutputStream.nullOutputStream())).launch(link);
    }

    @Test
    public void channelsAnswer() {
        AppHost host = host(null);
        String id = host.command("installId");
        // The id is a UUID-shaped string of 36 lowercase hex digits and hyphens, and a second call
        // returns the same reply.
        assertTrue(id, id.matches("reply installId \"[0-9a-f-]{36}\""));
        assertEquals(id, host.command("installId"));
        assertEquals("reply snapshot null", host.command("snapshot"));
        // An unknown method name is answered with notImplemented, not an error.
        assertEquals("reply nosuch notImplemented", host.command("nosuch"));
        assertTrue(host.command("rec preferences").contains("\"installId\""));
    }

    @Test
    public void settingsAndProfileAreKept() {
        AppHost host = host(null);
        host.command("savePreferences {\"server\":\"http://127.0.0.1:9\",\"userId\":\"u7\"}");
        host.command("setReceiveVolume {\"value\":3.5}");
        host.command("setRadioOptions {\"buttonMode\":\"toggle\",\"replySeconds\":40,\"vibration\":false}");
        String prefs = host.command("preferences");
        assertTrue(prefs, prefs.contains("\"server\":\"http:\\/\\/127.0.0.1:9\""));
        assertTrue(prefs, prefs.contains("\"userId\":\"u7\""));
        // A receiveVolume of 3.5 reads back as 1 and a replySeconds of 40 as 15, so the test pins
        // the limits applied on save.
        assertTrue(prefs, prefs.contains("\"receiveVolume\":1"));
        assertTrue(prefs, prefs.contains("\"buttonMode\":\"toggle\""));
        assertTrue(prefs, prefs.contains("\"replySeconds\":15"));
        assertTrue(prefs, prefs.contains("\"vibration\":false"));

        host.command("saveRadioProfile {\"userId\":\"u7\",\"group\":\"NURSE\",\"callsign\":\"N1\",\"chineseInterpreter\":true}");
        // Profiles are kept per userId: u7 reads back its fields in this key order, while another
        // id gets a null group.
        assertEquals("reply loadRadioProfile {\"callsign\":\"N1\",\"chineseInterpreter\":true,\"group\":\"NURSE\"}",
                host.command("loadRadioProfile {\"userId\":\"u7\"}"));
        assertTrue(host.command("loadRadioProfile {\"userId\":\"other\"}").contains("\"group\":null"));
    }

    @Test
    public void talkLinkAndSession() {
        AppHost host = host("clinicptt://talk/abc");
        // The notification reopens the activity with no data: the pending link stays.
        host.activityController.newIntent(new Intent());
        // takeTalkLink consumes the link: the first call returns it and the second returns null.
        assertEquals("reply takeTalkLink \"clinicptt:\\/\\/talk\\/abc\"", host.command("takeTalkLink"));
        assertEquals("reply takeTalkLink null", host.command("takeTalkLink"));

        host.command("saveTalkSession {\"token\":\"secret-1\"}");
        assertEquals("reply loadTalkSession \"secret-1\"", host.command("loadTalkSession"));
        // A corrupted stored token loads as nothing and is wiped.
        host.activity.getSharedPreferences("ptt-link", 0).edit().putString("token", "AAAA").commit();
        // The planted value is not a token that decrypts, so the load returns null and the entry
        // is removed.
        assertEquals("reply loadTalkSession null", host.command("loadTalkSession"));
        assertEquals(null, host.activity.getSharedPreferences("ptt-link", 0).getString("token", null));
    }

    @Test
    public void systemScreensOpen() {
        AppHost host = host(null);
        int from = host.lines.size();
        host.command("openExternal {\"url\":\"https://example.org/a\"}");
        host.command("openExternal {\"url\":\"http://localhost:8080/b\"}");
        // https to any host and http to localhost open, but http to another host is refused with a
        // URL error.
        assertTrue(host.command("openExternal {\"url\":\"http://example.org/c\"}").startsWith("error openExternal URL"));
        host.command("bluetoothSettings");
        host.command("backgroundSettings");
        host.command("rec settings");
        // The first three intents are compared exactly and the total is five, but for the last
        // only its prefix is checked, which leaves the fourth free.
        assertEquals("[intent android.intent.action.VIEW https://example.org/a, intent android.intent.action.VIEW http://localhost:8080/b,"
                + " intent android.settings.BLUETOOTH_SETTINGS]",
                host.linesFrom(from, "intent ").subList(0, 3).toString());
        assertEquals(5, host.linesFrom(from, "intent ").size());
        assertTrue(host.linesFrom(from, "intent ").get(4).startsWith("intent android.settings.APPLICATION_DETAILS_SETTINGS"));
    }
}
