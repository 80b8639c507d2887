/*
 * Inherits all callback handling unchanged from the library's abstract callback activity.
 */
package com.syteza.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{

}
