// Stand-in for the uni-app runtime (weex): the base of a module; the runtime sets its instance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
