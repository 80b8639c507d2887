/*
 * Exposes identity checks to Weex script as six UI-thread methods: full face authentication,
 * simple face authentication, face comparison, and ID-card, bank-card, driving-licence and
 * vehicle-licence OCR. Each method follows the same path: checkParameters copies the options into
 * instance fields, the method stores the script callback and an action tag, builds a new
 * AuthBuilder from those fields, and then calls launch. launch checks that the context is an
 * Activity and that camera permission is granted. It then picks one branch by the action tag, sets
 * the builder's switches from the fields and starts the flow. Fields are not reset between calls,
 * so an option that a call leaves out keeps the value from an earlier call.
 */
package com.brivavia.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.authreal.api.VideoParameter;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * 实名认证SDK的Weex模块
 */
public class UDYhySDKEngine extends WXSDKEngine.DestroyableModule {

    private static final String TAG = "UDYhySDKEngine";
    //人脸识别(简单模式)
    private static final String ACTION_FACE_AUTH_SIMPLE = "faceAuthSimple";
    //人脸识别(完整模式)
    private static final String ACTION_FACE_AUTH = "faceAuth";
    //人脸比对
    private static final String ACTION_FACE_COMPARE = "faceCompare";
    //银行卡OCR
    private static final String ACTION_OCR_BANK = "ocr_bank";
    //行驶证OCR
    private static final String ACTION_OCR_VEHICLE = "ocr_vehicle";
    //驾驶证OCR
    private static final String ACTION_OCR_DRIVE = "ocr_drive";
    //身份证OCR
    private static final String ACTION_OCR_ID_CARD = "ocr_id_card";

    /**
     * Keys read from the script's options object; sign and signTime reach the builder only in the
     * bank-card, driving-licence and vehicle-licence methods, which use the longer constructor.
     */
    private static final String AUTH_KEY = "authKey";
    private static final String OUT_ORDER_ID = "outOrderId";
    private static final String ID_NO = "idNumber";
    private static final String ID_NAME = "idName";
    private static final String SIGN = "sign";
    private static final String SIGN_TIME = "signTime";
    private static final String NOTIFY_URL = "notificationUrl";
    private static final String FACE_COMPARE_SESSION_ID = "partnerOrderId";
    private static final String FACE_COMPARE_BASE64 = "imageBase64String";
    private static final String IS_SINGLE_FRONT = "isSingleFront";
    private static final String SHOW_INFO = "showInfo";
    private static final String IS_MANUAL_OCR = "isManualOCR";
    private static final String SAFE_MODE = "safeMode";
    private static final String CLEARNESS_TYPE = "clearnessType";
    private static final String IS_FLASH_LIGHT = "isOpenFlashlight";
    private static final String IS_LOCAL_ALBUM = "isOpenLocalAlbum";
    private static final String IS_VIBRATE = "isOpenVibrate";
    private static final String IS_EDIT_IDCARD = "canEditIDNumber";
    private static final String IS_LIVENESS_VOICE = "isOpenLivenessVoice";

    /**
     * Defaults that hold until some options object supplies the matching key; after that the last
     * supplied value sticks for later calls that omit it.
     */
    private boolean isShowConfirm = true;
    private boolean isManualOCR = true;
    private boolean isSingleFront = false;
    private boolean isFlashLight = true;
    private boolean isLiveVoice = false;
    private boolean isVibrate = false;
    private boolean isLocal = false;
    private boolean isEditID = false;
    private int safeMode = 0;
    /**
     * Passed to setOCRClarityLevel only in the ID-card OCR and full face-auth branches.
     */
    private int clearnessType = 10;


    //权益签名相关
    private String pub_key;
    /**
     * These strings are overwritten whenever options is non-null, and a missing key sets them to
     * null because fastjson getString returns null for absent keys.
     */
    private String out_order_id;
    private String sign;
    private String sign_time;
    private String notify_url;
    /**
     * Used only by the simple face-auth branch, and only when both name and number are non-empty.
     */
    private String idName;
    private String idNo;
    /**
     * Rebuilt on every call so that it holds the current order id, key and URL; destroy clears it.
     */
    private AuthBuilder mAuthBuilder;
    //人脸比对用到的
    private String sessionId;
    /**
     * Used only by the face-compare branch, where each is applied only if non-empty.
     */
    private String base64;

    /**
     * Set in launch before checkSDKPermissions runs, because the permission check and request need
     * this Activity.
     */
    private Activity act;
    //回调接口
    private JSCallback mCallback;

    /**
     * Selects the single branch in launch that configures and starts the flow.
     */
    private String action;

