/*
 * Holds the client credentials, cafe id, service name and the four server base URLs for one build
 * phase, all fixed at construction. The constructor picks the URLs from the phase. isKnownHost
 * checks a string against the two open API entries only.
 */
package com.naver.glink.android.sdk;

import java.util.Arrays;

public class GlinkConfigure {
    public final BuildPhase buildPhase;

    public final String clientId;
    public final String clientSecret;
    public final int cafeId;
    public final String serviceName;
    public final ServerUrls serverUrls;

    public enum BuildPhase {
        DEV, STAGE, REAL
    }

    /**
     * A null buildPhase throws NullPointerException at the switch, so no instance is created.
     */
    GlinkConfigure(BuildPhase buildPhase, String clientId,
                   String clientSecret, String serviceName, int cafeId) {
        this.buildPhase = buildPhase;

        switch (buildPhase) {
            case DEV:
                serverUrls = new ServerUrls(
                        "http://dev.openapi.naver.com",
                        "http://dev.up.cafe.naver.com",
                        "http://dev.openapi.naver.com",
                        "http://dev.api.plug.naver.com");
                break;

            case STAGE:
                serverUrls = new ServerUrls(
                        "http://stg.openapi.naver.com",
                        "http://up.cafe.naver.com",
                        "http://stg.openapi.naver.com",
                        "http://dev.api.plug.naver.com"
                );
                break;

            case REAL:
                serverUrls = new ServerUrls(
                        "https://openapi.naver.com",
                        "https://up.cafe.naver.com",
                        "http://openapi.naver.com",
                        "http://dev.api.plug.naver.com"
                );
                break;

            default:
                // The throw also lets the compiler treat the final serverUrls as assigned on every
                // path through the switch.
                throw new IllegalArgumentException("buildPhase 파라미터가 잘못되었습니다.");
        }

        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.cafeId = cafeId;
        this.serviceName = serviceName;
    }

    /**
     * Gives the DEV URLs with empty credentials and service name and cafe id 0, which is the value
     * CafeResponseLoader compares a cached response against.
     */
    static GlinkConfigure getDefault() {
        return new GlinkConfigure(
                GlinkConfigure.BuildPhase.DEV,
                "",
                "",
                "",
                0
        );
    }

    /**
     * Matching is exact string equality against the stored open API URLs, scheme included. In REAL
     * both the https and the http entry match, while the cafe-up and plug URLs never do.
     */
    public boolean isKnownHost(String host) {
        return Arrays.asList(serverUrls.openApiUrl, serverUrls.openApiCompatUrl).contains(host);
    }

    /**
     * Immutable bundle of the four base URLs chosen per phase.
     */
    public static class ServerUrls {
        public final String openApiUrl;
        public final String cafeUpUrl;
        public final String openApiCompatUrl;
        public final String plugApiUrl;

        ServerUrls(String openApiUrl, String cafeUpUrl, String openApiCompatUrl, String plugApiUrl) {
            this.openApiUrl = openApiUrl;
            this.cafeUpUrl = cafeUpUrl;
            this.openApiCompatUrl = openApiCompatUrl;
            this.plugApiUrl = plugApiUrl;
        }
    }
}
