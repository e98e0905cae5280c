package com.naver.glink.android.sdk.ui;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkCallbacks;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.base.BaseFragment;
import com.naver.glink.android.sdk.ui.base.ScreenNavigator;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.widget.ImageViewerFragment;
import com.naver.glink.android.sdk.ui.write.ArticleWriteFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.IntentUtils;
import com.naver.glink.android.sdk.util.NetworkUtils;
import com.naver.glink.android.sdk.util.login.Login;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields set in onViewCreated (webView, menuDialog, the buttons) are used by every later lifecycle
 * callback and listener, so those callbacks rely on the view having been created first.
 */
public class ArticleFragment extends BaseFragment {

    private static final String logTag = "ArticleFragment";

    /**
     * Bundle key under which newInstance stores the article id and onCreate reads it back.
     */
    private static final String articleIdArgKey = "com.naver.glink.ARG_ARTICLE_ID";

    /**
     * Delay before a queued comment-menu message runs. Each delayed send first removes pending
     * MSG_POST_COMMENT messages, so only the last request made within 100 ms takes effect.
     */
    private static final long commentDelayMillis = 100;

    /**
     * Id of the displayed article; it stays 0 when the fragment has no arguments, because onCreate
     * reads it only when arguments exist.
     */
    private int articleId;
    /**
     * True from onViewCreated until the first page finishes or passes 50% progress. onPageStarted
     * shows the global loading indicator only while it is true, and refresh never sets it again,
     * so swipe refreshes and later loads don't show that indicator.
     */
    private boolean pageLoading;

    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View backButton;
    private View commentWriteButton;
    /**
     * Kept so onPause can unregister the exact instance onResume registered; a new listener is
     * created on every resume.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Comment editor shown over the article. It is created once in onViewCreated and reused for
     * every new or edited comment; postComment shows it and dismissMenu hides it.
     */
    private CommentWriteFragment menuDialog;
    /**
     * Cached after the first successful fetch in ensureArticleMetaData. Null means not fetched
     * yet, and nothing here clears it, so membership is checked against the first answer for the
     * rest of the fragment's life.
     */
    private Responses.ArticleMetaDataResponse articleMetaData;

    /**
     * Handler for the delayed comment-menu messages. It holds the fragment only through a weak
     * reference, so a pending message can't keep a destroyed fragment reachable.
     */
    private ArticleHandler commentHandler = new ArticleHandler(this);

