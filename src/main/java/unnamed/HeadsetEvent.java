package unnamed;

import com.elvimex.clinic_ptt.PttService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One event for the Dart side, posted to the main thread: {"type": type} followed by the payload,
 * sent through PttService.eventSink when a listener is attached and dropped otherwise. Kind 0 comes
 * from the service and kind 1 from the headset code; both are delivered the same way.
 */
public final class HeadsetEvent implements Runnable {
    public final Map payload;
    public final String type;

    public HeadsetEvent(Map payload, String type, int kind) {
        this.payload = payload;
        this.type = type;
    }

    @Override
    public void run() {
        EventSink sink = PttService.eventSink;
        if (sink == null) {
            return;
        }
        LinkedHashMap event = new LinkedHashMap();
        event.put("type", type);
        for (Object entry : payload.entrySet()) {
            event.put(((Map.Entry) entry).getKey(), plain(((Map.Entry) entry).getValue()));
        }
        sink.success(event);
    }

    /** Forwarded server messages hold org.json values, which the codec cannot write. */
    private static Object plain(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            LinkedHashMap map = new LinkedHashMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.opt(i)));
            }
            return list;
        }
        return value;
    }
}
