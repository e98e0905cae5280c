/*
 * Bridges a native caller to the notice SDK's board new-count query and sends the outcome back
 * through one static native callback. Each proxy holds an opaque native context and request id,
 * plus a weak reference to the activity. A request is posted to that activity's UI thread. The SDK
 * callback then sums the per-category counts into a total and converts category names and
 * exception types to ints. It calls native with either the counts or an error code and message.
 * When id is zero or negative, no native callback is made at all.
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

public class TridentInGameNoticeNewCountDelegateProxy {

	private static final String TAG = "TridentInGameNoticeNewCountDelegateProxy";

	/**
	 * These negative codes are sent to native in place of the SDK's exception type enum. Zero is
	 * passed on success, and -99 covers proxy-side failures: no activity, an exception while
	 * handling the result, or an unmapped type.
	 */
	private static final int PROXY_ILLEGAL_PARAMETER = -1;
	private static final int PROXY_NETWORK_ERROR = -2;
	private static final int PROXY_SERVER_ERROR = -3;
	private static final int PROXY_UNKNOWN_ERROR = -4;
	private static final int PROXY_NO_DATA = -5;

	private static final int PROXY_INTERNAL_ERROR = -99;

	/**
	 * These opaque handles go back unchanged to the native callback so native code can match the
	 * result to its request, and an id of zero or below turns all reporting off.
	 */
	private final long ctx;
	private final long id;
	/**
	 * The reference is weak so the proxy does not keep the activity alive; once the activity is
	 * collected, requests report PROXY_INTERNAL_ERROR at once.
	 */
	private final WeakReference<Activity> mActivity;

	TridentInGameNoticeNewCountDelegateProxy(long ctx, long id, Activity activity) {
		this.ctx = ctx;
		this.id = id;
		this.mActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Queries the SDK's default category list and reports through the same path as the overload.
	 */
	public void getDocumentNewCount() {
		Log.d(TAG, "getDocumentNewCount.");
		getDocumentNewCount(LineNoticeLG.generateDefaultLgCategorys());
	}

	/**
	 * documentCategory must not be null, because its size is logged before anything else happens.
	 */
	public void getDocumentNewCount(final ArrayList<String> documentCategory) {
		Log.d(TAG, "getDocumentNewCount.");

		Log.d(TAG, "category size: " + documentCategory.size());

		// The SDK request is started from the UI thread, so the result is reported to native
		// asynchronously, after this method returns. Without the activity it fails at once.
		Activity activity = mActivity.get();
		if (activity == null) {
			if (id > 0) {
				nativeDocumentNewCountCallback(ctx, id, false, 0, new ArrayList<NewCountWithCategory>(), PROXY_INTERNAL_ERROR, "lan delegate proxy error(no activity).");
			}
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LineNoticeLG.getBoardNewCount(documentCategory, new LineNoticeCallback<BoardNewCount>() {
					@Override
					public void onResult(boolean isSuccess, NoticeCallbackResult<BoardNewCount> result) {
						Log.d(TAG, "noticeCallback success:" + isSuccess);
						// A null result or a non-positive id drops the response without telling
						// native.
						if (id <= 0 || result == null) {
							return;
						}

						if (mActivity == null) {
							return;
						}


						// Any exception while reading the result, such as a null data or error
						// object, becomes an internal-error callback so native still gets an
						// answer.
						try {
							Log.i(TAG, "result:" + result.toString());

							if (result.isSuccess()) {
								BoardNewCount data = result.getData();

								Log.d(TAG, "notice callback. [previous - newCount]:" + data.getNewCount() + '.');

								// The total is the plain sum of each category's newCount; for
								// example, Event 2 and Update 3 give allNewDocumentCount 5, and
								// the list carries both entries in SDK order.
								int allNewDocumentCount = 0;
								List<NewCountWithCategory> list = new ArrayList<>();

								for (BoardNewCount.LgNewCountData countData : data.getLgNewCount()) {
									Log.d(TAG, "document category:" + countData.categoryCode + ", count:" + countData.newCount);
									allNewDocumentCount += countData.newCount;
									list.add(new NewCountWithCategory(parseDocumentCategoryStringToInt(countData.categoryCode), countData.categoryCode, countData.newCount));
								}

								Log.d(TAG, "notice callback. [allNewDocumentCount]:" + allNewDocumentCount + '.');

								nativeDocumentNewCountCallback(ctx, id, true, allNewDocumentCount, list, 0, "");

							} else {
								NoticeException error = result.getError();

								// 에러 종류는 enum 대신 int 로 변환해서 넘긴다.
								int errorType = parseNoticeExceptionTypeEnumToInt(error.getType());
								String errorMsg = error.getMessage();

								// When the exception has no message, the type's string form is
								// sent instead, so native does not get an empty message.
								if (TextUtils.isEmpty(errorMsg)) {
									errorMsg = String.valueOf(error.getType());
								}

								Log.e(TAG, ">>>>result.getError:" + error.toString());
								Log.e(TAG, ">>>>result.getError(localizedMsg):" + error.getLocalizedMessage());
								Log.e(TAG, ">>>>result.getError(Msg):" + error.getMessage());
								Log.e(TAG, ">>>>result.getError(type):" + error.getType());


								nativeDocumentNewCountCallback(ctx, id, false, 0, new ArrayList<NewCountWithCategory>(), errorType, errorMsg);
							}

						} catch (Exception e) {
							Log.e(TAG, "documentList data Exception Fail", e);

							nativeDocumentNewCountCallback(ctx, id, false, 0, new ArrayList<NewCountWithCategory>(), PROXY_INTERNAL_ERROR, "lan delegate proxy error(exception).");
						}
					}
				});

			}
		});
	}

	/**
	 * Maps the SDK's category names to fixed indices 0 to 5. An unrecognized or null name also
	 * yields 0, the same as Event.
	 */
	private int parseDocumentCategoryStringToInt(String documentCategoryStr) {
		int ret = 0;

		if ("Event".equals(documentCategoryStr)) {
			ret = 0;
		} else if ("Important".equals(documentCategoryStr)) {
			ret = 1;
		} else if ("Campaign".equals(documentCategoryStr)) {
			ret = 2;
		} else if ("Update".equals(documentCategoryStr)) {
			ret = 3;
		} else if ("Maintenance".equals(documentCategoryStr)) {
			ret = 4;
		} else if ("Others".equals(documentCategoryStr)) {
			ret = 5;
		}

		return ret;
	}

	/**
	 * Switching on a null type throws NullPointerException, which the caller's catch reports as
	 * PROXY_INTERNAL_ERROR.
	 */
	private int parseNoticeExceptionTypeEnumToInt(NoticeException.Type type) {
		int ret;
		switch (type) {
			case ILLEGAL_PARAMETER:
				ret = PROXY_ILLEGAL_PARAMETER;
				break;

			case NETWORK_ERROR:
				ret = PROXY_NETWORK_ERROR;
				break;

			case SERVER_ERROR:
				ret = PROXY_SERVER_ERROR;
				break;

			case UNKNOWN_ERROR:
				ret = PROXY_UNKNOWN_ERROR;
				break;

			case NO_DATA:
				ret = PROXY_NO_DATA;
				break;

			default:
				ret = PROXY_INTERNAL_ERROR;
				break;
		}

		return ret;
	}



	////// JNI FUNCTIONS

	// native method 함수 이름 & 파라미터 순서가 변경되면 로직이 동작 안함에 유의

	private static native void nativeDocumentNewCountCallback(long ctx, long id, boolean isSuccess, int newCount, List<NewCountWithCategory> categoryList, int error, String errorMsg);
}
