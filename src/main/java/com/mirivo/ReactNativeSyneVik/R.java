package com.mirivo.ReactNativeSyneVik;

public final class R {
    private R() {
    }
}
