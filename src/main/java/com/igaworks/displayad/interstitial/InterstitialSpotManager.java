/*
 * Drives interstitial ads for a spot. showSpot either runs stored spot data or fetches it through
 * NetController, whose type-2 reply comes back through onNetResponseListener into handleResponse,
 * which saves it and calls runSpot. runSpot picks the network at mediationIndex, gets an adapter
 * from NetworkAdapterFactory and shows it. Adapter events return through the
 * IInterstitialEventCallbackListener methods, which send tracking and forward to the registered
 * listener. mediationIndex and failedIndex persist between calls so nextMediation can rotate
 * through the mediation list and stop after one full round. loadAd, showAd and the notify methods
 * form a separate path around one adapter and an AdEventCallback.
 */
package com.igaworks.displayad.interstitial;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.igaworks.displayad.adapter.IgaworksAdapter;
import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.adapter.NetworkAdapterInterface;
import com.igaworks.displayad.common.ContextInitializer;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.LogUtil;
import com.igaworks.displayad.common.ResponseParser;
import com.igaworks.displayad.interfaces.AdEventCallback;
import com.igaworks.displayad.interfaces.IInterstitialEventCallbackListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.network.NetController;
import com.igaworks.util.IgawBase64;

public class InterstitialSpotManager implements IInterstitialEventCallbackListener, NetResponseListener {
   String logTag = "IgawInterstitialSpot";
   private IgaworksAdapter igawAdapter;
   private AdEventCallback adCallback;
   private IInterstitialEventCallbackListener listener;
   private Context context;
   private AdStorage adStorage;
   private String spotKey;
   private boolean firstRun;
   private boolean loading;
   /**
    * Network of the adapter last started by runSpot; stopAd compares against it to decide whether
    * the running adapter must stop.
    */
   private String networkName;
   private String lastSpotKey;
   /**
    * Position in the spot's mediation list. It starts at 0, wraps to 0 after the last entry in
    * nextMediation, and returns to 0 when showSpot issues a fresh request.
    */
   private int mediationIndex;
   /**
    * -1 means no failure in the current round; otherwise it holds the mediationIndex of the first
    * failure, which nextMediation compares against to end the round.
    */
   private int failedIndex;
   private AdRequestBuilder urlBuilder;
   private NetController netController;
   private NetworkAdapterInterface currentAdapter;


   /**
    * Leaves context, storage, request builder and network controller unset; only the Context
    * constructor prepares the objects that showSpot, runSpot and tracking use.
    */
   public InterstitialSpotManager() {
      this.networkName = "";
      this.lastSpotKey = "";
      this.mediationIndex = 0;
      this.failedIndex = -1;
      this.loading = false;
      this.resetState();
   }

   public InterstitialSpotManager(Context ctx) {
      this.networkName = "";
      this.lastSpotKey = "";
      this.mediationIndex = 0;
      this.failedIndex = -1;
      this.loading = false;
      this.context = ctx;
      this.resetState();
      this.adStorage = AdStorage.getInstance(this.context);
      this.urlBuilder = SpotController.getInstance(this.context, false).getRequestParams();
      this.netController = new NetController(this.context);
      ContextInitializer.init(this.context);
   }

   /**
    * Turns the raw type-2 reply into either a shown ad or one failure callback. A transport
    * failure, a non-success body, a null or empty body and any thrown exception each end in
    * OnInterstitialReceiveFailed on the listener; only a success body is saved and passed to
    * runSpot. These failures go straight to the listener, not through this class's own
    * OnInterstitialReceiveFailed, so failedIndex and failure tracking stay untouched.
    */
   private void handleResponse(String response, String spotKey, boolean errorFlag) {
      try {
         // loading stays true afterwards; only resetState sets it back to false.
         this.loading = true;
         this.adStorage.setResponseReceived(true);
         if(errorFlag) {
            if(this.listener != null) {
               this.listener.OnInterstitialReceiveFailed(new DAErrorCode(5000));
            }

         } else if(response != null && response.length() > 0) {
            if(ResponseParser.isSuccess(response)) {
               this.adStorage.saveSpotData(spotKey, response);
               this.runSpot(spotKey);
            } else if(this.listener != null) {
               // The code reported here is whatever ResponseParser extracts from the body, not a
               // fixed value.
               int errCode = ResponseParser.getErrorCode(response);
               this.listener.OnInterstitialReceiveFailed(new DAErrorCode(errCode));
            }

         } else {
            if(this.listener != null) {
               this.listener.OnInterstitialReceiveFailed(new DAErrorCode(200));
            }

         }
      } catch (Exception e) {
         e.printStackTrace();
         if(this.listener != null) {
            this.listener.OnInterstitialReceiveFailed(new DAErrorCode(200));
         }

      }
   }

