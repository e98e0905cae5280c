package com.linecorp.trident.interop.ranking;

public final class R {

    private R(){}

}
