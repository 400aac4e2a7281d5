/*
 * Exposes a React Native bridge module named RNSyneVik whose one method turns a JavaScript options
 * map into library settings, starts the library with them and opens the chats screen. Each call
 * starts the library afresh before opening, so the options of the latest call are the ones in
 * force.
 */
package com.mirivo.ReactNativeSyneVik;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.synevik.library.core.HcSettings;
import com.synevik.library.core.SyneVik;

public class RNSyneVikModule extends ReactContextBaseJavaModule {

    public RNSyneVikModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNSyneVik";
    }

    @ReactMethod
    public void openChats(ReadableMap options) {
        // chatsLimit and chatsLimitMinutes fall back to the settings defaults when their keys are
        // absent, while serverUrl and teamName are read without a key check.
        HcSettings settings = new HcSettings(
                options.getString("serverUrl"),
                options.getString("teamName"),
                options.hasKey("chatsLimit") ? options.getInt("chatsLimit") : HcSettings.DEFAULT_CHATS_LIMIT,
                options.hasKey("chatsLimitMinutes")
                        ? options.getInt("chatsLimitMinutes") : HcSettings.DEFAULT_CHATS_LIMIT_MINUTES);
        SyneVik.start(getReactApplicationContext(), settings);
        SyneVik.openChats(getReactApplicationContext());
    }
}