    @JSMethod(uiThread = true)
    public void faceAuth(JSONObject options, JSCallback jsCallback) {
        log("faceAuth options: " + options);
        checkParameters(options);
        mCallback = jsCallback;
        action = ACTION_FACE_AUTH;
        if (mAuthBuilder != null) {
            mAuthBuilder = null;
        }
        // Must follow checkParameters, because the constructor takes the order id, key and notify
        // URL that it just stored; this flow uses the three-string constructor without sign
        // fields.
        mAuthBuilder = new AuthBuilder(out_order_id, pub_key, notify_url, new OnResultListener() {
            @Override
            public void onResult(String result) {
                log("onResult: " + result);
                // The result string is handed to script as is, with no parsing or wrapping.
                mCallback.invoke(result);
            }
        });
        launch();
    }

    @JSMethod(uiThread = true)
    public void idCardOCR(JSONObject options, JSCallback jsCallback) {
        log("idCardOCR: options " + options);
        checkParameters(options);
        mCallback = jsCallback;
        action = ACTION_OCR_ID_CARD;
        if (mAuthBuilder != null) {
            mAuthBuilder = null;
        }
        // ID-card OCR also uses the constructor without sign and signTime.
        mAuthBuilder = new AuthBuilder(out_order_id, pub_key, notify_url, new OnResultListener() {
            @Override
            public void onResult(String result) {
                log("onResult: result " + result);
                mCallback.invoke(result);
            }
        });
        launch();
    }

    @JSMethod(uiThread = true)
    public void bankCardOCR(JSONObject options, JSCallback jsCallback) {
        log("bankOCR: options " + options);
        checkParameters(options);
        mCallback = jsCallback;
        action = ACTION_OCR_BANK;
        if (mAuthBuilder != null) {
            mAuthBuilder = null;
        }
        // The five-string constructor also carries sign and sign_time, which checkParameters
        // stored for this call (null if the keys were absent).
        mAuthBuilder = new AuthBuilder(out_order_id, pub_key, sign, sign_time, notify_url, new OnResultListener() {
            @Override
            public void onResult(String result) {
                log("onResult: result " + result);
                mCallback.invoke(result);
            }
        });
        launch();
    }

    @JSMethod(uiThread = true)
    public void driveLicenseOCR(JSONObject options, JSCallback jsCallback) {
        log("driveLicenseOCR: options " + options);
        checkParameters(options);
        mCallback = jsCallback;
        action = ACTION_OCR_DRIVE;
        if (mAuthBuilder != null) {
            mAuthBuilder = null;
        }
        // Same signed constructor as bank-card OCR; isSingleFront later decides whether only the
        // front side is captured.
        mAuthBuilder = new AuthBuilder(out_order_id, pub_key, sign, sign_time, notify_url, new OnResultListener() {
            @Override
            public void onResult(String result) {
                log("onResult: result " + result);
                mCallback.invoke(result);
            }
        });
        launch();
    }

    @JSMethod(uiThread = true)
    public void vehicleLicenseOCR(JSONObject options, JSCallback jsCallback) {
        log("vehicleLicenseOCR: options " + options);
        checkParameters(options);
        mCallback = jsCallback;
        action = ACTION_OCR_VEHICLE;
        if (mAuthBuilder != null) {
            mAuthBuilder = null;
        }
        // Same signed constructor; launch applies setSingleVehicleFront from isSingleFront.
        mAuthBuilder = new AuthBuilder(out_order_id, pub_key, sign, sign_time, notify_url, new OnResultListener() {
            @Override
            public void onResult(String result) {
                log("onResult: result " + result);
                mCallback.invoke(result);
            }
        });
        launch();
    }

    @JSMethod(uiThread = true)
    public void faceCompare(JSONObject options, JSCallback jsCallback) {
        log("faceCompare: options " + options);
        checkParameters(options);
        mCallback = jsCallback;
        action = ACTION_FACE_COMPARE;
        if (mAuthBuilder != null) {
            mAuthBuilder = null;
        }
        mAuthBuilder = new AuthBuilder(out_order_id, pub_key, notify_url, new OnResultListener() {
            @Override
            public void onResult(String result) {
                log("onResult: result " + result);
                mCallback.invoke(result);
            }
        });
        // Both log overloads have empty bodies, so this call has no effect.
        log(pub_key, out_order_id, notify_url, sessionId, base64);
        launch();
    }

