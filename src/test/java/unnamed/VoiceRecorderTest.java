/*
 * Tests the app's voice recorder channel through the host harness. Commands go in as text lines,
 * and replies come back as lines starting with reply or error followed by the method name.
 * Recording advances as the main looper is pumped, using a tone from the device stub. The tests
 * check a clip left pending on disk with its metadata, the refusal of short, silent or ownerless
 * clips, the stop after a minute, and the refusal to record while the service instance exists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvimex.clinic_ptt.PttService;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;
import stubs.Devices;

/** The recorder channel: a clip recorded and left pending, its rules, and the shift's claim on the mic. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    /**
     * A fresh host per test. tearDown closes it and turns the tone back on, so a test that
     * silences the microphone does not affect the next one.
     */
    private final AppHost host = new AppHost(System.out).launch(null);

    @After
    public void tearDown() {
        Devices.tone = true;
        host.close();
    }

    /**
     * Checks that the reply belongs to the command's first word, then parses the JSON from its
     * first brace onward.
     */
    private JSONObject state(String command) throws Exception {
        String line = host.command("rec " + command);
        assertTrue(line, line.startsWith("reply " + command.split(" ")[0] + " {"));
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private void record(long ms) {
        assertEquals("reply start null", host.command("rec start {\"userId\":\"u1\"}"));
        // A successful start replies null, and pumping then lets recording run for about ms.
        host.pump(ms);
    }

    @Test
    public void clipIsRecordedAndPending() throws Exception {
        int from = host.lines.size();
        record(1200);
        // The permission line appears exactly once across this first start.
        assertEquals(1, host.linesFrom(from, "permissions android.permission.RECORD_AUDIO granted").size());
        JSONObject live = state("state");
        assertTrue(live.getBoolean("recording"));
        // After 1200 ms of pumping, elapsed time is at least a second, and with the tone on the
        // level is above 1000.
        assertTrue(live.toString(), live.getLong("elapsedMs") >= 1000 && live.getInt("level") > 1000);
        assertEquals("error discard RECORDING 먼저 녹음을 끝내 주세요.", host.command("rec discard"));

        JSONObject pending = state("stop").getJSONObject("pending");
        assertEquals("u1", pending.getString("owner"));
        assertTrue(pending.toString(), pending.getInt("durationMs") >= 1000);
        File audio = new File(pending.getString("path"));
        // The metadata sits beside the audio as pending.json and must carry the same id.
        File meta = new File(audio.getParentFile(), "pending.json");
        assertTrue(audio.length() > 20000);
        assertEquals(pending.getString("id"), new JSONObject(new String(java.nio.file.Files.readAllBytes(meta.toPath()), "UTF-8")).getString("id"));
        assertEquals(pending.toString(), state("state").getJSONObject("pending").toString());
        // While a clip is pending, a new start is refused with BUSY until the clip is discarded.
        assertEquals("error start BUSY 전송하지 않은 녹음이 있습니다.", host.command("rec start {\"userId\":\"u1\"}"));

        assertEquals("reply discard null", host.command("rec discard"));
        assertTrue(state("state").isNull("pending"));
        // Discarding removes both the audio and its metadata.
        assertFalse(audio.exists() || meta.exists());
    }

    @Test
    public void shortSilentAndUnnamedClipsAreRefused() throws Exception {
        // A blank user id is refused before any recording begins.
        assertEquals("error start RECORDING 로그인 후 녹음해 주세요.", host.command("rec start {\"userId\":\" \"}"));

        record(0);
        JSONObject stopped = state("stop");
        assertEquals("너무 짧습니다. 1초 이상 말한 뒤 전송해 주세요.", stopped.getString("error"));
        assertTrue(stopped.isNull("pending"));
        // A clip under a second is dropped: stop reports an error, nothing is left pending, and no
        // audio file remains.
        assertFalse(new File(host.activity.getFilesDir(), "pending.m4a").exists());

        Devices.tone = false;
        record(1200);
        stopped = state("stop");
        assertEquals("말소리가 들리지 않습니다. 휴대폰 가까이에서 다시 말해 주세요.", stopped.getString("error"));
        assertTrue(stopped.isNull("pending"));
    }

    @Test
    public void recordingStopsItselfAfterAMinute() throws Exception {
        record(300);
        // After 61 seconds of looper time the recorder has stopped by itself, and the clip lasts
        // at least 60000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        JSONObject status = state("state");
        assertFalse(status.getBoolean("recording"));
        assertTrue(status.toString(), status.getJSONObject("pending").getInt("durationMs") >= 60000);
    }

    @Test
    public void startIsRefusedWhileAShiftRuns() throws Exception {
        host.command("connect {\"url\":\"http://127.0.0.1:9\",\"token\":\"tok-a\"}");
        assertTrue(PttService.instance != null);
        assertEquals("error start PTT_ACTIVE 먼저 무전 근무를 종료해 주세요.", host.command("rec start {\"userId\":\"u1\"}"));
        host.command("disconnect");
        // Waits up to 15 seconds of wall-clock time for the service instance to clear after
        // disconnect. It pumps the looper meanwhile so the shutdown can run.
        for (long until = System.currentTimeMillis() + 15000; PttService.instance != null && System.currentTimeMillis() < until; ) {
            host.pump(50);
        }
        record(0);
        assertTrue(state("state").getBoolean("recording"));
        host.command("rec stop");
    }
}
