// Stand-in for the uni-app (Weex) engine that loads this plug-in: only what the module uses.
package com.taobao.weex;

public class WXSDKEngine {

    /** A module that the host creates for a page, gives the page's instance and destroys with it. */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
