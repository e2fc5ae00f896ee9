/*
 * Test double for the JS callback, used by both test classes: replies go to answers and events go
 * to events, and answer() and event() read the newest of each.
 */
package io.lanreren.uniplugin;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's callback: keeps what a plugin sends, answers (invoke) apart from events (invokeAndKeepAlive).
 */
public class Calls implements JSCallback {
    /**
     * Object rather than JSONObject, because some answers are a plain string or a JSONArray, such
     * as OK or the music list.
     */
    public final List<Object> answers = new ArrayList<>();
    public final List<JSONObject> events = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        answers.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // Events are always JSONObjects in these tests, so the cast fails a test that sends
        // anything else.
        events.add((JSONObject) data);
    }

    public JSONObject answer() {
        // Throws when nothing has been answered, which fails the calling test.
        return (JSONObject) answers.get(answers.size() - 1);
    }

    public JSONObject event() {
        return events.get(events.size() - 1);
    }
}
