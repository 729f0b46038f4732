/*
 * Checks under Robolectric that PttService publishes its state as a map event through the static
 * event sink. service() installs a sink that appends each event to the events list and then builds
 * the service. last() runs the main looper and returns the newest event of a type, or null if none
 * arrived. detach() clears the static sink after each test, so later tests do not see it.
 */
package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EventSink;

@RunWith(RobolectricTestRunner.class)
public class PttServiceTest {
    private final List<Map> events = new ArrayList<>();

    @After
    public void detach() {
        PttService.eventSink = null;
    }

    private PttService service() {
        PttService.eventSink = new EventSink() {
            @Override
            public void success(Object event) {
                events.add((Map) event);
            }
        };
        return Robolectric.buildService(PttService.class).create().get();
    }

    private Map last(String type) {
        // Events can be posted to the main looper, so running it first makes pending ones visible
        // to the search; the loop keeps overwriting found, so the latest match wins.
        shadowOf(Looper.getMainLooper()).idle();
        Map found = null;
        for (Map event : events) {
            if (type.equals(event.get("type"))) {
                found = event;
            }
        }
        return found;
    }

    @Test
    public void publishStateCarriesTheTargetLabel() {
        PttService service = service();
        service.activeTarget = "DOCTOR";
        service.publishState();
        Map state = last("state");
        assertEquals("disconnected", state.get("state"));
        assertEquals("\uc758\ub8cc\uc9c4", state.get("targetLabel"));
    }
}
