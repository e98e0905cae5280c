/*
 * Starts background HTTP threads for campaign requests and tracking, and keeps one response
 * listener per request type. requestCampaign and sendTracking first register the caller through
 * addListener, then start an HttpRequestThread or FailReportThread. That thread reads through
 * followRedirects and posts its result to the shared main-thread Handler. listenerMap is shared by
 * all requests of one NetController, so a new listener for a type replaces the previous one.
 */
package com.igaworks.displayad.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.displayad.common.LogUtil;
import com.igaworks.displayad.interfaces.NetResponseListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class NetController {
   Context context;
   /**
    * Keys are Integer request types and values the latest listener for each, kept in insertion
    * order; addListener creates the map on first use.
    */
   LinkedHashMap listenerMap;
   /**
    * Static, so every NetController and request thread posts to the same main-looper Handler.
    */
   static Handler mainHandler = new Handler(Looper.getMainLooper());

   public NetController(Context context) {
      this.context = context;
   }

   // follows at most 5 http/https redirects by hand
   final InputStream followRedirects(URLConnection conn) {
      InputStream inputStream = null;
      int redirectCount = 0;

      try {
         boolean conti = false;

         do {
            if(conn instanceof HttpURLConnection) {
               ((HttpURLConnection)conn).setInstanceFollowRedirects(false);
            }

            // The stream is opened before the status is read; for a redirect that stream is
            // dropped and the next hop replaces it. HttpURLConnection throws here for 4xx and 5xx
            // statuses, which ends in the catch and a null result.
            inputStream = conn.getInputStream();
            conti = false;
            if(conn instanceof HttpURLConnection) {
               HttpURLConnection httpConn = (HttpURLConnection)conn;
               int status = httpConn.getResponseCode();
               Log.d("DisplayAdNetController", "URL status: " + status);
               if(status >= 300 && status <= 307 && status != 306 && status != 304) {
                  URL base = httpConn.getURL();
                  String location = httpConn.getHeaderField("Location");
                  URL next = null;
                  if(location != null) {
                     next = new URL(base, location);
                  }

                  httpConn.disconnect();
                  if(next == null || !next.getProtocol().equals("http") && !next.getProtocol().equals("https") || redirectCount >= 5) {
                     Log.d("DisplayAdNetController", "illegal URL redirect");
                     return null;
                  }

                  conti = true;
                  conn = next.openConnection();
                  ++redirectCount;
               }
            }
         } while(conti);
      } catch (Exception e) {
         // a failed hop gives no stream, not the one of an earlier redirect
         inputStream = null;
      }

      return inputStream;
   }

   /**
    * Eviction triggers at 16 entries: the first-inserted key is removed, then the new one is
    * added, so the map holds at most 16. Putting a new listener under an existing type keeps that
    * type's original position, because LinkedHashMap insertion order ignores re-insertion.
    */
   public void addListener(int type, NetResponseListener listener) {
      if(this.listenerMap == null) {
         this.listenerMap = new LinkedHashMap();
      }

      // evict the oldest entry once the map grows past 15
      if(this.listenerMap.size() > 15) {
         Integer deleteFirstKey = null;
         Iterator iterator = this.listenerMap.keySet().iterator();
         if(iterator.hasNext()) {
            deleteFirstKey = (Integer)iterator.next();
         }

         this.listenerMap.remove(deleteFirstKey);
      }

      // The put happens whenever the stored listener is absent or a different object, so the
      // newest caller for a type always wins.
      if(this.listenerMap.get(Integer.valueOf(type)) == null || this.listenerMap.get(Integer.valueOf(type)) != listener) {
         this.listenerMap.put(Integer.valueOf(type), listener);
      }

   }

   /**
    * Registers the listener, then starts a thread only for types 6 and 9. Type 6 requests url
    * directly as the full address, and type 9 sends url to a fixed fail-report endpoint through
    * FailReportThread.
    */
   public void sendTracking(int type, String url, NetResponseListener listener) {
      this.addListener(type, listener);
      switch(type) {
         case 6:
            LogUtil.log("GetHttpThread", "Click Impression " + url, 3, false);
            HttpRequestThread postURI = new HttpRequestThread(this, 6, url, "", "");
            postURI.start();
            break;
         case 9:
            FailReportThread failThread = new FailReportThread(this, 9, "http://da.adserver.example/DA/Tracking/TrackingService.svc/ReportEndingScreenFailBEQ", url);
            failThread.start();
      }

   }

   /**
    * Each type maps to an endpoint whose address ends in the query parameter name. Types 4 and 5
    * share an endpoint and differ only in the flag HttpRequestThread passes to
    * buildRequestUrlWithOrientation; types 2 and 11 share an endpoint and are built identically.
    * An unknown type returns without a request, after the listener was already registered.
    */
   public void requestCampaign(int type, String adNetworkName, String spotKey, NetResponseListener listener) {
      this.addListener(type, listener);
      HttpRequestThread td;
      switch(type) {
         case 1:
            td = new HttpRequestThread(this, 1, "http://da.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ?qrstr=", adNetworkName, spotKey);
            break;
         case 2:
            td = new HttpRequestThread(this, 2, "http://da.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetInterstitialCampaignBEQ?qrstr=", adNetworkName, spotKey);
            break;
         case 3:
            td = new HttpRequestThread(this, 3, "http://da.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetPartialInterstitialCampaignBEQ?qrstr=", adNetworkName, spotKey);
            break;
         case 4:
            td = new HttpRequestThread(this, 4, "http://da.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=", adNetworkName, spotKey);
            break;
         case 5:
            td = new HttpRequestThread(this, 5, "http://da.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=", adNetworkName, spotKey);
            break;
         case 11:
            td = new HttpRequestThread(this, 11, "http://da.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetInterstitialCampaignBEQ?qrstr=", adNetworkName, spotKey);
            break;
         default:
            return;
      }

      td.start();
   }
}
