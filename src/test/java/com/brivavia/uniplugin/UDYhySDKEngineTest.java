/*
 * Tests the UDYhySDKEngine module against the AuthBuilder stub, which answers each flow at once
 * with a JSON string of the flow name and every option set. Each test calls one module method with
 * JSON options and a callback that appends to results, then reads the newest entry. setUp gives
 * the module a WXSDKInstance around a Robolectric activity that already holds the camera
 * permission. Tests that need another context or a denied permission change it after setUp and
 * before the call. The last test calls one module instance several times in order, because it
 * checks which options survive from one call to the next.
 */
package com.brivavia.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class UDYhySDKEngineTest {
    private Activity activity;
    private UDYhySDKEngine module;
    /**
     * Holds every value the callback receives, in arrival order; a fresh list per test because
     * JUnit creates a new instance for each test method.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted here so every flow runs straight through; the permission test denies it again
        // before its call.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module = new UDYhySDKEngine();
        // The module reaches the activity only through this instance; the context test swaps in
        // the Application to hit the error path.
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /**
     * fastjson accepts unquoted keys and single-quoted strings by default, which keeps the option
     * literals in the tests short.
     */
    private static JSONObject options(String json) {
        return JSON.parseObject(json);
    }

    private JSONObject lastResult() {
        // Casts to String because the stub's listener passes toJSONString output; it fails on an
        // empty list, so tests that expect no callback or a plain error string inspect results
        // directly.
        return JSON.parseObject((String) results.get(results.size() - 1));
    }

    @Test
    public void registrationNamesTheModuleAndItsPageMethods() throws Exception {
        JSONObject plugin;
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            // Only the first plugin of the first nativePlugins entry is checked, so the module
            // must stay in that place in the asset file.
            plugin = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0);
        }
        assertEquals("module", plugin.getString("type"));
        assertEquals("UDYhySDKEngine", plugin.getString("name"));
        // Creates the class by name through its public no-argument constructor, the same way the
        // host does.
        Object created = Class.forName(plugin.getString("class")).getConstructor().newInstance();
        assertTrue(created instanceof WXSDKEngine.DestroyableModule);
        Set<String> methods = new TreeSet<>();
        // getMethods also lists inherited public methods, but only annotated ones are counted, so
        // destroy and onRequestPermissionsResult do not count unless they carry @JSMethod.
        for (Method method : created.getClass().getMethods()) {
            if (method.isAnnotationPresent(JSMethod.class)) {
                methods.add(method.getName());
            }
        }
        // A set comparison: order does not matter, but an added or renamed page method fails the
        // test.
        assertEquals(new TreeSet<>(List.of("bankCardOCR", "driveLicenseOCR", "faceAuth", "faceAuthSimple",
                "faceCompare", "idCardOCR", "vehicleLicenseOCR")), methods);
    }

    @Test
    public void bankCardOcrPassesSignAndBankOptions() {
        module.bankCardOCR(options("{authKey:'k',sign:'s',signTime:'t',"
                + "isManualOCR:false,isOpenVibrate:true,clearnessType:30}"), results::add);
        JSONObject result = lastResult();
        assertEquals("bankCardOCR", result.getString("flow"));
        assertEquals("k", result.getString("authKey"));
        // sign and signTime appear only when the six-argument AuthBuilder constructor was used.
        assertEquals("s", result.getString("sign"));
        assertEquals("t", result.getString("signTime"));
        assertEquals(false, result.get("isSupportManualBank"));
        assertEquals(true, result.get("isOpenVibrate"));
        // Expected true although no option asks for it.
        assertEquals(true, result.get("isOpenFlashlight"));
        assertFalse(result.containsKey("setOCRClarityLevel"));
    }

    @Test
    public void driveLicenseOcrPassesSingleFront() {
        module.driveLicenseOCR(options("{sign:'s',isSingleFront:true,isManualOCR:false}"), results::add);
        JSONObject result = lastResult();
        // The stub's flow name is spelled "Licence", unlike the module method driveLicenseOCR.
        assertEquals("driveLicenceOCR", result.getString("flow"));
        assertEquals("s", result.getString("sign"));
        assertEquals(true, result.get("setSingleDriveFront"));
        assertEquals(false, result.get("isSupportManualDrive"));
    }

    @Test
    public void vehicleLicenseOcrPassesSingleFront() {
        module.vehicleLicenseOCR(options("{sign:'s',isSingleFront:true}"), results::add);
        JSONObject result = lastResult();
        assertEquals("vehicleLicenceOCR", result.getString("flow"));
        assertEquals("s", result.getString("sign"));
        assertEquals(true, result.get("setSingleVehicleFront"));
        // With no isManualOCR option, manual entry is expected to be on.
        assertEquals(true, result.get("isSupportManualVehicle"));
    }

    @Test
    public void idCardOcrPassesClarityWithoutSign() {
        module.idCardOCR(options("{authKey:'k',sign:'s',clearnessType:30,isManualOCR:false}"), results::add);
        JSONObject result = lastResult();
        assertEquals("idSingleRecognize", result.getString("flow"));
        assertEquals(30, result.getIntValue("setOCRClarityLevel"));
        assertEquals(false, result.get("isManualOCR"));
        // The sign option is given but must not show up, so this flow is expected to use the
        // four-argument constructor.
        assertFalse(result.containsKey("sign"));
    }

    @Test
    public void faceAuthPassesEveryFaceOption() {
        // Mapping under test: safeMode to setLiveSafeMode, clearnessType to setOCRClarityLevel,
        // showInfo to isShowConfirm, and the rest under their own names.
        module.faceAuth(options("{safeMode:2,clearnessType:20,showInfo:false,"
                + "canEditIDNumber:true,isOpenLivenessVoice:true}"), results::add);
        JSONObject result = lastResult();
        assertEquals("faceAuth", result.getString("flow"));
        assertEquals(2, result.getIntValue("setLiveSafeMode"));
        assertEquals(20, result.getIntValue("setOCRClarityLevel"));
        assertEquals(false, result.get("isShowConfirm"));
        assertEquals(true, result.get("canEditIDNumber"));
        assertEquals(true, result.get("isOpenLivenessVoice"));
    }

    @Test
    public void faceCompareSetsOnlyNonEmptyImageAndSession() {
        module.faceCompare(options("{imageBase64String:'aW1n',partnerOrderId:'p',safeMode:1}"), results::add);
        JSONObject result = lastResult();
        assertEquals("faceIdentify", result.getString("flow"));
        assertEquals(1, result.getIntValue("setLiveSafeMode"));
        JSONObject video = result.getJSONObject("videoParameter");
        // Expected to be NORMAL although no option names a photo type.
        assertEquals("NORMAL", video.getString("setPhoteType"));
        assertEquals("aW1n", video.getString("setCustomerBitmap64"));
        assertEquals("p", video.getString("setLinkOrderid"));

        // Empty strings count as unset, so neither setter may be called and neither key appears.
        module.faceCompare(options("{imageBase64String:'',partnerOrderId:''}"), results::add);
        video = lastResult().getJSONObject("videoParameter");
        assertFalse(video.containsKey("setCustomerBitmap64"));
        assertFalse(video.containsKey("setLinkOrderid"));
    }

    @Test
    public void faceAuthSimplePassesIdCardOnlyWhenNameAndNumberAreSet() {
        module.faceAuthSimple(options("{idName:'n',idNumber:'1',isOpenVibrate:true}"), results::add);
        JSONObject result = lastResult();
        assertEquals("faceAuthSimple", result.getString("flow"));
        assertEquals("n", result.getString("idName"));
        assertEquals("1", result.getString("idNumber"));
        assertEquals(true, result.get("isOpenVibrate"));
        assertFalse(result.containsKey("setOCRClarityLevel"));

        // setIDCard is expected only when both idName and idNumber are non-empty; here the name is
        // missing, so no idName key appears.
        module.faceAuthSimple(options("{idNumber:''}"), results::add);
        assertFalse(lastResult().containsKey("idName"));
    }

    @Test
    public void contextThatIsNoActivityGetsAnError() {
        module.mWXSDKInstance = new WXSDKInstance(activity.getApplication());
        module.faceAuth(options("{}"), results::add);
        // Exactly one callback, carrying the plain message rather than JSON, and no flow is
        // started.
        assertEquals(List.of("the context is not instanceof Activity"), results);
    }

    @Test
    public void missingCameraIsRequestedAndNothingIsCalledBack() {
        // Overrides setUp's grant. The test expects a request with code 100 and no callback, so
        // the flow waits for onRequestPermissionsResult.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        module.bankCardOCR(options("{}"), results::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertTrue(results.isEmpty());
    }

    @Test
    public void guardedOptionsCarryOverAndStringOptionsReset() {
        module.faceAuth(options("{authKey:'k',sign:'s',isOpenVibrate:true,clearnessType:30}"), results::add);
        // Null options leave the whole earlier state in place, so authKey is still "k".
        module.faceAuth(null, results::add);
        assertEquals("k", lastResult().getString("authKey"));
        // Empty options: the booleans and the clarity level keep their earlier values, but authKey
        // resets. assertNull passes here because toJSONString leaves out null values.
        module.faceAuth(options("{}"), results::add);
        JSONObject result = lastResult();
        assertEquals(true, result.get("isOpenVibrate"));
        assertEquals(30, result.getIntValue("setOCRClarityLevel"));
        assertNull(result.getString("authKey"));

        // The reset also reaches bankCardOCR, so the state is shared by the module's flows, not
        // kept per method.
        module.bankCardOCR(options("{}"), results::add);
        assertNull(lastResult().getString("sign"));

        // A key that is present but null counts as false and 0. getIntValue also gives 0 when the
        // key is missing, so this check cannot tell a 0 level from no level.
        module.faceAuth(options("{isOpenVibrate:null,clearnessType:null}"), results::add);
        result = lastResult();
        assertEquals(false, result.get("isOpenVibrate"));
        assertEquals(0, result.getIntValue("setOCRClarityLevel"));
    }
}
