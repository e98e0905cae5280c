package com.linecorp.trident.interop.network;

public final class R {
    private R(){}
}
