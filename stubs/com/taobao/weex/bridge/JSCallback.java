// Stand-in for the uni-app (Weex) engine's callback into the page's script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
