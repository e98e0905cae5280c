/*
 * Shows the Facebook game-request and feed-share dialogs from plain content objects filled in by
 * the caller. Each method registers the given delegate on a newly created dialog through the
 * CallbackManager, converts the caller's enums and fields into SDK content, and then shows it.
 * Failures to show are passed to that same delegate's onError. Both methods return true whatever
 * happens, so callers learn the outcome only through the delegate.
 */
package com.linecorp.trident.interop.facebookgraph;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

public class TridentFacebookGraphAPI {
    private GameRequestDialog gameRequestDialog;
    private ShareDialog shareDialog;

    public boolean sendGameRequest(   final TridentFacebookGraphGameRequestContent requestContent
                                    , final CallbackManager callbackManager
                                    , final TridentFacebookGraphSendGameRequestDelegateProxy delegate
                                    , final Activity activity) {
        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, delegate);

        GameRequestContent.ActionType eActionType = null;
        // SEND and ASKFOR keep the object id; TURN, NONE and any other value clear it, and NONE
        // leaves the action type null. The caller's content object is changed in place.
        switch(requestContent.m_actionType) {
        case SEND:
            eActionType = GameRequestContent.ActionType.SEND;
            break;
        case ASKFOR:
            eActionType = GameRequestContent.ActionType.ASKFOR;
            break;
        case TURN:
            eActionType = GameRequestContent.ActionType.TURN;
            requestContent.m_objectId = null;
            break;
        case NONE:
            requestContent.m_objectId = null;
            break;
        default:
            requestContent.m_objectId = null;
            break;
        }

        GameRequestContent.Filters eFilters = null;
        // APP_NONE and any other unlisted value leave the filter null.
        switch(requestContent.m_filters) {
        case APP_USERS:
            eFilters = GameRequestContent.Filters.APP_USERS;
            break;
        case APP_NON_USERS:
            eFilters = GameRequestContent.Filters.APP_NON_USERS;
            break;
        default:
            break;
        }

        // Empty recipient and suggestion lists become null before building, which also changes the
        // caller's object. Both lists must be non-null here, because size() and isEmpty() are
        // called on them.
        if(requestContent.m_users.size() == 0) {
            requestContent.m_users = null;
        }

        if(requestContent.m_suggestions.isEmpty()) {
            requestContent.m_suggestions = null;
        }

        final GameRequestContent gameRequestContent = new GameRequestContent.Builder()
            .setTitle(requestContent.m_title)
            .setMessage(requestContent.m_message)
            .setData(requestContent.m_data)
            .setObjectId(requestContent.m_objectId)
            .setFilters(eFilters)
            .setActionType(eActionType)
            .setRecipients(requestContent.m_users)
            .setSuggestions(requestContent.m_suggestions)
            .build();

        try {
            // Only IllegalArgumentException and NullPointerException thrown while showing are
            // turned into onError calls; any other exception propagates to the caller.
            GameRequestDialog.show(activity, gameRequestContent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            delegate.onError(new FacebookException("Failed to show game request dialog(IllegalArgumentException)", e));
        } catch (NullPointerException e) {
            e.printStackTrace();
            delegate.onError(new FacebookException("Failed to show game request dialog(NullPointerException)", e));
        }

        // Returns true on every path, including after onError.
        return true;
    }

    public boolean postActivity(   final TridentFacebookGraphPostLinkContent linkContent
                                 , final CallbackManager callbackManager
                                 , final TridentFacebookGraphPostActivityDelegateProxy delegate
                                 , final int requestCode, final Activity activity) {
        shareDialog = new ShareDialog(activity);
        // requestCode ties the share result to this callback when it comes back through the
        // CallbackManager.
        shareDialog.registerCallback(callbackManager, delegate, requestCode);

        ShareLinkContent shareContent = null;
        // A URL is set only when it is non-null and non-empty, and the four builders cover each
        // mix. For example, a null content URL with a non-empty image URL builds title,
        // description and image only.
        if(linkContent.m_contentUrl != null && !linkContent.m_contentUrl.isEmpty()) {
            if(linkContent.m_imageUrl != null && !linkContent.m_imageUrl.isEmpty()) {
                shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(linkContent.m_contentTitle)
                    .setContentDescription(linkContent.m_contentDescription)
                    .setContentUrl(Uri.parse(linkContent.m_contentUrl))
                    .setImageUrl(Uri.parse(linkContent.m_imageUrl))
                    .build();
            } else {
                shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(linkContent.m_contentTitle)
                    .setContentDescription(linkContent.m_contentDescription)
                    .setContentUrl(Uri.parse(linkContent.m_contentUrl))
                    .build();
            }
        } else {
            if(linkContent.m_imageUrl != null && !linkContent.m_imageUrl.isEmpty()) {
                shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(linkContent.m_contentTitle)
                    .setContentDescription(linkContent.m_contentDescription)
                    .setImageUrl(Uri.parse(linkContent.m_imageUrl))
                    .build();
            } else {
                shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(linkContent.m_contentTitle)
                    .setContentDescription(linkContent.m_contentDescription)
                    .build();
            }
        }

        // FEED mode is checked first; if it cannot be shown, onError receives a fixed message and
        // no dialog appears.
        if(shareDialog.canShow(shareContent, ShareDialog.Mode.FEED)) {
            try {
                shareDialog.show(shareContent, ShareDialog.Mode.FEED);
            } catch(FacebookException e) {
                e.printStackTrace();
                delegate.onError(e);
            } catch(NullPointerException e) {
                e.printStackTrace();
                delegate.onError(new FacebookException("Failed to show share dialog(NullPointerException)"
                                                   , e));
            }
        } else {
            delegate.onError(new FacebookException("Cannot show share dialog"));
        }

        return true;
    }
}
