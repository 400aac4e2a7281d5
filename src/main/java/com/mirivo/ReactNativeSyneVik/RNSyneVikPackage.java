package com.mirivo.ReactNativeSyneVik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNSyneVikPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Exposes only the SyneVik native module to JavaScript; the returned list is
        // fixed-size, so add modules here, not afterwards.
        return Arrays.<NativeModule>asList(new RNSyneVikModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are exported.
        return Collections.emptyList();
    }

}