    @JSMethod(uiThread = true)
    public void faceAuthSimple(JSONObject options, JSCallback jsCallback) {
        log("faceAuthSimple: options " + options);
        checkParameters(options);
        mCallback = jsCallback;
        action = ACTION_FACE_AUTH_SIMPLE;
        if (mAuthBuilder != null) {
            mAuthBuilder = null;
        }
        // Simple face auth can carry a name and ID number, which launch applies only when both are
        // present.
        mAuthBuilder = new AuthBuilder(out_order_id, pub_key, notify_url, new OnResultListener() {
            @Override
            public void onResult(String result) {
                log("onResult: result " + result);
                mCallback.invoke(result);
            }
        });
        launch();
    }

    /**
     * With null options, every field keeps its previous value. Otherwise the five core strings are
     * always replaced, and each other field changes only if its key is present.
     */
    private void checkParameters(JSONObject option) {
        if (option == null) {
            return;
        }
        pub_key = option.getString(AUTH_KEY);
        out_order_id = option.getString(OUT_ORDER_ID);
        notify_url = option.getString(NOTIFY_URL);
        sign = option.getString(SIGN);
        sign_time = option.getString(SIGN_TIME);
        if (option.containsKey(ID_NAME)) {
            idName = option.getString(ID_NAME);
        }
        if (option.containsKey(ID_NO)) {
            idNo = option.getString(ID_NO);
        }
        //人脸比对的base64
        if (option.containsKey(FACE_COMPARE_BASE64)) {
            base64 = option.getString(FACE_COMPARE_BASE64);
        }
        //人脸比对的sessionId
        if (option.containsKey(FACE_COMPARE_SESSION_ID)) {
            sessionId = option.getString(FACE_COMPARE_SESSION_ID);
        }
        //信息输入方式
        if (option.containsKey(SHOW_INFO)) {
            isShowConfirm = option.getBooleanValue(SHOW_INFO);
        }
        //识别模式
        if (option.containsKey(IS_MANUAL_OCR)) {
            isManualOCR = option.getBooleanValue(IS_MANUAL_OCR);
        }
        //安全级别
        if (option.containsKey(SAFE_MODE)) {
            // fastjson getIntValue yields 0 when the key is present but its value is null.
            safeMode = option.getIntValue(SAFE_MODE);
        }
        //OCR照片清晰度级别
        if (option.containsKey(CLEARNESS_TYPE)) {
            clearnessType = option.getIntValue(CLEARNESS_TYPE);
        }
        //闪光灯
        if (option.containsKey(IS_FLASH_LIGHT)) {
            isFlashLight = option.getBooleanValue(IS_FLASH_LIGHT);
        }
        //本地相册|OCR
        if (option.containsKey(IS_LOCAL_ALBUM)) {
            isLocal = option.getBooleanValue(IS_LOCAL_ALBUM);
        }
        //是否开启震动
        if (option.containsKey(IS_VIBRATE)) {
            isVibrate = option.getBooleanValue(IS_VIBRATE);
        }
        //是否开启编辑ID
        if (option.containsKey(IS_EDIT_IDCARD)) {
            isEditID = option.getBooleanValue(IS_EDIT_IDCARD);
        }
        //是否开启语音提示
        if (option.containsKey(IS_LIVENESS_VOICE)) {
            isLiveVoice = option.getBooleanValue(IS_LIVENESS_VOICE);
        }
        //识别模式
        if (option.containsKey(IS_MANUAL_OCR)) {
            isManualOCR = option.getBooleanValue(IS_MANUAL_OCR);
        }
        //单面OCR
        if (option.containsKey(IS_SINGLE_FRONT)) {
            isSingleFront = option.getBooleanValue(IS_SINGLE_FRONT);
        }
    }

