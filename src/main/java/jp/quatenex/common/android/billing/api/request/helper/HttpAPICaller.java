/*
 * Performs one form POST through HttpUtil and reduces the outcome to an HttpAPICallResult whose
 * status 0 means a body was read. Failures are mapped to BillingError codes instead of thrown. An
 * unresolved host is retried by calling executeAPICall again, bounded by a per-instance counter.
 */
package jp.quatenex.common.android.billing.api.request.helper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpAPICaller {
  public static BillingLog log = new BillingLog("billing");
  
  private final int retryMax = 3;
  /**
   * Counts host-lookup retries across every call on this instance and is never reset, so all
   * requests made through one object share the three-retry budget.
   */
  private int retryCount = 0;
  
  public HttpAPICallResult executeAPICall(String url, ArrayList<NameValuePair> param){
    // The delay check runs on every attempt, including each recursive retry.
    HttpUtil.checkApiDelay();
    
    HttpAPICallResult result = new HttpAPICallResult();
    HttpClient httpClient = HttpUtil.getHttpClient();
    HttpPost httppost = HttpUtil.getHttpPost(url, param);
    // A null HttpPost from HttpUtil is reported as STATUS_UNEXPECTED without touching the network.
    if(httppost == null) {
      result.status = BillingError.STATUS_UNEXPECTED;
      result.message = "HttpPost create fail : " + url;
      return result;
    }
    
    try {
      HttpResponse response = httpClient.execute(httppost);
      HttpEntity resEntity = response.getEntity();
 
      if (resEntity != null) {
        String responseBody = EntityUtils.toString(resEntity);
        log.debug("Http call response : " + responseBody);
        result.status = 0;
        result.responseBody = responseBody;
      }else{
        result.status = BillingError.STATUS_SERVER;
      }
    }catch(UnknownHostException e) {
      log.debug("BillingAPI confirmPurchase UnknownHostException" , e);
      // Each retry replaces the result wholesale. After four lookup failures in a row, retryCount
      // has climbed 1, 2, 3 and the fourth call returns STATUS_NETWORK.
      if(retryCount < retryMax) {
        retryCount++;
        result = executeAPICall(url, param);    
      }else{
        result.status = BillingError.STATUS_NETWORK;
      }
    }catch (ClientProtocolException e) {
      log.debug("BillingAPI confirmPurchase ClientProtocolException" , e);
      result.status = BillingError.STATUS_SERVER;
      result.message = "ClientProtocolException";
    }catch (IOException e) {
      log.debug("BillingAPI confirmPurchase IOException" , e);
      result.status = BillingError.STATUS_SERVER;
      result.message = "ClientProtocolException";
    }catch (Exception e) {
      log.debug("BillingAPI confirmPurchase Exception" , e);
      result.status = BillingError.STATUS_UNEXPECTED;
      result.message = "ClientProtocolException";
    }
    
    return result;
  }

}
