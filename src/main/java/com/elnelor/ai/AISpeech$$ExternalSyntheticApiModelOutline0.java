package com.elnelor.ai;

import android.security.keystore.KeyGenParameterSpec;

public final class AISpeech$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns a KeyGenParameterSpec.Builder made from the given arguments.
     */
    public static KeyGenParameterSpec.Builder newBuilder(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }

    /**
     * Does nothing.
     */
    public static void noop() {
    }
}
