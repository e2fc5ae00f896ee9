/*
 * Wraps one JS callback and shapes every reply as the same three-key JSON object, so one-off SDK
 * answers and listener events reach JS in one format; the IM callback classes extend this class or
 * hold an instance of it.
 */
package com.lanreren.lanreren_v2tim;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

/**
 * Sends {code, msg, data} to JS: callbackUni answers once, callbackUnis keeps the callback alive
 * for later events.
 */
public class CallBackUniHelp {
    private final JSCallback callback;

    public CallBackUniHelp(JSCallback callback) {
        this.callback = callback;
    }

    public void callbackUni(int code, String msg) {
        callbackUni(code, msg, null);
    }

    public void callbackUni(int code, String msg, Object data) {
        // A null callback makes every reply a no-op, so callers that need no answer may pass null,
        // as the tests often do.
        if (callback != null) {
            callback.invoke(result(code, msg, data));
        }
    }

    public void callbackUnis(int code, String msg) {
        callbackUnis(code, msg, null);
    }

    public void callbackUnis(int code, String msg, Object data) {
        if (callback != null) {
            callback.invokeAndKeepAlive(result(code, msg, data));
        }
    }

    /**
     * An SDK error reaches JS as its code and description.
     */
    public void onError(int code, String desc) {
        callbackUni(code, desc);
    }

    /**
     * Builds {code, msg, data}; for example, V2TIMCallbacks sends code 0, msg success and a null
     * data.
     */
    private static JSONObject result(int code, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }
}
