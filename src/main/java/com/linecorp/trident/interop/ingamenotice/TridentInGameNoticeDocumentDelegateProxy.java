/*
 * Bridges a native caller to the notice library's paged board list. getDocumentList posts the
 * request for the page addressed by nextSeq to the activity's UI thread and reports the outcome
 * through one native callback carrying the ctx and id fixed at construction. On success each
 * library DocumentContent is flattened, with its attribute block, into a DocumentContentWithAttr,
 * and the library's count and next sequence are forwarded. On failure an empty list is sent with a
 * negative error code. The activity is held weakly, and a non-positive id suppresses every
 * callback.
 */
package com.linecorp.trident.interop.ingamenotice;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeLG;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

public class TridentInGameNoticeDocumentDelegateProxy {

    private final static String TAG = TridentInGameNoticeDocumentDelegateProxy.class.getSimpleName();

    /**
     * Handles passed back unchanged to native code; callbacks happen only when id is positive.
     */
    private final long ctx;
    private final long id;
    private final WeakReference<Activity> mActivity;

    TridentInGameNoticeDocumentDelegateProxy(long delegateCtx, long delegateId, Activity activity) {
        ctx = delegateCtx;
        id = delegateId;
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Requests the library's default category set through the general overload.
     */
    public void getDocumentList(final long nextSeq) {
        Log.d(TAG, "getDocumentList:" + nextSeq);
        getDocumentList(nextSeq, LineNoticeLG.generateDefaultLgCategorys());
    }

    public void getDocumentList(final long nextSeq, final ArrayList<String> categorys) {
        Log.d(TAG, "getDocumentList:" + nextSeq);
        // categorys is dereferenced for logging, so null throws NullPointerException before any
        // request or callback.
        Log.d(TAG, "category size: " + categorys.size());
        // Without the activity the request fails at once.
        Activity activity = mActivity.get();
        // With the activity gone, failure is reported only for a positive id, with count and next
        // sequence both 0.
        if (activity == null) {
            if (id > 0) {
                nativeDocumentListCallback(ctx, id, false, 0, 0, new ArrayList<DocumentContentWithAttr>(), PROXY_INTERNAL_ERROR,
                                           "lan delegate proxy error(no activity).");
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // nextSeq and the category list are passed straight to the library, without checks
                // here.
                LineNoticeLG.getBoardList(nextSeq, categorys, new LineNoticeCallback<DocumentList>() {
                    @Override
                    public void onResult(boolean success, NoticeCallbackResult<DocumentList> result) {
                        Log.d(TAG, "noticeCallback success:" + success);

                        // A non-positive id or a null result ends the callback here with no native
                        // call.
                        if (id <= 0 || result == null || mActivity == null) {
                            return; // do nothing
                        }

                        try {
                            int allNewDocumentCount = 0;
                            // These zero defaults are what the failure branch forwards for count
                            // and next sequence.
                            long nextDocSeq = 0;
                            int errorCode = 0;
                            String errorMessage = "";
                            Log.i(TAG, "result:" + result.toString());
                            if (result.isSuccess()) {
                                // get data
                                DocumentList documentListObject = result.getData();

                                // get new doc Count. (with
                                // document_result.count)
                                allNewDocumentCount = documentListObject.getCount();
                                // get nextSeq;
                                nextDocSeq = documentListObject.getNextSeq();

                                // get document list. (not
                                // DocumentContent, but
                                // DocumentContentWithAttr)
                                List<DocumentContentWithAttr> lineDocs = new ArrayList<DocumentContentWithAttr>();
                                // Documents are converted in library order; getBody supplies
                                // content and the attribute block supplies category and display
                                // fields. A null data object or attribute block throws into the
                                // catch, which drops the whole page.
                                for (DocumentContent doc : documentListObject.getDocuments()) {
                                    DocumentContent.LgAtcAttr lgAtc = doc.getLgAtcAttr();
                                    // add convert as
                                    // DocumentContentWithAttr
                                    lineDocs.add(new DocumentContentWithAttr(doc.getId(), doc.getRevision(), doc.getRegistered(), doc.getUpdated(),
                                                                             doc.getOpen(), doc.getClose(), doc.isNewBadge(), doc.getTitle(),
                                                                             doc.getBody(), doc.getFmtRegistered(), lgAtc.noticeCategory,
                                                                             lgAtc.listDisplayType, lgAtc.bannerImageUrl1, lgAtc.bannerImageUrl2,
                                                                             lgAtc.subText, lgAtc.linkType, lgAtc.landingUrl));
                                }

                                // call jni-native
                                nativeDocumentListCallback(ctx, id, true, allNewDocumentCount, nextDocSeq, lineDocs, 0, "");
                            } else {
                                // A null or empty message falls back to the error type's name, so
                                // native code always gets non-empty text in this branch.
                                NoticeException err = result.getError();
                                errorCode = parseNoticeExceptionTypeEnumToInt(err.getType());
                                errorMessage = err.getMessage();
                                errorMessage = (TextUtils.isEmpty(errorMessage) ? String.valueOf(err.getType()) : errorMessage);
                                Log.e(TAG, ">>>>result.getError:" + err.toString());
                                Log.e(TAG, ">>>>result.getError(localizedMsg):" + err.getLocalizedMessage());
                                Log.e(TAG, ">>>>result.getError(Msg):" + err.getMessage());
                                Log.e(TAG, ">>>>result.getError(type):" + err.getType());

                                // call jni-native
                                nativeDocumentListCallback(ctx, id, false, allNewDocumentCount, nextDocSeq,
                                        new ArrayList<DocumentContentWithAttr>(), errorCode, errorMessage);
                            }
                        } catch (Exception e) {
                            // Any exception, including one thrown partway through the conversion,
                            // drops the partly built list; native code gets count 0, next sequence
                            // 0 and an empty list.
                            Log.e(TAG, "documentList data Exception Fail", e);
                            // 예기치 못한 에러의 경우 에러 콜백한다.
                            // call jni-native
                            nativeDocumentListCallback(ctx, id, false, 0, 0, new ArrayList<DocumentContentWithAttr>(), PROXY_INTERNAL_ERROR,
                                                       "lan delegate proxy error(exception).");
                        }
                    }
                });
            }
        });
    }

