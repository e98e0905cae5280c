/*
 * Bridges a native caller to the notice library's unified fetch. getFetchInfo posts the request to
 * the activity's UI thread, waits for the library callback, and reports the outcome through one
 * native callback that carries the ctx and id given at construction. On success it turns each
 * per-category new count into a NewCountWithCategory and sums the counts. On any failure it sends
 * an empty list with a negative error code. The activity is held weakly, so a collected activity
 * makes the call fail at once instead of keeping the activity alive.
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
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

public class TridentInGameNoticeDelegateProxy {

    private static final String TAG = TridentInGameNoticeDelegateProxy.class.getSimpleName();

    /**
     * ctx and id are handles passed back unchanged to every native callback; an id of zero or less
     * suppresses every callback from this class.
     */
    private final long ctx;
    private final long id;
    /**
     * Weak so this proxy does not keep the activity alive; get() returns null once the activity
     * has been collected.
     */
    private final WeakReference<Activity> mActivity;

    TridentInGameNoticeDelegateProxy(long delegateCtx, long delegateId, Activity activity) {
        ctx = delegateCtx;
        id = delegateId;
        mActivity = new WeakReference<Activity>(activity);
    }

    public void getFetchInfo(final boolean isRequestToServer, final NoticeOption option) {
        Log.d(TAG, "getFetchInfo:" + isRequestToServer);
        // option is dereferenced for logging, so a null option throws NullPointerException here
        // before any request or callback.
        Log.d(TAG, "option: " + option.notificationTypes);
        // The notice request is started on the activity's UI thread. Without the activity it fails
        // at once.
        Activity activity = mActivity.get();
        if (activity == null) {
            // The no-activity failure is reported only for a positive id, the same gate the
            // library callback uses.
            if (id > 0) {
                nativeFechedInfoCallback(ctx, id, false, 0, new ArrayList<NewCountWithCategory>(), PROXY_INTERNAL_ERROR,
                                         "lan delegate proxy error(no activity).");
            }
            return;
        }
        // runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise
        // queues it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The category list is always the library's default set; this proxy has no way to
                // choose categories.
                LineNoticeLG.getNotices(isRequestToServer, option,
                        LineNoticeLG.generateDefaultLgCategorys(), new LineNoticeCallback<UnifiedNotices>() {

                            @Override
                            public void onResult(boolean success, NoticeCallbackResult<UnifiedNotices> result) {
                                Log.d(TAG, "noticeCallback success:" + success);

                                // A non-positive id or a null result ends the callback here with
                                // no native call.
                                if (id <= 0 || result == null || mActivity == null) {
                                    return; // do nothing
                                }
                                try {
                                    // Stays 0; it is only the zero count sent with the error
                                    // branches, since success sends sumOfCandidateNewCount.
                                    int allNewDocumentCount = 0;
                                    int errorCode = 0;
                                    String errorMessage = "";
                                    Log.i(TAG, "result:" + result.toString());
                                    if (result.isSuccess()) {
                                        // get data
                                        UnifiedNotices unifiedData = result.getData();
                                        // This null check guards only the logging; a null
                                        // unifiedData makes the result checks below throw, and the
                                        // catch reports that as PROXY_INTERNAL_ERROR.
                                        if (unifiedData != null) {
                                            Log.i(TAG, "unifiedData.notificationResult:" + unifiedData.notificationResult
                                                    + ", unifiedData.newCountResult:" + unifiedData.newCountResult
                                                    + ", unifiedData.appInfoResult:" + unifiedData.appInfoResult);
                                            Log.e(TAG, "unifiedData.notificationError:"
                                                    + (unifiedData.notificationError != null ? unifiedData.notificationError.toString()
                                                            : " is null."));
                                            Log.e(TAG, "unifiedData.appInfoError:"
                                                    + (unifiedData.appInfoError != null ? unifiedData.appInfoError.toString()
                                                            : " is null."));
                                            Log.e(TAG, "unifiedData.newCountError:"
                                                    + (unifiedData.newCountError != null ? unifiedData.newCountError.toString()
                                                            : " is null."));
                                            Log.d(TAG, "unifiedData:" + unifiedData.toString());
                                        }

                                        // error case / error check
                                        if (!unifiedData.notificationResult) {
                                            // The three partial results are checked in fixed
                                            // order: notification, then new count, then app info.
                                            // Only the first failure is reported, with its library
                                            // type mapped to a proxy code.
                                            Log.e(TAG, "notificationError. error(" + unifiedData.notificationError.getType()
                                                    + "):[" + unifiedData.notificationError.getMessage() + "]"
                                                    + unifiedData.notificationError.getLocalizedMessage());
                                            // Unlike the top-level failure branch, the message is
                                            // forwarded as it is, even if empty, with no fallback
                                            // to the type name.
                                            int lanErrorCode = parseNoticeExceptionTypeEnumToInt(unifiedData.notificationError.getType());
                                            String lanErrorMessage = unifiedData.notificationError.getMessage();
                                            nativeFechedInfoCallback(ctx, id, false, allNewDocumentCount,
                                                    new ArrayList<NewCountWithCategory>(), lanErrorCode, lanErrorMessage);
                                            return;
                                        } else if (!unifiedData.newCountResult) {
                                            Log.e(TAG, "newCountError. error(" + unifiedData.newCountError.getType() + "):["
                                                    + unifiedData.newCountError.getMessage() + "]"
                                                    + unifiedData.newCountError.getLocalizedMessage());
                                            int lanErrorCode = parseNoticeExceptionTypeEnumToInt(unifiedData.newCountError.getType());
                                            String lanErrorMessage = unifiedData.newCountError.getMessage();
                                            nativeFechedInfoCallback(ctx, id, false, allNewDocumentCount,
                                                    new ArrayList<NewCountWithCategory>(), lanErrorCode, lanErrorMessage);
                                            return;
                                        } else if (!unifiedData.appInfoResult) {
                                            Log.e(TAG, "appInfoError. error(" + unifiedData.appInfoError.getType() + "):["
                                                    + unifiedData.appInfoError.getMessage() + "]"
                                                    + unifiedData.appInfoError.getLocalizedMessage());
                                            int lanErrorCode = parseNoticeExceptionTypeEnumToInt(unifiedData.appInfoError.getType());
                                            String lanErrorMessage = unifiedData.appInfoError.getMessage();
                                            nativeFechedInfoCallback(ctx, id, false, allNewDocumentCount,
                                                    new ArrayList<NewCountWithCategory>(), lanErrorCode, lanErrorMessage);
                                            return;
                                        }

                                        // no error case
                                        // get data
                                        BoardNewCount newCountObject = unifiedData.newCount;
                                        String noticeLog = "notice callback. [previous - newCount]:" + newCountObject.getNewCount()
                                                + ".";
                                        Log.d(TAG, noticeLog);

                                        // convert document category to
                                        // grouped
                                        // new document key-value-map
                                        List<NewCountWithCategory> categorys = new ArrayList<NewCountWithCategory>();
                                        // Each library entry is one category and its count;
                                        // entries keep library order in the list sent to native
                                        // code.
                                        List<BoardNewCount.LgNewCountData> groupedList = newCountObject.getLgNewCount();
                                        int sumOfCandidateNewCount = 0;
                                        for (BoardNewCount.LgNewCountData rawData : groupedList) {
                                            Log.d(TAG, "document category:" + rawData.categoryCode + ", count:"
                                                    + rawData.newCount);
                                            // Example: entries ("Event", 2) and ("Update", 3) give
                                            // list entries (0, "Event", 2) and (3, "Update", 3)
                                            // and a total of 5.
                                            sumOfCandidateNewCount += rawData.newCount;
                                            // The original string is kept beside its integer code,
                                            // so unrecognised categories, which map to 0 like
                                            // Event, can still be told apart.
                                            categorys.add(new NewCountWithCategory(parseDocumentCategoryStringToInt(rawData.categoryCode),
                                                    rawData.categoryCode, rawData.newCount));
                                        }
                                        Log.d(TAG, "notice callback. [allNewDocumentCount]:" + sumOfCandidateNewCount + ".");

                                        // call jni-native
                                        nativeFechedInfoCallback(ctx, id, true, sumOfCandidateNewCount, categorys, 0, "");
                                    } else {
                                        // The whole request failed. A null or empty message is
                                        // replaced by the error type's name, so native code always
                                        // receives non-empty text in this branch.
                                        NoticeException err = result.getError();
                                        errorCode = parseNoticeExceptionTypeEnumToInt(err.getType());
                                        errorMessage = err.getMessage();
                                        errorMessage = (TextUtils.isEmpty(errorMessage) ? String.valueOf(err.getType()) : errorMessage);
                                        Log.e(TAG, ">>>>result.getError:" + err.toString());
                                        Log.e(TAG, ">>>>result.getError(localizedMsg):" + err.getLocalizedMessage());
                                        Log.e(TAG, ">>>>result.getError(Msg):" + err.getMessage());
                                        Log.e(TAG, ">>>>result.getError(type):" + err.getType());

                                        // call jni-native
                                        nativeFechedInfoCallback(ctx, id, false, allNewDocumentCount,
                                                new ArrayList<NewCountWithCategory>(), errorCode, errorMessage);
                                    }
                                } catch (Exception e) {
                                    // Exceptions thrown while handling the result are still
                                    // reported as a failure, with PROXY_INTERNAL_ERROR and a
                                    // fixed message.
                                    Log.e(TAG, "notice data Exception Fail", e);
                                    // 예기치 못한 에러의 경우 에러 콜백한다.
                                    // call jni-native
                                    nativeFechedInfoCallback(ctx, id, false, 0, new ArrayList<NewCountWithCategory>(), PROXY_INTERNAL_ERROR,
                                                             "lan delegate proxy error(exception).");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Maps a library category name to the code sent to native code: Event 0, Important 1, Campaign
     * 2, Update 3, Maintenance 4, Others 5. Matching is exact and case-sensitive, and null or any
     * other string gives 0, the same code as Event.
     */
    private int parseDocumentCategoryStringToInt(String categoryCode) {
        int docCategory = 0;
        if ("Event".equals(categoryCode)) {
            docCategory = 0;
        } else if ("Important".equals(categoryCode)) {
            docCategory = 1;
        } else if ("Campaign".equals(categoryCode)) {
            docCategory = 2;
        } else if ("Update".equals(categoryCode)) {
            docCategory = 3;
        } else if ("Maintenance".equals(categoryCode)) {
            docCategory = 4;
        } else if ("Others".equals(categoryCode)) {
            docCategory = 5;
        } else {
            docCategory = 0;
        }
        return docCategory;
    }

    /**
     * Error codes handed to native code. -99 covers failures raised by the proxy itself (no
     * activity, exception) and library types with no mapping.
     */
    private static final int PROXY_ILLEGAL_PARAMETER = -1;
    private static final int PROXY_NETWORK_ERROR = -2;
    private static final int PROXY_SERVER_ERROR = -3;
    private static final int PROXY_UNKNOWN_ERROR = -4;
    private static final int PROXY_NO_DATA = -5;
    private static final int PROXY_INTERNAL_ERROR = -99;

    /**
     * Any type not listed falls through to PROXY_INTERNAL_ERROR. A null type makes the switch
     * throw NullPointerException, which the caller's catch reports as that same code.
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
     * Implemented in native code. It receives ctx and id unchanged, a success flag, the summed
     * count and the per-category list (empty on failure), plus an error code and message (0 and
     * empty on success).
     */
    private static native void nativeFechedInfoCallback(long ctx, long id, boolean result, int allNewCount,
            List<NewCountWithCategory> categoryList, int errorCode, String errorMessage);
}
