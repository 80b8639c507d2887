/*
 * The harness prints results to stdout and asserts nothing. One Robolectric activity serves as the
 * page for every call in the list. Modules are cached by their registered name, so a later call to
 * the same module sees the state an earlier call left behind. Permission requests are answered
 * only after the call that made them returns. Modules are destroyed in the order they were first
 * created.
 */
package com.brivavia.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does the uni-app host's part for a page's calls: reads the plug-in registration from the app's
 * assets, creates each registered module once for the page, calls its @JSMethod methods by name,
 * answers its permission requests as a user who grants them, and destroys the modules at the end.
 * Run: mvn -B -q test -Dtest=UniAppHostExample -Dcalls=FILE, FILE a JSON list of
 * {"module": ..., "method": ..., "options": {...}}.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> registered = new LinkedHashMap<>();
        try (InputStream in = page.getAssets().open("dcloud_uniplugins.json")) {
            JSONArray nativePlugins = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins");
            for (int i = 0; i < nativePlugins.size(); i++) {
                for (Object plugin : nativePlugins.getJSONObject(i).getJSONArray("plugins")) {
                    JSONObject entry = (JSONObject) plugin;
                    if ("module".equals(entry.getString("type"))) {
                        // A later entry with the same name replaces the class of an earlier one;
                        // entries of any other type are skipped.
                        registered.put(entry.getString("name"), entry.getString("class"));
                    }
                }
            }
        }
        // The calls property must be set, since Paths.get gets no fallback path.
        JSONArray calls = JSON.parseArray(Files.readString(Paths.get(System.getProperty("calls"))));
        Map<String, WXSDKEngine.DestroyableModule> modules = new LinkedHashMap<>();
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String name = call.getString("module");
            String methodName = call.getString("method");
            String label = name + "." + methodName;
            WXSDKEngine.DestroyableModule module = modules.get(name);
            if (module == null) {
                // The module name must be registered, or registered.get gives null and
                // Class.forName fails.
                module = (WXSDKEngine.DestroyableModule) Class.forName(registered.get(name))
                        .getConstructor().newInstance();
                module.mWXSDKInstance = new WXSDKInstance(page);
                modules.put(name, module);
            }
            // The method must be public and take exactly (JSONObject, JSCallback), or getMethod
            // throws NoSuchMethodException.
            Method method = module.getClass().getMethod(methodName, JSONObject.class, JSCallback.class);
            if (!method.isAnnotationPresent(JSMethod.class)) {
                throw new IllegalArgumentException(label + " is not a @JSMethod");
            }
            // A call without "options" passes null, which the module treats as keeping its earlier
            // options.
            method.invoke(module, call.getJSONObject("options"),
                    (JSCallback) result -> System.out.println(label + " -> " + result));
            ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
            // The shadow keeps returning the last request even after later calls, so comparing by
            // identity stops an old request from being answered twice. For example, if call 1 asks
            // for the camera and call 2 asks for nothing, call 2 still sees call 1's request
            // object and skips it.
            if (request != null && request != answered) {
                answered = request;
                System.out.println(label + " asked for " + Arrays.toString(request.requestedPermissions)
                        + " (request code " + request.requestCode + "); granted");
                // Granted in the shadow before the module is told, so a module that checks the
                // permission again while handling the result finds it granted.
                shadowOf(page.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // The answer goes to the module whose call made the request, the way the host
                // forwards results to its modules.
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        for (WXSDKEngine.DestroyableModule module : modules.values()) {
            module.destroy();
        }
    }
}
