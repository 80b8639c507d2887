// Stand-in for the uni-app host's WeChat sign-in callback screen. Sign-in is not rebuilt: the
// screen finishes as soon as it is created.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
