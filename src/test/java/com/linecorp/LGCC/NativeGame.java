/*
 * Robolectric shadows that replace the jni callbacks of AdmobService, VungleService,
 * FacebookPlatform and TridentNative with methods that append a short label to one static list.
 * Tests use the list to check which callbacks fired and in what order. Labels are shared: pause,
 * resume and the hunting results read the same from either ad service, so a test tells them apart
 * only by what it triggered. Nothing here ever clears the list, so each test must clear it before
 * acting.
 */
package com.linecorp.LGCC;

import com.linecorp.LGCC.admob.AdmobService;
import com.linecorp.LGCC.facebook.FacebookPlatform;
import com.linecorp.LGCC.vungle.VungleService;
import com.linecorp.trident.android.TridentNative;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the native game's part for the services' callbacks: records each call, in order. The shadows
 * are registered for every test (robolectric.properties), as the services are singletons that outlive
 * one test.
 */
public final class NativeGame {
    /**
     * Public and mutable; tests read it and clear it directly.
     */
    public static final List<String> calls = new ArrayList<>();

    private NativeGame() {
    }

    /**
     * Each method stands in for the AdmobService jni method with the same name and signature.
     */
    @Implements(AdmobService.class)
    public static class Admob {
        @Implementation
        protected void jniOnPause() {
            calls.add("pause");
        }

        @Implementation
        protected void jniOnResume() {
            calls.add("resume");
        }

        @Implementation
        protected void jniOnMainAdFailed() {
            // The main-ad results have their own labels, so main and hunting outcomes stay apart
            // in one list.
            calls.add("mainFailed");
        }

        @Implementation
        protected void jniOnMainAdSuccess() {
            calls.add("mainSuccess");
        }

        @Implementation
        protected void jniOnHuntingAdSuccess() {
            calls.add("huntingSuccess");
        }

        @Implementation
        protected void jniOnHuntingAdFailed() {
            calls.add("huntingFailed");
        }

        @Implementation
        protected void jniOnAdClosed() {
            // Admob is the only shadow that records a closed label.
            calls.add("closed");
        }
    }

    /**
     * Vungle has no main or closed callbacks, so its sequences end at resume.
     */
    @Implements(VungleService.class)
    public static class Vungle {
        @Implementation
        protected void jniOnPause() {
            calls.add("pause");
        }

        @Implementation
        protected void jniOnResume() {
            calls.add("resume");
        }

        @Implementation
        protected void jniOnHuntingAdSuccess() {
            calls.add("huntingSuccess");
        }

        @Implementation
        protected void jniOnHuntingAdFailed() {
            calls.add("huntingFailed");
        }
    }

    /**
     * The connect results record plain labels as well, in the same list.
     */
    @Implements(FacebookPlatform.class)
    public static class Facebook {
        @Implementation
        protected void jniOnConnect() {
            calls.add("connect");
        }

        @Implementation
        protected void jniOnConnectFailed() {
            calls.add("connectFailed");
        }
    }

    /** The game's activity callbacks; registered by the test that checks them. */
    @Implements(TridentNative.class)
    public static class Trident {
        /**
         * The shadowed method is static, so this one is static too.
         */
        @Implementation
        protected static void nativeOnActivityEnterBackground() {
            calls.add("background");
        }
    }
}