   /**
    * Builds the same request URL as a campaign request, with false as the last argument, and
    * appends the tracking code. It then Base64-encodes the whole string and hands it to
    * NetController as type 8 with this manager as listener. The code is the TrackingType ordinal,
    * so reordering that enum changes the numbers sent: a constant at position 2 sends
    * trackingTypeCode=2. Any exception drops the tracking silently.
    */
   private void sendTracking(String networkName, boolean manual, int type) {
      try {
         String url = this.urlBuilder.buildRequestUrl(this.context, networkName, this.spotKey, false);
         url = url + "&trackingTypeCode=" + type;
         url = IgawBase64.encodeString(url);
         // Every caller in this class passes false, so the send always happens from here.
         if(!manual) {
            this.netController.sendTracking(8, url, this);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Shows the ad for spotKey from stored data. With a mediation list it uses the entry at
    * mediationIndex, so the same call shows a different network after nextMediation advances the
    * index. Without a mediation list it needs a stored interstitial campaign and uses a fixed
    * campaign adapter. A null adapter from the factory ends the call with no callback, and any
    * exception is swallowed.
    */
   private void runSpot(String spotKey) {
      try {
         this.adStorage.setCurrentSpot("Interstitial", spotKey);
         this.spotKey = spotKey;
         String network;
         if(this.adStorage.hasMediation(spotKey)) {
            network = this.adStorage.getNetworkName(spotKey, this.mediationIndex);
            LogUtil.log(this.logTag, "runInterstitialAd()/networkName : " + network, 2, false);
            // Runs before networkName is updated, so stopAd compares the new network with the
            // previous one and stops the old adapter only when they differ.
            this.stopAd(false, network);
            this.networkName = network;
            if(this.adStorage.isCampaignNetwork(network, spotKey)) {
               LogUtil.log(this.logTag, "run campaign InterstitialAd()/" + network, 3, false);
               LogUtil.log(this.logTag, "spotkey : " + spotKey, 3, false);
               this.currentAdapter = NetworkAdapterFactory.getInterstitialAdapter(this.context, "IGAW", network, spotKey);
               if(this.currentAdapter == null) {
                  return;
               }
            } else {
               LogUtil.log(this.logTag, "run mediation InterstitialAd()/" + network, 3, false);
               this.currentAdapter = NetworkAdapterFactory.getInterstitialAdapter(this.context, network, "", spotKey);
               if(this.currentAdapter == null) {
                  return;
               }

               // Request tracking is sent only for mediated networks, after the adapter exists and
               // before it is shown.
               this.sendTracking(network, false, TrackingType.REQEUST.ordinal());
            }

            this.currentAdapter.showInterstitial(this.context);
         } else {
            LogUtil.log(this.logTag, "run campaign InterstitialAd()/IGAW", 3, false);
            if(!this.adStorage.hasCampaign(spotKey, "Interstitial")) {
               if(this.listener != null) {
                  this.listener.OnInterstitialReceiveFailed(new DAErrorCode(5002));
               }

               return;
            }

            this.currentAdapter = NetworkAdapterFactory.getInterstitialAdapter(this.context, "IGAW", "IGAW", spotKey);
            if(this.currentAdapter == null) {
               return;
            }

            this.currentAdapter.showInterstitial(this.context);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Starts a new mediation round: the index goes back to the first network and no failure is
    * recorded.
    */
   private void resetState() {
      this.mediationIndex = 0;
      this.failedIndex = -1;
      this.firstRun = true;
      this.loading = false;
   }

   public void setListener(IInterstitialEventCallbackListener callbackListener) {
      this.listener = callbackListener;
   }

   /**
    * The isPaused check chooses between handing the spot to ShowSpotTask on a new thread and
    * working on the calling thread. On the second branch, a spot without stored data triggers a
    * type-2 campaign request whose reply later reaches handleResponse, and the round restarts at
    * index 0. Stored data is shown at once through runSpot.
    */
   public void showSpot(String spotKey) {
      try {
         if(!SpotController.getInstance().isPaused()) {
            Thread thread = new Thread(new ShowSpotTask(this, spotKey));
            thread.start();
         } else {
            LogUtil.log(this.logTag, "showInterstitialAd spotkey : " + spotKey, 2, true);
            if(!this.adStorage.hasSpotData(spotKey)) {
               // This manager is registered as the type-2 listener of its NetController, replacing
               // any earlier type-2 listener there.
               this.netController.requestCampaign(2, null, spotKey, this);
               this.adStorage.setRequesting(true);
               this.mediationIndex = 0;
            } else {
               this.runSpot(spotKey);
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Click tracking is sent for networks that are not campaign networks of the current spot, and
    * for any network when manual is true. The tracking itself is always sent with manual false, so
    * the flag only widens this check.
    */
   public void sendClick(String networkName, boolean manual) {
      if(!this.adStorage.isCampaignNetwork(networkName, this.spotKey) || manual) {
         this.sendTracking(networkName, false, TrackingType.CLICK.ordinal());
      }

   }

   /**
    * With forced true the current adapter is stopped whatever its network. With forced false it is
    * stopped only when Network differs from networkName, so rerunning the same network keeps its
    * adapter. A null currentAdapter makes both cases do nothing.
    */
   public void stopAd(boolean forced, String Network) {
      try {
         if(forced) {
            if(this.currentAdapter == null) {
               return;
            }

            this.currentAdapter.stopInterstitial();
         } else if(this.currentAdapter != null && !Network.equals(this.networkName)) {
            this.currentAdapter.stopInterstitial();
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Moves to the next network of the current spot's mediation list and shows it, wrapping after
    * the last entry. Example with three networks where index 0 failed first, so failedIndex is 0:
    * calls move the index 0→1→2→0. On reaching 0 again the adapter is force-stopped, a failure
    * goes through this class's OnInterstitialReceiveFailed, and requesting is cleared instead of
    * showing again.
    */
   public void nextMediation() {
      try {
         Log.d(this.logTag, "startNextBanner currentInterstitialMediationIndex : " + this.mediationIndex);
         this.firstRun = false;
         this.adStorage.setFirstAttempt(false);
         // The last entry has index size-1, so with size 3 an index of 2 wraps to 0, while 0 or 1
         // is incremented.
         if(this.mediationIndex >= this.adStorage.getSpotInfo(this.spotKey).getMediationList().size() - 1) {
            this.mediationIndex = 0;
         } else {
            ++this.mediationIndex;
         }

         // every network has been tried once since the first failure
         if(this.failedIndex == this.mediationIndex) {
            this.stopAd(true, "");
            this.OnInterstitialReceiveFailed(new DAErrorCode(5002));
            this.adStorage.setRequesting(false);
            return;
         }

         // showSpot applies the same paused check, so the next network may be shown on a new
         // thread, or requested anew if spot data is missing.
         this.showSpot(this.spotKey);
      } catch (Exception e) {
         LogUtil.log(this.logTag, "error" + e.getMessage(), 2, true);
      }

   }

   /**
    * The forced stop comes first, so the running adapter ends before the index returns to 0.
    */
   public void resetSpot() {
      this.stopAd(true, "");
      this.resetState();
   }

   /**
    * A success sets failedIndex back to -1, so a later failure starts a new full round. The
    * network is looked up from mediationIndex at callback time, and impression tracking is sent
    * only when it is not a campaign network.
    */
   @Override
   public void OnInterstitialReceiveSuccess() {
      this.failedIndex = -1;
      this.adStorage.setRequesting(false);
      String network = this.adStorage.getNetworkName(this.spotKey, this.mediationIndex);
      if(!this.adStorage.isCampaignNetwork(network, this.spotKey)) {
         this.sendTracking(network, false, TrackingType.IMPRESSION.ordinal());
      }

      if(this.listener != null) {
         this.listener.OnInterstitialReceiveSuccess();
      }

   }

   @Override
   public void OnInterstitialClosed() {
      if(this.listener != null) {
         this.listener.OnInterstitialClosed();
      }

   }

   /**
    * Only the first failure of a round records its index; later failures keep it, so nextMediation
    * can detect the full circle. This method does not advance mediation itself: it sends
    * impression-fail tracking for non-campaign networks and forwards the error.
    */
   @Override
   public void OnInterstitialReceiveFailed(DAErrorCode err) {
      if(this.failedIndex == -1) {
         this.failedIndex = this.mediationIndex;
      }

      String network = this.adStorage.getNetworkName(this.spotKey, this.mediationIndex);
      if(!this.adStorage.isCampaignNetwork(network, this.spotKey)) {
         this.sendTracking(network, false, TrackingType.IMPRESSION_FAIL.ordinal());
      }

      if(this.listener != null) {
         this.listener.OnInterstitialReceiveFailed(err);
      }

   }

   /**
    * Shows through the adapter created by loadAd. Before loadAd has created one, it reports a show
    * failure to the stored callback if there is one, and otherwise only logs.
    */
   public void showAd(Context context, String spotId) {
      if(this.igawAdapter != null) {
         this.igawAdapter.showIgawInterstitialAd(context, spotId);
      } else if(this.adCallback != null) {
         this.adCallback.onAdShowFailed(new DAErrorCode(200));
      } else {
         LogUtil.log(this.logTag, "showIgawInterstitialAd >> Ad is not ready", 2, true);
      }

   }

   /**
    * When isPaused is false, the load is retried by DelayedLoadTask 200 ms later on a Handler
    * bound to the calling thread's Looper. Otherwise the callback is stored and a new adapter for
    * spotId replaces any earlier one. Any exception, such as creating the Handler on a thread
    * without a Looper, reports a load failure to the passed callback.
    */
   public void loadAd(Context context, String spotId, AdEventCallback adCallback) {
      try {
         if(SpotController.getInstance().isPaused()) {
            // The callback is stored only on this branch, so the notify methods stay silent until
            // a load reaches it.
            this.adCallback = adCallback;
            this.igawAdapter = new IgaworksAdapter("IGAW", spotId);
            this.igawAdapter.loadIgawInterstitialAd(context, spotId);
         } else {
            Handler handler = new Handler();
            handler.postDelayed(new DelayedLoadTask(this, context, spotId, adCallback), 200L);
            LogUtil.log(this.logTag, "loadIgawInterstitialAd >> sdk initializing...", 2, true);
         }
      } catch (Exception e) {
         if(adCallback != null) {
            adCallback.onAdLoadFailed(new DAErrorCode(200));
         }
      }

   }

   /**
    * The notify methods forward adapter events to the callback from loadAd and do nothing while
    * none is stored.
    */
   public void notifyLoaded() {
      if(this.adCallback != null) {
         this.adCallback.onAdLoaded();
      }

   }

   public void notifyLoadFailed(DAErrorCode err) {
      if(this.adCallback != null) {
         this.adCallback.onAdLoadFailed(err);
      }

   }

   public void notifyShown() {
      if(this.adCallback != null) {
         this.adCallback.onAdShown();
      }

   }

   public void notifyShowFailed(DAErrorCode err) {
      if(this.adCallback != null) {
         this.adCallback.onAdShowFailed(err);
      }

   }

   public void notifyClosed() {
      if(this.adCallback != null) {
         this.adCallback.onAdClosed();
      }

   }

   /**
    * Replies of other request types are ignored; only the type-2 campaign reply is processed.
    */
   @Override
   public void onNetResponseListener(int type, String response, String spotKey, boolean failed) {
      if(type == 2) {
         this.handleResponse(response, spotKey, failed);
      }

   }
}
