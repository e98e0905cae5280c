package com.linecorp.trident.interop.ingamenotice;

public final class R {
    private R() {
    }
}