    /**
     * The id travels in the arguments bundle rather than a constructor so that it survives the
     * framework recreating the fragment.
     */
    public static ArticleFragment newInstance(int articleId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt(articleIdArgKey, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getInt(articleIdArgKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Marks the first load, so that onPageStarted shows the global loading indicator.
        pageLoading = true;

        webView = view.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ArticleWebChromeClient());
        webView.setWebViewClient(new ArticleWebViewClient());
        // The article request is built here only to read its user-agent suffix, which is appended
        // after a space, giving "<default agent> <suffix>". An empty suffix leaves the default
        // string unchanged.
        String userAgent = buildArticleRequest().getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(
                    webView.getSettings().getUserAgentString() + " " + userAgent);
        }
        // Remembers where a touch went down so the up event can tell a tap from a scroll.
        // Returning false lets the WebView still receive every event for scrolling and clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float x;
            float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (menuDialog.isVisible()) {
                        // 크게 움직이지 않은 탭만 닫도록 한다.
                        if (Math.abs(x - event.getX()) < 5 && Math.abs(y - event.getY()) < 5) {
                            dismissMenu(true);
                        }
                    }
                }
                return false;
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green1);
        // Pull-to-refresh hides the editor at once and reloads; onPageFinished stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dismissMenu(false);
                refresh();
            }
        });

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabNavigator.back();
            }
        });

        commentWriteButton = view.findViewById(R.id.comment_write);
        commentWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 marks a new comment, and onCommentSaved checks for the same -1 to
                // choose addComment over modifyComment. It isn't delayed, so the editor opens at
                // once unless the login or membership check intercepts.
                postComment(Comment.newComment(-1, articleId), false);
            }
        });

        menuDialog = CommentWriteFragment.newInstance();
        // First load of the article, going through the network and relogin checks in refresh.
        refresh();
    }

    @Override
    public void onResume() {
        // Resumes the WebView paused in onPause.
        webView.onResume();
        // Buttons are restored here because the listener below reacts only to later back stack
        // changes.
        backButton.setVisibility(View.VISIBLE);
        commentWriteButton.setVisibility(View.VISIBLE);

        // The activity's platform FragmentManager, the same one onPause removes the listener from.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean commentFragmentAdded = false;
                // Scans the whole back stack, because the comment entry need not be on top. Any
                // entry with that name hides the back and comment-write buttons; none shows them.
                for (int i = 0, size = fragmentManager.getBackStackEntryCount(); i < size; ++i) {
                    if (TextUtils.equals(fragmentManager.getBackStackEntryAt(i).getName(),
                            "com.naver.glink.COMMENT_BACK_STACK")) {
                        commentFragmentAdded = true;
                        break;
                    }
                }
                if (commentFragmentAdded) {
                    backButton.setVisibility(View.GONE);
                    commentWriteButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    commentWriteButton.setVisibility(View.VISIBLE);
                }
            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the editor immediately and leaves any fullscreen custom view, so neither stays
        // over the next screen.
        dismissMenu(false);
        GlinkSdk.hideCustomView(getActivity());
        // Removes the listener onResume added. Without this, each resume would add another
        // listener holding this fragment's views.
        getActivity().getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed on every API level except KitKat, where it is left without a
        // destroy call.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void refresh() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showError(R.string.network_error);
            return;
        }
        if (Login.requiresRelogin(getActivity())) {
            Login.login(getActivity(), ArticleLoginHandler.createReloadHandler(this));
        } else {
            Request<Response> request = buildArticleRequest();
            webView.loadUrl(request.getUrl(), request.getHeaders());
        }
    }

    /**
     * Tracks load errors per page and routes link clicks. errorCode is reset when each page starts
     * and set by onReceivedError, so onPageFinished can tell whether that load failed.
     */
    private class ArticleWebViewClient extends WebViewClient {
        /**
         * Text searched for in each cleanly finished page; a match triggers relogin.
         */
        static final String errorCodeMarker = "\"error_code\":\"024\"";
        int errorCode = 0;
        /**
         * Counts relogins started by the marker. With a limit of one, a page that still shows the
         * marker after logging in doesn't start another login; it resets to 0 once a page loads
         * without the marker.
         */
        int findLoginRetries = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            errorCode = 0;
            if (pageLoading) {
                TabNavigator.showLoading();
            }
        }

        /**
         * Returns the numeric id from an http link matching the pattern whose path is this cafe's
         * cafeUrl followed by digits, with or without the "m." prefix. It returns -1 otherwise,
         * and also when no cafe response has loaded. Example: with cafeUrl "abc", a link ending
         * "/abc/123?x=1" yields 123.
         */
        int parseArticleId(String url) {
            Responses.CafeResponse cafeResponse = CafeResponseLoader.getCafeResponse();
            if (cafeResponse == null) {
                return -1;
            }
            Pattern pattern = Pattern.compile("http://(m.)?cafe.naver.com/" + cafeResponse.cafeUrl + "/(\\d+)");
            Matcher matcher = pattern.matcher(url);
            // find searches anywhere in the URL, so a trailing query doesn't stop a match. The
            // pattern always has two groups, so the count check passes whenever find succeeds.
            if (matcher.find() && matcher.groupCount() >= 2) {
                return Integer.parseInt(matcher.group(2));
            }
            return -1;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }

            if (url.startsWith("glink://")) {
                handleGlinkUri(Uri.parse(url));
                return true;
            } else if (url.startsWith("http://")) {
                int targetArticleId = parseArticleId(url);
                if (targetArticleId == -1) {
                    IntentUtils.startBrowser(getActivity(), url);
                } else {
                    // Opens the linked article through the tab navigator instead of inside this
                    // WebView.
                    TabNavigator.goArticle(targetArticleId);
                }
                return true;
            } else if (url.startsWith("https://")) {
                IntentUtils.startBrowser(getActivity(), url);
                return true;
            } else if (url.startsWith("intent://")) {
                IntentUtils.startBrowser(getActivity(), url);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Recorded because onPageFinished still fires after a failed load and must show the
            // error view instead of hiding it.
            this.errorCode = errorCode;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading indicator and ends first-load mode even when the load failed.
            TabNavigator.hideLoading();
            pageLoading = false;

            if (errorCode == 0) {
                hideError();

                // 페이지에 로그인 오류 코드가 있으면 다시 로그인한다.
                webView.setFindListener(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                        if (numberOfMatches > 0) {
                            if (findLoginRetries == 0) {
                                Login.login(getActivity(), ArticleLoginHandler.createReloadHandler(ArticleFragment.this));
                                ++findLoginRetries;
                            }
                        } else {
                            findLoginRetries = 0;
                        }
                        webView.setFindListener(null);
                    }
                });
                // Starts the asynchronous search only after the listener is set, so its result
                // can't be missed.
                view.findAllAsync(errorCodeMarker);
            } else {
                showError(R.string.network_error);
            }
            // Stops the pull-to-refresh spinner in both the success and error branches.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Handles progress, new-window requests, fullscreen custom views and the video loading view
     * for the article page.
     */
    private class ArticleWebChromeClient extends WebChromeClient {

        private View loadingView;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100, so the indicator hides once the page is past half
            // loaded, before onPageFinished: 51 hides it, 50 doesn't.
            if (newProgress > 50) {
                TabNavigator.hideLoading();
                pageLoading = false;
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView mWebView = new WebView(view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The editor is hidden first so it doesn't stay over fullscreen content. GlinkSdk then
            // shows the view with the callback, and onHideCustomView or onPause hides it again.
            dismissMenu(false);
            GlinkSdk.showCustomView(getActivity(), view, callback);
        }

        @Override
        public void onHideCustomView() {
            GlinkSdk.hideCustomView(getActivity());
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first request and reused on later ones.
            if (loadingView == null) {
                loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
    }

    /**
     * Used both for the URL and headers in refresh and for the user-agent suffix in onViewCreated,
     * so both come from the same request and the current request option.
     */
    private Request<Response> buildArticleRequest() {
        return Requests.articleRequest(articleId, GlinkSdk.getRequestOption());
    }

    /**
     * Runs the delayed comment-menu messages. A Comment in obj opens the editor for that comment;
     * a null obj hides the editor. Nothing happens if the fragment has already been collected.
     */
    private static class ArticleHandler extends Handler {

        /**
         * The only message code, used for both show and hide, so removing pending messages of this
         * code cancels either kind.
         */
        public static final int MSG_POST_COMMENT = 1;

        private final WeakReference<ArticleFragment> fragmentRef;

        ArticleHandler(ArticleFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POST_COMMENT) {
                ArticleFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    Comment comment = (Comment) msg.obj;
                    if (comment == null) {
                        fragment.dismissMenu(false);
                    } else {
                        fragment.postComment(comment, false);
                    }
                }
            }
        }
    }

    /**
     * Delayed mode drops any pending show or hide and queues this comment. ArticleHandler calls
     * back here after 100 ms with delayed false. Immediate mode needs login; otherwise it shows a
     * login dialog whose handler retries this same comment afterwards. It then checks membership
     * through ensureArticleMetaData before showing the editor with the comment and metadata.
     */
    private void postComment(Comment comment, boolean delayed) {
        if (delayed) {
            commentHandler.removeMessages(ArticleHandler.MSG_POST_COMMENT);
            commentHandler.sendMessageDelayed(Message.obtain(commentHandler,
                    ArticleHandler.MSG_POST_COMMENT, comment), commentDelayMillis);
        } else {
            if (!Login.isLoggedIn(getActivity())) {
                Login.loginDialog(getActivity(), ArticleLoginHandler.createRetryCommentHandler(ArticleFragment.this, comment))
                        .setMessage(getResources().getString(R.string.require_login_message), null).show();
                return;
            }
            ensureArticleMetaData(new Runnable() {
                @Override
                public void run() {
                    menuDialog.show(getActivity(), comment, articleMetaData);
                }
            });
        }
    }

    /**
     * Runs action only for cafe members, and action may be null. On the first call it fetches the
     * metadata, caches it and calls itself again, so the membership check always happens in the
     * cached branch. A failed fetch shows the server's message or a retry toast, and the action is
     * dropped. Non-members get a join prompt whose button opens the profile tab.
     */
    private void ensureArticleMetaData(Runnable action) {
        if (articleMetaData == null) {
            Requests.articleMetaDataRequest(articleId).execute(getActivity(), new RequestListener<Responses.ArticleMetaDataResponse>(true) {
                @Override
                public void onSuccess(Responses.ArticleMetaDataResponse response) {
                    articleMetaData = response;
                    ensureArticleMetaData(action);
                }

                @Override
                public void onFailure(Responses.ArticleMetaDataResponse response, VolleyError error) {
                    if (response != null && response.hasErrorMessage()) {
                        AlertDialogs.show(getActivity().getFragmentManager(), response.getError().errorMessage);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.retry_after_a_while_message), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (articleMetaData.isCafeMember) {
                if (action != null) {
                    action.run();
                }
            } else {
                AlertDialogs.show(getActivity().getFragmentManager(), getActivity().getString(R.string.require_join_message),
                        new AlertDialogs.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog, int which) {
                                TabNavigator.goTab(Tab.Type.PROFILE);
                            }
                        });
            }
        }
    }

    /**
     * Delayed mode queues a message with no obj, which ArticleHandler treats as a hide, and it
     * replaces any pending show. Immediate mode hides the editor at once but leaves pending
     * messages queued.
     */
    private void dismissMenu(boolean delayed) {
        if (delayed) {
            commentHandler.removeMessages(ArticleHandler.MSG_POST_COMMENT);
            commentHandler.sendMessageDelayed(Message.obtain(commentHandler,
                    ArticleHandler.MSG_POST_COMMENT), commentDelayMillis);
        } else {
            menuDialog.hide();
        }
    }

    @Subscribe
    public void onCommentSaved(CommentWriteFragment.CommentSavedEvent event) {
        if (event.response.success) {
            if (event.comment.id == -1) {
                webView.loadUrl(String.format("javascript:addComment(%s)", event.response.returnValue));
            } else {
                webView.loadUrl(String.format("javascript:modifyComment(%s)", event.response.returnValue));
            }
        }
    }

    /**
     * Resumes an interrupted action after login. It does nothing if login failed, the weakly held
     * fragment was collected, or the fragment has no activity. Each factory fixes which action
     * runs and the data it carries: the comment for RETRY_COMMENT, and the user id and writer flag
     * for GO_PROFILE.
     */
    private static class ArticleLoginHandler implements Glink.OnLoggedInListener {

        enum After {
            RELOAD_ARTICLE,
            RETRY_COMMENT,
            LIKE_IT,
            GO_PROFILE,
        }

        private final After after;
        private final WeakReference<ArticleFragment> fragmentRef;
        private final Comment comment;
        private final String targetUserId;
        private final boolean isWriter;

        ArticleLoginHandler(After after, ArticleFragment fragment, Comment comment) {
            this.after = after;
            this.fragmentRef = new WeakReference<>(fragment);
            this.comment = comment;
            this.targetUserId = null;
            this.isWriter = false;
        }

        ArticleLoginHandler(After after, ArticleFragment fragment, String targetUserId, boolean isWriter) {
            this.after = after;
            this.fragmentRef = new WeakReference<>(fragment);
            this.comment = null;
            this.targetUserId = targetUserId;
            this.isWriter = isWriter;
        }

        static ArticleLoginHandler createReloadHandler(ArticleFragment fragment) {
            return new ArticleLoginHandler(After.RELOAD_ARTICLE, fragment, null);
        }

        static ArticleLoginHandler createRetryCommentHandler(ArticleFragment fragment, Comment comment) {
            return new ArticleLoginHandler(After.RETRY_COMMENT, fragment, comment);
        }

        static ArticleLoginHandler createLikeHandler(ArticleFragment fragment) {
            return new ArticleLoginHandler(After.LIKE_IT, fragment, null);
        }

        static ArticleLoginHandler createProfileHandler(ArticleFragment fragment, String targetUserId, boolean isWriter) {
            return new ArticleLoginHandler(After.GO_PROFILE, fragment, targetUserId, isWriter);
        }

        @Override
        public void onLoggedIn(boolean success) {
            if (!success) {
                return;
            }
            ArticleFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                switch (after) {
                    case RELOAD_ARTICLE:
                        fragment.refresh();
                        break;
                    case RETRY_COMMENT:
                        // Reloads so the page reflects the logged-in state, then opens the editor
                        // for the same comment.
                        fragment.refresh();
                        fragment.postComment(comment, false);
                        break;
                    case LIKE_IT:
                        fragment.likeArticle();
                        break;
                    case GO_PROFILE:
                        fragment.goToProfile(targetUserId, isWriter);
                        break;
                }
            }
        }
    }

    private void handleGlinkUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // Every action except the two editor ones queues a delayed hide. The editor actions
        // instead queue a delayed show, which cancels the hide queued by the tap that led here.
        if (!Arrays.asList(new String[] {"createComment", "updateComment"}).contains(host)) {
            dismissMenu(true);
        }
        switch (host) {
            case "likeIt":
                likeArticle();
                break;
            case "createComment":
                // Stays -1 when the page gives no refCommentId.
                int refCommentId = -1;
                if (!TextUtils.isEmpty(uri.getQueryParameter("refCommentId"))) {
                    refCommentId = Integer.valueOf(uri.getQueryParameter("refCommentId"));
                }
                String targetMemberId = null;
                if (!TextUtils.isEmpty(uri.getQueryParameter("targetMemberId"))) {
                    targetMemberId = uri.getQueryParameter("targetMemberId");
                }
                // New comment (id -1), optionally tied to refCommentId and targetMemberId. It is
                // delayed, so it replaces the pending hide from the same tap.
                postComment(Comment.newComment(-1, articleId, refCommentId, targetMemberId), true);
                break;
            case "updateComment": { // 기존 댓글 수정
                int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
                // The page passes the current text, so the editor opens with the existing content.
                String content = uri.getQueryParameter("content");
                Comment comment = Comment.newComment(commentId, articleId);
                comment.setContent(content);
                postComment(comment, true);
                break;
            }
            case "updateArticle":
                writeArticle();
                break;
            case "deleteArticle":
                // Deletion runs only after the user presses the confirm dialog's button.
                AlertDialogs.show(getFragmentManager(), getString(R.string.delete_confirm_message), new AlertDialogs.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        deleteArticle();
                    }
                });
                break;
            case "deleteComment":
                AlertDialogs.show(getFragmentManager(), getString(R.string.delete_confirm_message), new AlertDialogs.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        // commentId is read when the button is pressed, from the uri the listener
                        // captured.
                        int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
                        deleteComment(Comment.newComment(commentId, articleId));
                    }
                });
                break;
            case "readComments":
                loadComments(Integer.valueOf(uri.getQueryParameter("page")));
                break;
            case "joinCafe":
                TabNavigator.goTab(Tab.Type.PROFILE);
                break;
            case "voteSuccess":
                GlinkCallbacks.notifyVoted(articleId);
                break;
            case "showArticlePhotoList": { // 첨부 이미지 목록
                // All imgUrl values in their order in the query; index picks the image shown
                // first.
                List<String> imgUrls = uri.getQueryParameters("imgUrl");
                int index = Integer.valueOf(uri.getQueryParameter("index"));
                showImageList(index, imgUrls);
                break;
            }
            case "goProfile": {
                String userId = uri.getQueryParameter("userId");
                // Boolean.valueOf gives true only for "true", ignoring case; a missing or other
                // value gives false.
                boolean isWriter = Boolean.valueOf(uri.getQueryParameter("isWriter"));
                goToProfile(userId, isWriter);
                break;
            }
            case "login":
                // Login requested by the page; after success the article reloads.
                Login.login(getActivity(), ArticleLoginHandler.createReloadHandler(ArticleFragment.this));
                break;
            case "back":
                TabNavigator.back();
                break;
            default:
                // Unknown hosts are only logged.
                Log.d(logTag, "host: " + host + "에 대한 처리가 없습니다.");
                break;
        }
    }

    /**
     * Same gate as comments: not logged in shows a login dialog whose handler likes again
     * afterwards, then membership is checked through ensureArticleMetaData. On a successful
     * response, returnValue goes to the page's likeIt. A failure with a server message shows it;
     * other failures show nothing.
     */
    private void likeArticle() {
        if (!Login.isLoggedIn(getActivity())) {
            Login.loginDialog(getActivity(), ArticleLoginHandler.createLikeHandler(ArticleFragment.this))
                    .setMessage(getString(R.string.require_login_message), null).show();
            return;
        }
        ensureArticleMetaData(new Runnable() {
            @Override
            public void run() {
                Requests.articleLikesRequest(articleId).execute(getActivity(), new RequestListener<Responses.ArticleLikesResponse>(true) {
                    @Override
                    public void onSuccess(Responses.ArticleLikesResponse response) {
                        if (response.success) {
                            webView.loadUrl(String.format("javascript:likeIt(%s)", response.returnValue));
                        }
                    }

                    @Override
                    public void onFailure(Responses.ArticleLikesResponse response, VolleyError error) {
                        if (response != null && response.hasErrorMessage()) {
                            AlertDialogs.show(getFragmentManager(), response.getError().errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the article editor for this article as a separate screen, or shows a dialog when
     * offline. A failed write shows the network message when Volley reported an error, or else the
     * server's message, and that dialog's button closes the editor screen. Success comes back
     * through onArticleWritten.
     */
    private void writeArticle() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AlertDialogs.show(getFragmentManager(), getString(R.string.internet_not_connected_error));
            return;
        }

        ArticleWriteFragment fragment = ArticleWriteFragment.newInstance(
                WritingArticle.builder(-1, articleId).build());
        fragment.setOnWriteFailedListener(new ArticleWriteFragment.OnWriteFailedListener() {
            @Override
            public void onWriteFailed(Responses.WriteArticleResponse response, VolleyError error) {
                String message;
                if (error != null) {
                    message = getResources().getString(R.string.internet_not_connected_error);
                } else {
                    message = response.getError().errorMessage;
                }
                AlertDialogs.showDismissable(getFragmentManager(), message, new AlertDialogs.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        ScreenNavigator.close(getActivity());
                    }
                });
            }
        });
        ScreenNavigator.open(getActivity(), fragment);
    }

    @Subscribe
    public void onArticleWritten(ArticleWriteFragment.ArticleWrittenEvent event) {
        // Reloads the page after any ArticleWrittenEvent reaches this subscriber.
        refresh();
    }

    /**
     * On success it leaves the article and posts an ArticleKey event carrying the deleted id. On
     * failure only a server error message is shown.
     */
    private void deleteArticle() {
        Requests.deleteArticleRequest(articleId).execute(getActivity(), new RequestListener<Responses.SuccessResponse>(true) {
            @Override
            public void onSuccess(Responses.SuccessResponse response) {
                TabNavigator.back();
                postEvent(new ArticleKey(articleId));
            }

            @Override
            public void onFailure(Responses.SuccessResponse response, VolleyError error) {
                if (response != null && response.hasErrorMessage()) {
                    AlertDialogs.show(getFragmentManager(), response.getError().errorMessage);
                }
            }
        });
    }

    /**
     * Event payload naming a deleted article by its id.
     */
    public static class ArticleKey extends BaseModel {
        public final int articleId;
        ArticleKey(int articleId) {
            this.articleId = articleId;
        }
    }

    /**
     * Fetches one page of comments and passes returnValue to the page's listComments. Failures and
     * unsuccessful responses are ignored, and this listener is built without the true flag the
     * other requests pass.
     */
    private void loadComments(int page) {
        Requests.commentsRequest(articleId, page).execute(getActivity(), new RequestListener<Responses.CommentsResponse>() {
            @Override
            public void onSuccess(Responses.CommentsResponse response) {
                if (response.success) {
                    webView.loadUrl(String.format("javascript:listComments(%s)", response.returnValue));
                }
            }
        });
    }

    /**
     * Only a successful response reaches the page, as removeComment with returnValue; failures are
     * ignored.
     */
    private void deleteComment(Comment comment) {
        Requests.deleteCommentRequest(comment).execute(getActivity(), new RequestListener<Responses.CommentDeleteResponse>(true) {
            @Override
            public void onSuccess(Responses.CommentDeleteResponse response) {
                if (response.success) {
                    webView.loadUrl(String.format("javascript:removeComment(%s)", response.returnValue));
                }
            }
        });
    }

    private void showImageList(int index, List<String> imgUrls) {
        // Adds the viewer to the activity's fragment manager under the tag "image", with no back
        // stack entry.
        getActivity().getFragmentManager().beginTransaction()
                .add(ImageViewerFragment.newInstance(index, imgUrls), "image").commit();
    }

    /**
     * Not logged in shows a login dialog whose handler opens the same profile after login
     * succeeds.
     */
    private void goToProfile(String userId, boolean isWriter) {
        if (!Login.isLoggedIn(getActivity())) {
            Login.loginDialog(getActivity(), ArticleLoginHandler.createProfileHandler(ArticleFragment.this, userId, isWriter))
                    .setMessage(getString(R.string.require_login_message), null).show();
            return;
        }
        TabNavigator.goProfile(userId, isWriter);
    }
}
