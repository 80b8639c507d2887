// Stand-in for the uni-app host's WeChat sign-in callback screen. Sign-in is not rebuilt: the
// screen takes the intent it was started with and finishes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    protected Intent callbackIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackIntent = getIntent();
        finish();
    }
}