    /**
     * Same code table as the fetch proxy. Native code receives these numbers, so a value changed
     * in one class must also change in the other.
     */
    private static final int PROXY_ILLEGAL_PARAMETER = -1;
    private static final int PROXY_NETWORK_ERROR = -2;
    private static final int PROXY_SERVER_ERROR = -3;
    private static final int PROXY_UNKNOWN_ERROR = -4;
    private static final int PROXY_NO_DATA = -5;
    private static final int PROXY_INTERNAL_ERROR = -99;

    /**
     * Types not listed map to PROXY_INTERNAL_ERROR. A null type makes the switch throw, and the
     * caller's catch turns that into the same code.
     */
    private int parseNoticeExceptionTypeEnumToInt(NoticeException.Type exceptionType) {
        int lanErrorCode = PROXY_INTERNAL_ERROR;
        switch (exceptionType) {
        case ILLEGAL_PARAMETER:
            lanErrorCode = PROXY_ILLEGAL_PARAMETER;
            break;
        case NETWORK_ERROR:
            lanErrorCode = PROXY_NETWORK_ERROR;
            break;
        case SERVER_ERROR:
            lanErrorCode = PROXY_SERVER_ERROR;
            break;
        case UNKNOWN_ERROR:
            lanErrorCode = PROXY_UNKNOWN_ERROR;
            break;
        case NO_DATA:
            lanErrorCode = PROXY_NO_DATA;
            break;
        default:
            break;
        }
        return lanErrorCode;
    }

    /**
     * Implemented in native code. It receives ctx and id unchanged, a success flag, the library's
     * count and next sequence, the converted documents (empty on failure), and an error code and
     * message (0 and empty on success).
     */
    private static native void nativeDocumentListCallback(long ctx, long id, boolean result, int allNewDocumentCount, long nextSeq,
            List<DocumentContentWithAttr> documentList, int errorCode, String errorMessage);
}
