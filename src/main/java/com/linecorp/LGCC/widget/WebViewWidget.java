/*
 * Shows web content on top of the host Tuna activity through a shared instance, using two layouts.
 * displayWebNoticeView builds a full-screen page with a white backdrop and a close button, and
 * lets the page pick images from the camera or gallery. displayWebView embeds a borderless view at
 * a pixel position and size, which updateURL, updateSize and removeWebView then act on. Both paths
 * store their view in m_webView, so the most recent display call decides which view the later
 * calls touch. File-chooser results come back only when the host activity forwards its
 * onActivityResult here, matched by the two request codes.
 */
package com.linecorp.LGCC.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.linecorp.LGCC.R;
import com.linecorp.LGCC.Tuna;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewWidget {

	private static final String TAG = "WebViewWidget";
	/**
	 * Target file for the pre-Lollipop camera capture; it is returned when the result intent
	 * carries no data.
	 */
	private Uri mCapturedImageURI = null;
	/**
	 * Pending single-URI callback from a legacy openFileChooser; it is answered once and then
	 * cleared in onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending Lollipop-and-later callback. The WebView expects one answer per request, so a
	 * previous one is answered with null before it is replaced.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Camera output path with a "file:" prefix, so that Uri.parse turns it back into a file URI.
	 */
	private String mCameraPhotoPath;
	/**
	 * Request codes that onActivityResult uses to tell the two chooser flows apart.
	 */
	public static final int REQUEST_CODE_INPUT_FILE = 301;
	public static final int REQUEST_CODE_FILECHOOSER = 302;

	public LinearLayout			m_webLinearLayout;
	public RelativeLayout		m_webRelativeLayout;
	public WebView 				m_webView;
	public Button				m_closeButton;
	public View 				m_backgroundView;
	/**
	 * Last height applied by resizeWebView. It starts at 0, so the first layout with a nonzero
	 * visible height always applies.
	 */
	int 						mPrevWebViewHeight;

	public WebViewWidget() {
	}

	public static WebViewWidget instance = null;

    public static WebViewWidget getInstance()
    {
		if(instance == null) {
			instance = new WebViewWidget();
		}
		return instance;
    }

    /**
     * Runs on the UI thread, and tears down any notice view shown earlier before building a new
     * one, so that repeated calls do not stack layouts.
     */
    public void displayWebNoticeView(final String url) {
		((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {

                if(m_webRelativeLayout != null) {
                    ViewParent pview =  m_webRelativeLayout.getParent();
                    if(pview != null) {
                        ViewManager viewManager = (ViewManager)pview;
                        if(viewManager != null) {
                            if(m_webView != null) {
                                // The web view is removed and destroyed before its layout is
                                // detached, then the field is nulled so that resizeWebView stops
                                // acting on it.
                                m_webRelativeLayout.removeView(m_webView);
                                m_webView.destroy();
                                m_webView = null;
                            }

                            if(m_closeButton != null) {
                                m_webRelativeLayout.removeView(m_closeButton);
                                m_closeButton = null;
                            }

                            if(m_backgroundView != null) {
                                m_webRelativeLayout.removeView(m_backgroundView);
                                m_backgroundView = null;
                            }

                            viewManager.removeView(m_webRelativeLayout);
                        }
                    }
                }

				// Added over the activity's existing content. Children are drawn in the order
				// added: white backdrop, then the transparent web view, then the close button on
				// top.
				m_webRelativeLayout = new RelativeLayout(Tuna.APP_CONTEXT);
				((Tuna)Tuna.APP_CONTEXT).addContentView(m_webRelativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				m_backgroundView = new View(Tuna.APP_CONTEXT);
				m_backgroundView.setBackgroundColor(android.graphics.Color.WHITE);
				m_webRelativeLayout.addView(m_backgroundView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				m_webView = new WebView(Tuna.APP_CONTEXT);
				m_webRelativeLayout.addView(m_webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// Runs on every layout pass, for example when the soft keyboard shrinks the
				// visible frame, so the page height can follow it.
				m_webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout() {
						resizeWebView();
					}
				});

				m_closeButton = new Button(Tuna.APP_CONTEXT);
				m_closeButton.setBackgroundResource(R.drawable.webview_close);
				// 46 dp converted to pixels for the current density; for example, density 2.0
				// gives 92 px, and the cast truncates any fraction.
				int size = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, ((Tuna)Tuna.APP_CONTEXT).getResources().getDisplayMetrics()));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
				// There is no vertical rule, so the button sits at the parent's top right.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				m_webRelativeLayout.addView(m_closeButton, layoutParams);

				m_webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				// Caching is off, so each notice is fetched fresh from the network.
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_webView.getSettings().setAppCacheEnabled(false);
				m_webView.getSettings().setJavaScriptEnabled(true);

				m_webView.requestFocus();
				m_webView.setHorizontalScrollBarEnabled(false);
				m_webView.setVerticalScrollBarEnabled(true);

				// Every link loads inside the same view; returning true stops the system from
				// opening another app.
				m_webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i("WebViewWidget", "shouldOverrideUrlLoading Exception:"+url);
						view.loadUrl(url);
						return true;
					}
				});

				// setWebChromeClient for openFileChooser
				m_webView.setWebChromeClient(new WebChromeClient() {

					public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
						if (mFilePathCallback != null) {
							mFilePathCallback.onReceiveValue(null);
						}
						mFilePathCallback = filePathCallback;

						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						if (takePictureIntent.resolveActivity(((Tuna)Tuna.APP_CONTEXT).getPackageManager()) != null) {
							File photoFile = null;
							try {
								photoFile = createImageFile();
								takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
							} catch (IOException ex) {
								Log.e(TAG, "Unable to create Image File", ex);
							}

							// Continue only if the File was successfully created
							if (photoFile != null) {
								mCameraPhotoPath = "file:"+photoFile.getAbsolutePath();
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							} else {
								// If the temp file could not be created, the camera option is
								// dropped and only the gallery is offered.
								takePictureIntent = null;
							}
						}

						Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
						contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
						contentSelectionIntent.setType("image/*");

						// An empty array here leaves the chooser with just the gallery intent.
						Intent[] intentArray;
						if(takePictureIntent != null) {
							intentArray = new Intent[]{takePictureIntent};
						} else {
							intentArray = new Intent[0];
						}

						Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
						chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
						chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

						((Tuna)Tuna.APP_CONTEXT).startActivityForResult(chooserIntent, REQUEST_CODE_INPUT_FILE);
						// Returning true tells the WebView that mFilePathCallback will be answered
						// later.
						return true;
					}

					// Legacy overloads carry no @Override and all funnel into the two-argument
					// form; acceptType and capture are ignored.
					public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture){
						openFileChooser(uploadFile, acceptType);
					}

					// Pre-Lollipop path. It prepares a camera target under
					// Pictures/AndroidExampleFolder and opens a chooser answered under
					// REQUEST_CODE_FILECHOOSER.
					public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
						mUploadMessage = uploadMsg;
						// Create AndroidExampleFolder at sdcard
						File imageStorageDir = new File(
								Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_PICTURES)
								, "AndroidExampleFolder");
						if (!imageStorageDir.exists()) {
							imageStorageDir.mkdirs();
						}

						// Create camera captured image file path and name
						File file = new File(
								imageStorageDir + File.separator + "IMG_"
										+ String.valueOf(System.currentTimeMillis())
										+ ".jpg");
						// Kept so that onActivityResult can return this file when the camera
						// reports no data.
						mCapturedImageURI = Uri.fromFile(file); // save to the private variable

						final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");

						Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

						((Tuna)Tuna.APP_CONTEXT).startActivityForResult(chooserIntent, REQUEST_CODE_FILECHOOSER);
					}

					public void openFileChooser(ValueCallback<Uri> uploadMsg) {
						openFileChooser(uploadMsg, "");
					}
				});

				// The Back key closes the whole notice view and consumes the event.
				m_webView.setOnKeyListener(new View.OnKeyListener(){
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							closeWebView();
							return true;
						}
						return false;
					}
				});

				m_closeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						closeWebView();
					}
				});

				// The page loads last, after every client and listener is attached, so no early
				// navigation or key event escapes them.
				m_webView.loadUrl(url);
			}
		});
	}

	/**
	 * Does not post to the UI thread, so callers must already be on it. m_webRelativeLayout keeps
	 * its reference but is detached, so a second call, such as from the key-up after a Back
	 * key-down, finds no parent and does nothing.
	 */
	public void closeWebView() {
		if(m_webRelativeLayout != null) {
			ViewParent pview = m_webRelativeLayout.getParent();
			if(pview != null) {
				ViewManager viewManager = (ViewManager)pview;
				if(viewManager != null) {
					if(m_webView != null) {
						m_webRelativeLayout.removeView(m_webView);
						m_webView.destroy();
						m_webView = null;
					}

					if(m_closeButton != null) {
						m_webRelativeLayout.removeView(m_closeButton);
						m_closeButton = null;
					}

					if(m_backgroundView != null) {
						m_webRelativeLayout.removeView(m_backgroundView);
						m_backgroundView = null;
					}

					viewManager.removeView(m_webRelativeLayout);
				}
			}
		}
	}

	/**
	 * Values are raw pixels applied as margins inside a full-screen LinearLayout. For example,
	 * x=100, y=50, width=300, height=200 places a 300×200 px view 100 px from the left and 50 px
	 * from the top. There is no close button, and Back is consumed without action.
	 */
	public void displayWebView(final String url, final int x, final int y, final int width, final int height) {
		((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_webLinearLayout = new LinearLayout(Tuna.APP_CONTEXT);
				((Tuna)Tuna.APP_CONTEXT).addContentView(m_webLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

				m_webView = new WebView(Tuna.APP_CONTEXT);
				m_webLinearLayout.addView(m_webView);

				// addView assigned LinearLayout.LayoutParams, so this cast holds, and editing them
				// before setLayoutParams applies the position and size.
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
				param.leftMargin = x;
				param.topMargin = y;
				param.width = width;
				param.height = height;
				m_webView.setLayoutParams(param);

				m_webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_webView.getSettings().setAppCacheEnabled(false);

				m_webView.setHorizontalScrollBarEnabled(false);
				m_webView.setVerticalScrollBarEnabled(false);

				m_webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i("WebViewWidget", "shouldOverrideUrlLoading Exception:"+url);
						view.loadUrl(url);
						return true;
					}
				});

				m_webView.setOnKeyListener(new View.OnKeyListener(){
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});

				m_webView.loadUrl(url);
			}
		});
	}

	/**
	 * Loads into whichever view m_webView holds, so a display call must have run first.
	 */
	public void updateURL(final String url) {
		((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_webView.loadUrl(url);
			}
		});
	}

	/**
	 * The cast expects m_webView to sit in the LinearLayout made by displayWebView.
	 */
	public void updateSize(final int x, final int y, final int width, final int height) {
		((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
				param.leftMargin = x;
				param.topMargin = y;
				param.width = width;
				param.height = height;
				m_webView.setLayoutParams(param);
			}
		});
	}

	public void removeWebView() {
		((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is detached before destroy, the same order closeWebView uses.
				m_webLinearLayout.removeView(m_webView);
				m_webView.destroy();
				// The layout that displayWebView added goes with its view.
				ViewParent pview = m_webLinearLayout.getParent();
				if(pview != null) {
					((ViewManager)pview).removeView(m_webLinearLayout);
				}
			}
		});
	}

	/**
	 * Hands the URL to any app that handles ACTION_VIEW; it runs on the caller's thread and the
	 * web view is left untouched.
	 */
	public void openUrlLink(final String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		((Tuna)Tuna.APP_CONTEXT).startActivity(intent);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The prefix looks like JPEG_<date>_<time>_. createTempFile adds random characters and
		// ".jpg" to keep names unique, and throws IOException if the file cannot be created.
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The file goes in the public Pictures directory.
		File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
		return imageFile;
	}

	private void resizeWebView() {
		if(m_webView == null)
			return;

		// The visible frame excludes areas covered by system bars and the soft keyboard. For
		// example, bottom 1920 and top 0 gives 1920; with the keyboard up, bottom 1100 gives 1100,
		// so the page shrinks above the keyboard.
		Rect r = new Rect();
		m_webView.getWindowVisibleDisplayFrame(r);
		int height = r.bottom - r.top;
		// Applying only a changed height matters because setLayoutParams causes another layout
		// pass that fires this listener again; an unchanged height ends the cycle.
		if(mPrevWebViewHeight != height) {
			ViewGroup.LayoutParams layoutParams = m_webView.getLayoutParams();
			layoutParams.height = height;
			m_webView.setLayoutParams(layoutParams);
			mPrevWebViewHeight = height;
		}
	}

	/**
	 * The host activity must forward results here. API 21 and up answers mFilePathCallback, API 19
	 * and below answers mUploadMessage, and API 20 matches neither branch.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Other request codes, or no pending callback, are left alone.
			if (requestCode != REQUEST_CODE_INPUT_FILE || mFilePathCallback == null) {
				return;
			}

			// results stays null on cancel or when no data comes back, which tells the WebView
			// that nothing was chosen.
			Uri[] results = null;

			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				// A camera capture written to EXTRA_OUTPUT can return no data intent, or one without
				// data, so the saved photo path is used instead.
				if (intent == null || intent.getData() == null) {
					// If there is not data, then we may have taken a photo
					if (mCameraPhotoPath != null) {
						// The camera wrote straight to the temp file, so its saved "file:" path is
						// parsed back into the URI handed to the page.
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
					}
				} else {
					String dataString = intent.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}

			// Each pending callback is answered once and then nulled, so a later stray result
			// cannot answer it twice.
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;

		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
					&& requestCode == REQUEST_CODE_FILECHOOSER
					&& mUploadMessage != null
					&& (requestCode == REQUEST_CODE_FILECHOOSER)) {
				if (null == mUploadMessage) {
					return;
				}
				// result is null unless RESULT_OK; otherwise it is the intent's data, or the
				// captured file when the intent or its data is null.
				Uri result = null;
				try {
					if (resultCode != Activity.RESULT_OK) {
						result = null;
					} else {
						// retrieve from the private variable if the intent or its data is null
						result = intent == null || intent.getData() == null ? mCapturedImageURI : intent.getData();
					}
				} catch (Exception e) {

				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}
}