    private void launch() {
        // A non-Activity context ends the call here, with an error string sent to the callback and
        // no flow started.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            act = (Activity) mWXSDKInstance.getContext();
            if (act == null) {
                mCallback.invoke("get activity failed");
                return;
            }
            // If this is false, a permission request has been made, and the call ends without
            // starting a flow or invoking the callback.
            boolean isOk = checkSDKPermissions();
            log("check permission result " + isOk);
            if (isOk) {
                // The action constants are distinct, so exactly one of these independent if blocks
                // runs. Each one sets its switches before calling the start method, which reads
                // them.
                if (ACTION_OCR_BANK.equals(action)) {
                    mAuthBuilder.isSupportManualBank(isManualOCR);
                    mAuthBuilder.isOpenVibrate(isVibrate);
                    mAuthBuilder.isOpenFlashlight(isFlashLight);
                    mAuthBuilder.isOpenLocalAlbum(isLocal);
                    mAuthBuilder.bankCardOCR(act);
                }
                if (ACTION_OCR_DRIVE.equals(action)) {
                    mAuthBuilder.isSupportManualDrive(isManualOCR);
                    mAuthBuilder.setSingleDriveFront(isSingleFront);
                    mAuthBuilder.isOpenVibrate(isVibrate);
                    mAuthBuilder.isOpenFlashlight(isFlashLight);
                    mAuthBuilder.isOpenLocalAlbum(isLocal);
                    mAuthBuilder.driveLicenceOCR(act);
                }
                if (ACTION_OCR_VEHICLE.equals(action)) {
                    mAuthBuilder.isSupportManualVehicle(isManualOCR);
                    mAuthBuilder.setSingleVehicleFront(isSingleFront);
                    mAuthBuilder.isOpenVibrate(isVibrate);
                    mAuthBuilder.isOpenFlashlight(isFlashLight);
                    mAuthBuilder.isOpenLocalAlbum(isLocal);
                    mAuthBuilder.vehicleLicenceOCR(act);

                }
                if (ACTION_OCR_ID_CARD.equals(action)) {
                    mAuthBuilder.isManualOCR(isManualOCR);
                    mAuthBuilder.isOpenVibrate(isVibrate);
                    mAuthBuilder.isOpenFlashlight(isFlashLight);
                    mAuthBuilder.isOpenLocalAlbum(isLocal);
                    mAuthBuilder.setOCRClarityLevel(clearnessType);
                    mAuthBuilder.idSingleRecognize(act);
                }
                if (ACTION_FACE_COMPARE.equals(action)) {
                    VideoParameter videoParameter = VideoParameter.getInstance();
                    videoParameter.setPhoteType(VideoParameter.PhotoType.NORMAL);
                    // An empty or null base64 string or session id is simply not applied to the
                    // video parameter.
                    if (!TextUtils.isEmpty(base64)) {
                        videoParameter.setCustomerBitmap64(base64);
                    }
                    if (!TextUtils.isEmpty(sessionId)) {
                        videoParameter.setLinkOrderid(sessionId);
                    }
                    // safeMode defaults to 0 unless options supplied safeMode.
                    mAuthBuilder.setLiveSafeMode(safeMode);
                    mAuthBuilder.faceIdentify(act, videoParameter);
                }

                if (ACTION_FACE_AUTH.equals(action)) {
                    mAuthBuilder.setLiveSafeMode(safeMode);
                    mAuthBuilder.isManualOCR(isManualOCR);
                    mAuthBuilder.isShowConfirm(isShowConfirm);
                    mAuthBuilder.isOpenFlashlight(isFlashLight);
                    mAuthBuilder.isOpenVibrate(isVibrate);
                    mAuthBuilder.isOpenLocalAlbum(isLocal);
                    mAuthBuilder.isOpenLivenessVoice(isLiveVoice);
                    mAuthBuilder.canEditIDNumber(isEditID);
                    mAuthBuilder.setOCRClarityLevel(clearnessType);
                    mAuthBuilder.faceAuth(act);
                }

                if (ACTION_FACE_AUTH_SIMPLE.equals(action)) {
                    // A name without a number, or a number without a name, is ignored.
                    if (!TextUtils.isEmpty(idName) && !TextUtils.isEmpty(idNo)) {
                        mAuthBuilder.setIDCard(idName, idNo);
                    }
                    mAuthBuilder.setLiveSafeMode(safeMode);
                    mAuthBuilder.isOpenLivenessVoice(isLiveVoice);
                    mAuthBuilder.isOpenVibrate(isVibrate);
                    mAuthBuilder.faceAuthSimple(act);
                }

            }
        } else {
            mCallback.invoke("the context is not instanceof Activity");
        }
    }


    /**
     * 检测SDK需要的权限
     *
     * @return 相机权限是否已授予
     */
    private boolean checkSDKPermissions() {
        boolean isOk = true;
        // Below Android 6.0, camera permission is granted at install time, so the method returns
        // true with no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int camera = ActivityCompat.checkSelfPermission(act, Manifest.permission.CAMERA);
            isOk = camera == PackageManager.PERMISSION_GRANTED;
            if (!isOk) {
                // Request code 100. The answer arrives in onRequestPermissionsResult, which only
                // forwards to super, so script must call the method again after the user grants
                // access.
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.CAMERA},
                        100);
            }
        }
        return isOk;
    }

    @Override
    public void destroy() {
        // Releases the builder when Weex destroys the module; the stored callback and Activity are
        // left as they are.
        mAuthBuilder = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Adds nothing to the base handling, so no flow resumes here when the camera permission is
        // granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //======================================= log print=========================================

    /**
     * log print (no-op)
     *
     * @param msg log
     */
    private void log(String msg) {
    }

    /**
     * log print (no-op)
     *
     * @param msg log array
     */
    private void log(String... msg) {
    }
}
