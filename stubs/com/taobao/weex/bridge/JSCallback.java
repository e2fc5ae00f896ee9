// Stand-in for the uni-app runtime (weex): a page's callback, as the runtime hands it to a module.
package com.taobao.weex.bridge;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public interface JSCallback extends UniJSCallback {
}
