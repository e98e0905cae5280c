/*
 * Runs one GET request on its own thread. run builds a query for campaign types from the shared
 * request parameters, Base64-encodes it and appends it to the template URL. It then reads the body
 * through NetController.followRedirects and posts a ResultDispatcher for this thread to the main
 * looper. requestType, responseBody and completed are package-visible fields that hold the outcome
 * after run.
 */
package com.igaworks.displayad.network;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.displayad.interstitial.AdRequestBuilder;
import com.igaworks.displayad.interstitial.SpotController;
import com.igaworks.util.IgawBase64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

class HttpRequestThread extends Thread {
   final NetController owner;
   private final String threadName = "GetHttpThread";

   int requestType;
   String responseBody = "";
   String requestUrl = "";
   private String adNetworkName = "";
   String campaignQuery = "";
   /**
    * Set true only on a socket timeout; other failures leave it false and leave responseBody
    * empty.
    */
   boolean completed;

   HttpRequestThread(NetController owner, int requestType, String templateUrl, String adNetworkName, String campaignQuery) {
      this.owner = owner;
      this.requestType = requestType;
      this.requestUrl = templateUrl;
      this.adNetworkName = adNetworkName;
      this.campaignQuery = campaignQuery;
      this.completed = false;
   }

   /**
    * Creates the main-thread Handler if the shared static one is null, then queues
    * ResultDispatcher, so the result is handled on the main thread rather than this worker;
    * failures are swallowed.
    */
   private void postResult() {
      try {
         if(NetController.mainHandler == null) {
            NetController.mainHandler = new Handler(Looper.getMainLooper());
         }

         NetController.mainHandler.post(new ResultDispatcher(this));
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public void run() {
      super.run();
      InputStream stream = null;
      HttpURLConnection conn = null;

      try {
         String query = "";
         AdRequestBuilder urlBuilder = SpotController.getInstance(this.owner.context, false).getRequestParams();
         // Types 1, 2, 3 and 11 use buildRequestUrl, and types 4 and 5 use the orientation
         // variant; 3, 4 and 5 pass an empty network name. Any other type, such as tracking type
         // 6, adds nothing, so the template URL is requested as given.
         if(this.requestType == 3) {
            query = urlBuilder.buildRequestUrl(this.owner.context, "", this.campaignQuery, true);
            query = IgawBase64.encodeString(query);
         } else if(this.requestType == 1 || this.requestType == 2 || this.requestType == 11) {
            query = urlBuilder.buildRequestUrl(this.owner.context, this.adNetworkName, this.campaignQuery, true);
            query = IgawBase64.encodeString(query);
         } else if(this.requestType == 4) {
            query = urlBuilder.buildRequestUrlWithOrientation(this.owner.context, "", this.campaignQuery, true);
            query = IgawBase64.encodeString(query);
         } else if(this.requestType == 5) {
            query = urlBuilder.buildRequestUrlWithOrientation(this.owner.context, "", this.campaignQuery, false);
            query = IgawBase64.encodeString(query);
         }

         // Campaign templates end with the query parameter name, so the encoded string becomes its
         // value.
         this.requestUrl = this.requestUrl + query;

         URL url = new URL(this.requestUrl);
         conn = (HttpURLConnection)url.openConnection();
         conn.setRequestMethod("GET");
         conn.setDoInput(true);
         // Read and connect timeouts are 3000 ms each; a timeout lands in the
         // SocketTimeoutException branch.
         conn.setReadTimeout(3000);
         conn.setConnectTimeout(3000);
         conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
         // A null stream, from a failed or refused redirect, leaves responseBody as the empty
         // string.
         stream = this.owner.followRedirects(conn);
         if(stream != null) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String rLine = "";

            // readLine drops line breaks, so a multi-line body is joined into one line.
            while((rLine = reader.readLine()) != null) {
               builder.append(rLine);
            }

            this.responseBody = builder.toString();
         }
      } catch (SocketTimeoutException e) {
         this.completed = true;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         // Below API level 8 the http.keepAlive property is set to false after the request,
         // turning off connection reuse for later connections in the process.
         if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
         }

         if(conn != null) {
            conn.disconnect();
         }
      }

      // Reached after finally on every path that ends normally or in an Exception, including
      // timeouts, so each request posts one result.
      this.postResult();
   }
}
