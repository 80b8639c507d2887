// Stand-in for the identity SDK, which drives the camera and its maker's servers. It opens no
// screen: each flow call answers at once through the listener with a JSON string holding the
// flow's name, the constructor's values and every option set, under the setter's name.
package com.authreal.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public class AuthBuilder {
    private final JSONObject result = new JSONObject(true);
    private final OnResultListener listener;

    public AuthBuilder(String orderId, String authKey, String notifyUrl, OnResultListener listener) {
        result.put("orderId", orderId);
        result.put("authKey", authKey);
        result.put("notifyUrl", notifyUrl);
        this.listener = listener;
    }

    public AuthBuilder(String orderId, String authKey, String sign, String signTime, String notifyUrl,
                       OnResultListener listener) {
        this(orderId, authKey, notifyUrl, listener);
        result.put("sign", sign);
        result.put("signTime", signTime);
    }

    public void isSupportManualBank(boolean value) {
        result.put("isSupportManualBank", value);
    }

    public void isSupportManualDrive(boolean value) {
        result.put("isSupportManualDrive", value);
    }

    public void isSupportManualVehicle(boolean value) {
        result.put("isSupportManualVehicle", value);
    }

    public void setSingleDriveFront(boolean value) {
        result.put("setSingleDriveFront", value);
    }

    public void setSingleVehicleFront(boolean value) {
        result.put("setSingleVehicleFront", value);
    }

    public void isManualOCR(boolean value) {
        result.put("isManualOCR", value);
    }

    public void isShowConfirm(boolean value) {
        result.put("isShowConfirm", value);
    }

    public void isOpenVibrate(boolean value) {
        result.put("isOpenVibrate", value);
    }

    public void isOpenFlashlight(boolean value) {
        result.put("isOpenFlashlight", value);
    }

    public void isOpenLocalAlbum(boolean value) {
        result.put("isOpenLocalAlbum", value);
    }

    public void isOpenLivenessVoice(boolean value) {
        result.put("isOpenLivenessVoice", value);
    }

    public void canEditIDNumber(boolean value) {
        result.put("canEditIDNumber", value);
    }

    public void setOCRClarityLevel(int level) {
        result.put("setOCRClarityLevel", level);
    }

    public void setLiveSafeMode(int mode) {
        result.put("setLiveSafeMode", mode);
    }

    public void setIDCard(String name, String number) {
        result.put("idName", name);
        result.put("idNumber", number);
    }

    public void bankCardOCR(Activity activity) {
        answer("bankCardOCR");
    }

    public void driveLicenceOCR(Activity activity) {
        answer("driveLicenceOCR");
    }

    public void vehicleLicenceOCR(Activity activity) {
        answer("vehicleLicenceOCR");
    }

    public void idSingleRecognize(Activity activity) {
        answer("idSingleRecognize");
    }

    public void faceAuth(Activity activity) {
        answer("faceAuth");
    }

    public void faceAuthSimple(Activity activity) {
        answer("faceAuthSimple");
    }

    public void faceIdentify(Activity activity, VideoParameter parameter) {
        result.put("videoParameter", parameter.values);
        answer("faceIdentify");
    }

    private void answer(String flow) {
        result.put("flow", flow);
        listener.onResult(result.toJSONString());
    }
}
