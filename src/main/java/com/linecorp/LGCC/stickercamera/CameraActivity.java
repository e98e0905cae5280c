/*
 * Runs the sticker photo editor: the user takes a photo or picks one from the gallery, and both go
 * through an external 1:1 crop whose result becomes the background of a CompositionView. Sticker
 * data handed over through StickerExtraDataHolder is parsed once in init into a flat sticker list
 * and a per-category list, which feed the category and sticker dialogs; a chosen sticker bitmap
 * arrives through setCompositionViewStickerBitmap. viewChange switches between main, add and
 * delete modes and passes the mode to the composition view. The three URI fields are set by the
 * launching methods before the matching onActivityResult branch reads them.
 */
package com.linecorp.LGCC.stickercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.igaworks.IgawCommon;
import com.linecorp.LGCC.R;
import com.linecorp.LGCC.Tuna;
import com.linecorp.LGCC.common.Common;
import com.linecorp.LGCC.common.ImageHelper;
import com.linecorp.LGCC.custom.CustomButton;
import com.linecorp.LGCC.facebook.FacebookPlatform;
import com.linecorp.LGCC.permission.PermissionPlatform;
import com.linecorp.LGCC.preferences.Preferences;
import com.linecorp.LGCC.stickercamera.data.Point;
import com.linecorp.LGCC.stickercamera.data.StickerComponentData;
import com.linecorp.LGCC.stickercamera.data.StickerListData;
import com.linecorp.LGCC.stickercamera.extra.StickerExtraDataHolder;
import com.linecorp.LGCC.stickercamera.widget.CatSelectDialog;
import com.linecorp.LGCC.stickercamera.widget.CompositionView;
import com.linecorp.LGCC.stickercamera.widget.StickerSelectDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity {
    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_STICKER_ARRAY = "sticker_array";
    public static final String EXTRA_STICKER_ARRAY_SIZE = "sticker_array_size";

    // view modes
    public static final int MODE_MAIN = 11;
    /**
     * These values, with MODE_MAIN above, are the only ones viewChange handles; the same int is
     * passed on to CompositionView.setTouchMode.
     */
    public static final int MODE_ADD = 12;
    public static final int MODE_DELETE = 13;

    /**
     * Request codes for the two launch steps; onActivityResult answers each by starting the crop
     * with the matching crop code.
     */
    private static final int REQ_CODE_TAKE_PICTURE = 100;
    private static final int REQ_CODE_GALLERY = 101;
    /**
     * The crop code records where the image came from: actionCrop picks its source URI by it, and
     * onActivityResult uses it to decide whether the camera capture must also be deleted.
     */
    private static final int REQ_CODE_CROP_FROM_TAKE_PICTURE = 102;
    private static final int REQ_CODE_CROP_FROM_GALLERY = 103;

    /**
     * Passed to ImageHelper.resizeBitmapImage as the limit for a decoded crop before it becomes
     * the composition background.
     */
    private static final int BACKGROUND_IMAGE_MAX_WIDTH = 512;

    // popup
    private PopupWindow popupTooltip;
    /**
     * Both popups are null when not showing; the dismiss methods set them back to null so a later
     * show starts fresh.
     */
    private PopupWindow popupSNS;

    /**
     * Filled only by setStickerComponentList, from asset images.
     */
    private ArrayList<StickerComponentData> mStickerComponentList;
    /**
     * Copies of the composition's stickers taken when delete mode starts; handed back on cancel
     * and cleared on confirm.
     */
    private ArrayList<StickerComponentData> mRestorationList;
    /**
     * Close-button views placed over each sticker in delete mode; clearDeleteButtonList removes
     * them from the composition layout.
     */
    private ArrayList<ImageView> mDeleteButtonList;

    private View mMainView;

    private LinearLayout mLayoutTopMenu;
    private LinearLayout mLayoutMainMenu;
    private LinearLayout mLayoutAddMenu;
    private LinearLayout mLayoutDeleteMenu;
    private LinearLayout mLayoutTooltip;

    private FrameLayout mLayoutComposition;
    private CompositionView mCompositionView;

    private Button mBackButton;
    private Button mTooltipButton;
    private Button mTooltipCloseButton;

    /**
     * Each dialog is created on first use and then reused, receiving a new list each time it is
     * shown.
     */
    private StickerSelectDialog mStickerSelectDialog;
    private CatSelectDialog mCatSelectDialog;
    /**
     * stickerArray has one entry per sticker from the JSON; catArray has one per run of equal "ci"
     * values, and showStickerDialog filters stickerArray by category index.
     */
    private ArrayList<StickerListData> stickerArray;
    private ArrayList<StickerListData> catArray;

    //카메라촬상, 앨범업로드할때 이미지URI
    private Uri mImageCaptureUri;
    /**
     * The camera output, and also the crop source for photos; set in intentCamera before the
     * camera is launched.
     */
    private Uri mImageGalleryUri;
    /**
     * Where the crop app writes its result; onActivityResult decodes it and then deletes it.
     */
    private Uri mImageCropUri;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the scaled layout must be set before init, which looks up its views with
        // findViewById.
        super.onCreate(savedInstanceState);
        setScaleContentView(R.layout.activity_stickercamera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session opened here is closed in onPause, so each visible period is one session; the
        // permission helper gets the same resume and pause pairing.
        IgawCommon.startSession(this);
        PermissionPlatform.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IgawCommon.endSession();
        PermissionPlatform.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Inflates the layout and scales the whole view tree by the ratio of the screen's short side
     * in dp to 360. Example: 1080x1920 at density 3.0 gives 1080 / 3 = 360 dp and scale 1.0;
     * 1440x2560 at density 3.5 gives 411.43, truncated to 411, and scale 411 / 360 ≈ 1.14.
     */
    private void setScaleContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutResID, null);
        this.setContentView(v);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Using the shorter side gives the same scale in portrait and landscape.
        int shortSide = width > height ? height : width;
        // The dp width is cast to int before the float division by 360, so fractions of a dp are
        // dropped.
        float scale = (float) ((int) (shortSide / metrics.density)) / 360;

        Common.scalingView(v, scale);
    }

    /**
     * Creates the lists, parses the handed-over sticker JSON, wires every button to one shared
     * click listener and localises the four confirm and cancel labels.
     */
    private void init() {
        mStickerComponentList = new ArrayList<>();
        mRestorationList = new ArrayList<>();
        mDeleteButtonList = new ArrayList<>();
        catArray = new ArrayList<>();
        stickerArray = new ArrayList<>();

        // The holder is read once and cleared right after, even when the JSON is null, the size is
        // zero or parsing fails.
        String json = StickerExtraDataHolder.PullStickerData();
        int stickerSize = StickerExtraDataHolder.GetStickerDataSize();
        // With no data or a size of zero both sticker lists stay empty.
        if (json != null && stickerSize > 0) {
            try {
                JSONObject data = new JSONObject(json);
                // "wp" is prefixed to every "ip" value to form each sticker's image path; a
                // missing "wp" or "l" throws before the loop and leaves both lists empty.
                String sticker_path = data.getString("wp");
                final JSONArray stickers_array = data.getJSONArray("l");
                StickerListData stickerListData;
                int prevCatIndex = 0;
                stickerListData = null;
                int ci, ul;
                boolean unlock;
                String imagePath;
                JSONObject stickerObj;
                for (int index = 0; index < stickers_array.length(); index++) {
                    stickerObj = stickers_array.getJSONObject(index);
                    // optInt, optBoolean and optString fall back to 0, false and an empty string,
                    // so a sticker missing a field is still added instead of aborting the loop.
                    ci = stickerObj.optInt("ci");
                    ul = stickerObj.optInt("ul");
                    unlock = stickerObj.optBoolean("u");
                    imagePath = sticker_path + stickerObj.optString("ip");
                    stickerArray.add(new StickerListData(ci, ul, unlock, imagePath));
                    // A category entry starts only when "ci" differs from the previous sticker's,
                    // so stickers must arrive grouped by "ci": a value that reappears later gets a
                    // second entry, and leading stickers with "ci" 0 get none because prevCatIndex
                    // starts at 0. Example: "ci" values 1, 1, 2, 1 give entries for 1, 2 and 1
                    // again.
                    if (prevCatIndex != ci) {
                        prevCatIndex = ci;
                        // The category entry takes the fields of its first sticker, including that
                        // sticker's image path.
                        stickerListData = new StickerListData(ci, ul, unlock, imagePath);
                        catArray.add(stickerListData);
                    }
                    // a category is unlocked as soon as one of its stickers is
                    if (stickerListData != null && unlock) {
                        stickerListData.unlock = true;
                    }
                }
            } catch (JSONException e) {
                // On a parse error the lists keep whatever was added before the failing element.
                e.printStackTrace();
            }
        }
        StickerExtraDataHolder.ClearStickerData();

        mCompositionView = (CompositionView) findViewById(R.id.view_activity_camera_compositionview);

        mLayoutComposition = (FrameLayout) findViewById(R.id.layout_activity_camera_layout_composition);

        mLayoutTopMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_top_menu);
        mLayoutMainMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_main_menu);
        mLayoutAddMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_add_menu);
        mLayoutDeleteMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_delete_menu);
        mLayoutTooltip = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_tooltip);

        mBackButton = (Button) findViewById(R.id.btn_activity_camera_back);
        mTooltipButton = (Button) findViewById(R.id.btn_activity_camera_tooltip_info);
        mTooltipCloseButton = (Button) findViewById(R.id.btn_activity_camera_tooltip_close);

        // One listener serves every button below; it dispatches on the view id.
        OnClickListener onClickListener = getClickListener();

        mBackButton.setOnClickListener(onClickListener);
        mTooltipButton.setOnClickListener(onClickListener);
        mTooltipCloseButton.setOnClickListener(onClickListener);

        findViewById(R.id.btn_activity_camera_take_picture).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_gallery).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_add_sticker).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_delete_sticker).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_save_to_gallery).setOnClickListener(onClickListener);

        CustomButton ok_add = (CustomButton) findViewById(R.id.btn_activity_camera_ok_add);
        ok_add.setOnClickListener(onClickListener);
        CustomButton cancel_add = (CustomButton) findViewById(R.id.btn_activity_camera_cancel_add);
        cancel_add.setOnClickListener(onClickListener);

        CustomButton ok_delete = (CustomButton) findViewById(R.id.btn_activity_camera_ok_delete);
        ok_delete.setOnClickListener(onClickListener);
        CustomButton cancel_del = (CustomButton) findViewById(R.id.btn_activity_camera_cancel_delete);
        cancel_del.setOnClickListener(onClickListener);

        // "1", "2" and "3" select the Chinese, Taiwan and Thai strings, and any other value falls
        // back to the default strings; the same choice is repeated for each toast and dialog
        // below.
        String app_language = Preferences.getInstance().getValue("app_language");
        if (app_language.equals("1")) {
            cancel_add.setText(R.string.dialog_cancel_Chinese);
            cancel_del.setText(R.string.dialog_cancel_Chinese);
            ok_add.setText(R.string.dialog_confirm_Chinese);
            ok_delete.setText(R.string.dialog_confirm_Chinese);
        } else if (app_language.equals("2")) {
            cancel_add.setText(R.string.dialog_cancel_Taiwan);
            cancel_del.setText(R.string.dialog_cancel_Taiwan);
            ok_add.setText(R.string.dialog_confirm_Taiwan);
            ok_delete.setText(R.string.dialog_confirm_Taiwan);
        } else if (app_language.equals("3")) {
            cancel_add.setText(R.string.dialog_cancel_Thai);
            cancel_del.setText(R.string.dialog_cancel_Thai);
            ok_add.setText(R.string.dialog_confirm_Thai);
            ok_delete.setText(R.string.dialog_confirm_Thai);
        } else {
            cancel_add.setText(R.string.dialog_cancel);
            cancel_del.setText(R.string.dialog_cancel);
            ok_add.setText(R.string.dialog_confirm);
            ok_delete.setText(R.string.dialog_confirm);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, including a cancelled camera, picker or crop, ends here, so the
        // Facebook forwarding in the default branch also only sees successful results.
        if (resultCode != RESULT_OK)
            return;

        Bitmap originalBm = null;

        // Handling is two-stage: the launch results (100, 101) start the crop, and the crop
        // results (102, 103) decode the crop output into the background.
        switch (requestCode) {
            /*
            카메라로사진찍기
            */
            case REQ_CODE_TAKE_PICTURE:
                // The camera wrote into mImageCaptureUri, set before launch, so nothing is read
                // from the result intent here.
                actionCrop(REQ_CODE_CROP_FROM_TAKE_PICTURE);
                break;
            /*
            앨범에서사진선택
            */
            case REQ_CODE_GALLERY:
                // The picked URI is stored in a field because actionCrop reads it from there.
                mImageGalleryUri = data.getData();
                actionCrop(REQ_CODE_CROP_FROM_GALLERY);
                break;
            /*
            잘라낸 카메라 촬상 사진을 처리
            */
            case REQ_CODE_CROP_FROM_TAKE_PICTURE:
                // mImageCropUri is null when the MediaStore insert in actionCrop returned null on
                // Q or later; then only a toast is shown.
                if (mImageCropUri == null) {
                    String app_language = Preferences.getInstance().getValue("app_language");
                    if (app_language.equals("1")) {
                        Toast.makeText(CameraActivity.this, R.string.camera_fail_load_photo_Chinese, Toast.LENGTH_SHORT).show();
                    } else if (app_language.equals("2")) {
                        Toast.makeText(CameraActivity.this, R.string.camera_fail_load_photo_Taiwan, Toast.LENGTH_SHORT).show();
                    } else if (app_language.equals("3")) {
                        Toast.makeText(CameraActivity.this, R.string.camera_fail_load_photo_Thai, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CameraActivity.this, R.string.camera_fail_load_photo, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // try-with-resources closes the stream; an IOException or undecodable data
                    // leaves originalBm null and the current background unchanged.
                    try (InputStream in = getContentResolver().openInputStream(mImageCropUri)) {
                        originalBm = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (originalBm != null) {
                        ImageHelper imageHelper = new ImageHelper();
                        // A null result from the resize also leaves the current background in
                        // place.
                        Bitmap backgroundBitmap = imageHelper.resizeBitmapImage(originalBm, BACKGROUND_IMAGE_MAX_WIDTH);
                        if (backgroundBitmap != null) {
                            mCompositionView.setBackgroundBitmap(backgroundBitmap);
                        }
                    }

                    // Both the captured photo and the crop output are temporary. They are removed
                    // only after decoding, once the bitmap is in memory: a content URI through its
                    // provider, a file URI as a file.
                    if (mImageCaptureUri != null) {
                        // Below Q the capture URI is a FileProvider content URI, so it is also
                        // deleted through the resolver; the file branch covers any other scheme.
                        if (ContentResolver.SCHEME_CONTENT.equals(mImageCaptureUri.getScheme())) {
                            getContentResolver().delete(mImageCaptureUri, null, null);
                        } else {
                            File f = new File(mImageCaptureUri.getPath());
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }

                    // The crop output is a MediaStore content URI on Q and later and a file URI
                    // below Q, so the platform version decides which branch runs.
                    if (mImageCropUri != null) {
                        if (ContentResolver.SCHEME_CONTENT.equals(mImageCropUri.getScheme())) {
                            getContentResolver().delete(mImageCropUri, null, null);
                        } else {
                            File fileCacheItem = new File(mImageCropUri.getPath());
                            if (fileCacheItem.exists()) {
                                fileCacheItem.delete();
                            }
                        }
                    }

                }
                break;

            /*
            잘라낸 앨범 이미지 업로드 처리
            */
            case REQ_CODE_CROP_FROM_GALLERY:
                // Same steps as the camera case, except that no capture exists to remove.
                if (mImageCropUri == null) {
                    String app_language = Preferences.getInstance().getValue("app_language");
                    if (app_language.equals("1")) {
                        Toast.makeText(this, R.string.camera_fail_load_photo_Chinese, Toast.LENGTH_SHORT).show();
                    } else if (app_language.equals("2")) {
                        Toast.makeText(this, R.string.camera_fail_load_photo_Taiwan, Toast.LENGTH_SHORT).show();
                    } else if (app_language.equals("3")) {
                        Toast.makeText(this, R.string.camera_fail_load_photo_Thai, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.camera_fail_load_photo, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    try (InputStream in = getContentResolver().openInputStream(mImageCropUri)) {
                        originalBm = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (originalBm != null) {
                        ImageHelper imageHelper = new ImageHelper();
                        Bitmap backgroundBitmap = imageHelper.resizeBitmapImage(originalBm, BACKGROUND_IMAGE_MAX_WIDTH);
                        if (backgroundBitmap != null) {
                            mCompositionView.setBackgroundBitmap(backgroundBitmap);
                        }
                    }
                    // Only the temporary crop output is deleted; the picked image stays in the
                    // gallery.
                    if (mImageCropUri != null) {
                        if (ContentResolver.SCHEME_CONTENT.equals(mImageCropUri.getScheme())) {
                            getContentResolver().delete(mImageCropUri, null, null);
                        } else {
                            File fileCacheItem = new File(mImageCropUri.getPath());
                            if (fileCacheItem.exists()) {
                                fileCacheItem.delete();
                            }
                        }
                    }

                }

                break;
            default:
                // Request codes not handled above are forwarded to FacebookPlatform.
                FacebookPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any button press first closes the share popup, so it never stays open across
                // another action.
                dismissPopupSNS();
                switch (v.getId()) {
                    case R.id.btn_activity_camera_back:
                        actionBack();
                        break;
                    case R.id.btn_activity_camera_take_picture: {
                        actionCamera();
                        break;
                    }
                    case R.id.btn_activity_camera_gallery:
                        actionGallery();
                        break;
                    case R.id.btn_activity_camera_add_sticker:
                        actionAddSticker();
                        break;
                    case R.id.btn_activity_camera_delete_sticker:
                        actionDeleteSticker();
                        break;
                    case R.id.btn_activity_camera_save_to_gallery:
                        actionSaveToGallery();
                        break;
                    case R.id.btn_activity_camera_ok_add:
                        actionAddCompositionView();
                        break;
                    case R.id.btn_activity_camera_cancel_add:
                        actionCancelAdd();
                        break;
                    case R.id.btn_activity_camera_ok_delete:
                        actionDeleteCompositionView();
                        break;
                    case R.id.btn_activity_camera_cancel_delete:
                        actionCancelDelete();
                        break;
                    case R.id.btn_activity_camera_tooltip_info:
                        showPopupTooltip();
                        break;
                    case R.id.btn_activity_camera_tooltip_close:
                        dismissPopupTooltip();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows exactly one bottom menu per handled mode; the tooltip bar is visible only while adding
     * and the back button only in MODE_MAIN.
     */
    private void viewChange(int mode) {
        switch (mode) {
            case MODE_MAIN:
                mLayoutTopMenu.setVisibility(View.VISIBLE);
                mLayoutMainMenu.setVisibility(View.VISIBLE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.GONE);
                mLayoutTooltip.setVisibility(View.GONE);
                mBackButton.setVisibility(View.VISIBLE);
                // Returning to main also closes a tooltip popup left open from add mode and
                // restores the info button.
                dismissPopupTooltip();
                break;
            case MODE_ADD:
                mLayoutTopMenu.setVisibility(View.GONE);
                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.VISIBLE);
                mLayoutDeleteMenu.setVisibility(View.GONE);
                mLayoutTooltip.setVisibility(View.VISIBLE);
                mBackButton.setVisibility(View.GONE);
                break;
            case MODE_DELETE:
                mLayoutTopMenu.setVisibility(View.GONE);
                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.VISIBLE);
                mLayoutTooltip.setVisibility(View.GONE);
                mBackButton.setVisibility(View.GONE);
                break;
        }

        // Runs for every call, so a mode value not handled above still reaches the composition
        // view while the layouts stay as they were.
        mCompositionView.setTouchMode(mode);
    }

    /**
     * Removes each close button from the composition layout.
     */
    private void clearDeleteButtonList() {
        for (int i = 0; i < mDeleteButtonList.size(); i++) {
            mLayoutComposition.removeView(mDeleteButtonList.get(i));
        }
    }

    /**
     * Builds one StickerComponentData per entry from the image at its asset path, passing the
     * entry's unlock flag along.
     */
    private void setStickerComponentList(StickerListData[] array) {
        AssetManager assetManager = getAssets();
        for (int i = 0; i < array.length; i++) {
            try {
                StickerListData stickerListData = array[i];
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Any exception for one entry, such as a missing asset, is caught and ignored, so
                // the remaining entries are still processed.
                Bitmap stickerBitmap = BitmapFactory.decodeStream(
                        assetManager.open(stickerListData.imagePath), new Rect(), options);
                mStickerComponentList.add(new StickerComponentData(stickerBitmap, stickerListData.unlock));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a bitmap as the sticker in progress, with its flip button beside it, and switches to
     * MODE_ADD.
     */
    public void setCompositionViewStickerBitmap(Bitmap bitmap) {
        mCompositionView.setForegroundBitmap(bitmap);

        // The current foreground matrix gives the sticker's on-screen center and scaled size.
        Matrix identityMatrix = mCompositionView.getForegroundMatrix();
        Point centerPoint = mCompositionView.getCenterPoint(identityMatrix, bitmap.getWidth(), bitmap.getHeight());

        float centerX = (float) centerPoint.getX();
        float centerY = (float) centerPoint.getY();

        float scaledWidth = mCompositionView.getScaledWidth(identityMatrix, bitmap.getWidth());
        float scaledHeight = mCompositionView.getScaledHeight(identityMatrix, bitmap.getHeight());

        // The button point sits a quarter of the scaled size right of and above the center, toward
        // the sticker's top-right corner.
        float x = centerX + scaledWidth / 4;
        float y = centerY - scaledHeight / 4;

        // Adds half the size difference between the frame and the composition view to move from
        // view to frame coordinates. Example: center (300, 300) and scaled size 200x200 give (350,
        // 250); a 720x800 frame around a 600x600 view adds (60, 100), giving (410, 350), and a
        // 48x48 button gets margins (386, 326).
        x = x + ((float) (mLayoutComposition.getWidth() - mCompositionView.getWidth()) / 2);
        y = y + ((float) (mLayoutComposition.getHeight() - mCompositionView.getHeight()) / 2);

        ImageView imageView = new ImageView(this);
        Bitmap delete_btn = BitmapFactory.decodeResource(getResources(), R.drawable.close);
        imageView.setImageBitmap(delete_btn);
        // Subtracting half the button size centers the button on the point instead of putting its
        // corner there.
        int x_btn = (int) x - (delete_btn.getWidth() / 2);
        int y_btn = (int) y - (delete_btn.getHeight() / 2);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        params.setMargins(x_btn, y_btn, 0, 0);
        imageView.setLayoutParams(params);
        // The composition view keeps the reference so actionAddCompositionView and actionCancelAdd
        // can remove this same view.
        mCompositionView.setForegroundFlipImageView(imageView);
        mLayoutComposition.addView(imageView);

        // Add mode hides the main menu until the sticker is confirmed or cancelled.
        CameraActivity.this.viewChange(CameraActivity.MODE_ADD);

    }

    /**
     * Closes this screen and opens Tuna as a new activity.
     */
    void actionBack() {
        finish();
        Intent intent = new Intent(this, Tuna.class);
        startActivity(intent);
    }


    /*
    디폴트앱으로카메라로시작
    */
    void actionCamera() {
        // With permission the camera starts at once; if the permission can still be requested, the
        // request goes out and onRequestPermissionsResult starts the camera on a grant; otherwise
        // only a denial toast is shown.
        if (PermissionPlatform.getInstance().isAllowedCameraPermission()) {
            intentCamera();
        }
        else if (PermissionPlatform.getInstance().checkCanRequestCameraPermission()) {
            PermissionPlatform.getInstance().requestCameraPermission();
        }
        else {
            Toast.makeText(CameraActivity.this, R.string.camera_permission_dined, Toast.LENGTH_SHORT).show();
        }
    }

    void intentCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The milliseconds make each capture name unique; the title never ends in ".jpg" or ".png"
        // at this point, so ".jpg" is always appended.
        String photoTitle = "cats_go_pic_tmp_" + String.valueOf(System.currentTimeMillis());

        if (!photoTitle.endsWith(".jpg") && !photoTitle.endsWith(".png")) {
            photoTitle = photoTitle + ".jpg";
        }

        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // On Q and later the output is a new MediaStore row under DCIM; below Q it is a
        // FileProvider URI for a file at the external storage root.
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoTitle); // file name 설정
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM); // 경로 설정
            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            mImageCaptureUri = FileProvider.getUriForFile(CameraActivity.this,
                    "com.linecorp.LGCC.provider",
                    new File(Environment.getExternalStorageDirectory(), photoTitle));
        }

        // The camera app writes the photo to this URI; onActivityResult later reads it through the
        // field.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, REQ_CODE_TAKE_PICTURE);
    }


    /*
    앨범에서선택하기
    */
    void actionGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

        // The chooser starts only when some app can handle the pick intent; otherwise the click
        // does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, ""), REQ_CODE_GALLERY);

        }

    }

    /**
     * Stickers need a background, so without one only a toast is shown.
     */
    void actionAddSticker() {
        if (!mCompositionView.isLoadedBackground()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Chinese, Toast.LENGTH_SHORT).show();
            } else if (app_language.equals("2")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Taiwan, Toast.LENGTH_SHORT).show();
            } else if (app_language.equals("3")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Thai, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Opens the category dialog built from catArray.
        showCatDialog();


    }

    /**
     * Enters delete mode: snapshots every sticker for a possible cancel, then places a close
     * button on each one.
     */
    void actionDeleteSticker() {
        if (!mCompositionView.isLoadedBackground()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Chinese, Toast.LENGTH_SHORT).show();
            } else if (app_language.equals("2")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Taiwan, Toast.LENGTH_SHORT).show();
            } else if (app_language.equals("3")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Thai, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        ArrayList<StickerComponentData> list = mCompositionView.getStickerComponentList();

        // keep copies of the stickers so a cancelled delete can restore them
        for (int i = 0; i < list.size(); i++) {
            // Each copy gets a new Matrix filled from the live matrix's values, so later changes
            // to the live matrix leave the saved transform unchanged.
            StickerComponentData stickerComponentData = list.get(i);
            Bitmap bitmap = stickerComponentData.getBitmap();
            Matrix matrixSrc = stickerComponentData.getMatrix();

            float[] matrix_element = mCompositionView.getMatrixValue(matrixSrc);
            Matrix cpymatrix = new Matrix();
            cpymatrix.setValues(matrix_element);

            StickerComponentData tmpStickerComponentData = new StickerComponentData(bitmap, cpymatrix);

            mRestorationList.add(tmpStickerComponentData);
        }

        // Button placement uses the same quarter-size offset and frame shift as
        // setCompositionViewStickerBitmap.
        for (int i = 0; i < list.size(); i++) {
            StickerComponentData stickerComponentData = list.get(i);
            Bitmap bitmap = stickerComponentData.getBitmap();
            Matrix matrix = stickerComponentData.getMatrix();
            mCompositionView.getMatrixValue(matrix);

            Point centerPoint = mCompositionView.getCenterPoint(matrix, bitmap.getWidth(), bitmap.getHeight());

            float centerX = (float) centerPoint.getX();
            float centerY = (float) centerPoint.getY();

            float scaledWidth = mCompositionView.getScaledWidth(matrix, bitmap.getWidth());
            float scaledHeight = mCompositionView.getScaledHeight(matrix, bitmap.getHeight());

            float x = centerX + scaledWidth / 4;
            float y = centerY - scaledHeight / 4;

            x = x + ((float) (mLayoutComposition.getWidth() - mCompositionView.getWidth()) / 2);
            y = y + ((float) (mLayoutComposition.getHeight() - mCompositionView.getHeight()) / 2);

            ImageView imageView = new ImageView(this);
            Bitmap delete_btn = BitmapFactory.decodeResource(getResources(), R.drawable.close);
            imageView.setImageBitmap(delete_btn);
            int x_btn = (int) x - (delete_btn.getWidth() / 2);
            int y_btn = (int) y - (delete_btn.getHeight() / 2);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
            params.setMargins(x_btn, y_btn, 0, 0);
            imageView.setLayoutParams(params);
            // The sticker and its button refer to each other through setDeleteButtonView and the
            // tag, so a click knows which sticker to remove.
            stickerComponentData.setDeleteButtonView(imageView);
            imageView.setTag(stickerComponentData);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the tagged sticker from the composition and the button itself from
                    // the layout; actionCancelDelete can still bring it back from the snapshot.
                    StickerComponentData _tmpStickerComponentData = (StickerComponentData) v.getTag();
                    mCompositionView.removeStickerComponentObject(_tmpStickerComponentData);
                    mLayoutComposition.removeView(v);
                }
            });

            mLayoutComposition.addView(imageView);
            // Kept so that confirm and cancel can remove every button at once.
            mDeleteButtonList.add(imageView);
        }

        CameraActivity.this.viewChange(MODE_DELETE);
    }

    /*
  * 잘라내다
  */
    void actionCrop(final int requestCode) {
        // Starts an external crop through the "com.android.camera.action.CROP" action; request
        // code 102 crops the camera capture, any other code crops the gallery pick.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (requestCode == REQ_CODE_CROP_FROM_TAKE_PICTURE) {
            intent.setDataAndType(mImageCaptureUri, "image/*");
        } else {
            intent.setDataAndType(mImageGalleryUri, "image/*");
        }
        // A fresh timestamped name per crop; as with the camera, ".jpg" is always appended.
        String photoTitle = "cats_go_tmp_" + String.valueOf(System.currentTimeMillis());

        if (!photoTitle.endsWith(".jpg") && !photoTitle.endsWith(".png")) {
            photoTitle = photoTitle + ".jpg";
        }
        // Below Q the crop writes to this file at the external storage root; on Q and later the
        // field is replaced by a MediaStore row under DCIM, which is null if the insert fails.
        mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoTitle));
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            Uri picCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues picDetail = new ContentValues();
            picDetail.put(MediaStore.Images.Media.DISPLAY_NAME, photoTitle); // file name 설정
            picDetail.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM); // 경로 설정

            mImageCropUri = resolver.insert(picCollection, picDetail);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Equal aspect values request a square crop.
        int aspectX = 1;
        int aspectY = 1;

        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);

        // Lets the crop app read the source URI, which for a camera capture below Q is a
        // FileProvider URI of this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    /*
    Composition을 갤러리에 저장
    */
    void actionSaveToGallery() {
        // A dialog appears only when CompositionView.write returns true; false shows nothing.
        // Title and message follow the language, while the button always uses the default confirm
        // string.
        if (mCompositionView.write()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1")) {
                new AlertDialog.Builder(this).setTitle(R.string.camera_save_to_gallery_Chinese).setMessage(R.string.camera_complete_save_to_gallery_Chinese).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else if (app_language.equals("2")) {
                new AlertDialog.Builder(this).setTitle(R.string.camera_save_to_gallery_Taiwan).setMessage(R.string.camera_complete_save_to_gallery_Taiwan).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else if (app_language.equals("3")) {
                new AlertDialog.Builder(this).setTitle(R.string.camera_save_to_gallery_Thai).setMessage(R.string.camera_complete_save_to_gallery_Thai).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.camera_save_to_gallery).setMessage(R.string.camera_complete_save_to_gallery).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }

    /**
     * Uses the same background check as adding stickers before offering the share popup.
     */
    void actionPublishToSNS() {
        if (!mCompositionView.isLoadedBackground()) {
            String app_language = Preferences.getInstance().getValue("app_language");
            if (app_language.equals("1")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Chinese, Toast.LENGTH_SHORT).show();
            } else if (app_language.equals("2")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Taiwan, Toast.LENGTH_SHORT).show();
            } else if (app_language.equals("3")) {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo_Thai, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CameraActivity.this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // Builds the share popup described at showPopupSNS.
        showPopupSNS();
    }

    /**
     * Removes the flip button, then commits the foreground sticker to the composition before
     * returning to main mode.
     */
    void actionAddCompositionView() {
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());
        mCompositionView.addStickerComponentObject();

        CameraActivity.this.viewChange(MODE_MAIN);

    }

    /**
     * Removes the flip button and drops the foreground sticker without committing it.
     */
    void actionCancelAdd() {
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());
        mCompositionView.clearForegroundBitmap();

        CameraActivity.this.viewChange(MODE_MAIN);
    }

    /**
     * Confirms deletion: the removals already made stay, so the snapshot and the close buttons are
     * discarded.
     */
    void actionDeleteCompositionView() {
        mRestorationList.clear();
        clearDeleteButtonList();

        CameraActivity.this.viewChange(MODE_MAIN);
    }

    void actionCancelDelete() {
        // Puts the snapshot from actionDeleteSticker back into the composition, then empties the
        // restoration list and removes the close buttons.
        mCompositionView.setStickerComponentList(mRestorationList);
        mRestorationList.clear();
        clearDeleteButtonList();

        CameraActivity.this.viewChange(MODE_MAIN);
    }

    /**
     * Only one tooltip popup exists at a time; an open one is closed first.
     */
    void showPopupTooltip() {
        if (popupTooltip != null) {
            dismissPopupTooltip();
        }

        int width = mTooltipButton.getWidth();

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_tooltip, null);

        popupTooltip = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The popup is shifted left by three button widths so it opens under and to the left of
        // the info button; a 40 px button gives an x offset of -120.
        popupTooltip.showAsDropDown(mTooltipButton, -(3 * width), 0);

        // The info button is swapped for the close button; dismissPopupTooltip swaps them back.
        mTooltipButton.setVisibility(View.GONE);
        mTooltipCloseButton.setVisibility(View.VISIBLE);
    }

    void dismissPopupTooltip() {
        if (popupTooltip != null) {
            popupTooltip.dismiss();
            popupTooltip = null;
        }

        // Resets the button pair even when no popup was open, which viewChange relies on when
        // returning to main mode.
        mTooltipButton.setVisibility(View.VISIBLE);
        mTooltipCloseButton.setVisibility(View.GONE);
    }

    /**
     * Builds the share popup: the Facebook button posts the composition's publish bitmap, and the
     * Instagram button shows a localised notice.
     */
    void showPopupSNS() {
        if (popupSNS != null) {
            dismissPopupTooltip();
        }

        WindowManager wm = (WindowManager) this.getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        float density = metrics.density;

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_sns, null);

        // Stored in popupSNS so that dismissPopupSNS, run on every button press, can close it.
        popupSNS = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        Button buttonFacebook = (Button) view.findViewById(R.id.btn_popup_sns_facebook);
        Button buttonInstagram = (Button) view.findViewById(R.id.btn_popup_sns_instagram);
        Button buttonTwitter = (Button) view.findViewById(R.id.btn_popup_sns_twitter);

        buttonFacebook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = mCompositionView.getPublishBitmap();
                // A null publish bitmap makes the click do nothing.
                if (bitmap != null) {
                    FacebookPlatform.getInstance().actionPostPhoto(bitmap);
                }
            }
        });

        buttonInstagram.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String app_language = Preferences.getInstance().getValue("app_language");
                if (app_language.equals("1")) {
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil_Chinese, Toast.LENGTH_SHORT).show();
                } else if (app_language.equals("2")) {
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil_Taiwan, Toast.LENGTH_SHORT).show();
                } else if (app_language.equals("3")) {
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil_Thai, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Does nothing when no popup is open.
     */
    void dismissPopupSNS() {
        if (popupSNS != null) {
            popupSNS.dismiss();
            popupSNS = null;
        }
    }

    public void showCatDialog() {
        // The dialog is created once; later calls hand it the current catArray before showing it
        // again.
        if (mCatSelectDialog == null) {
            mCatSelectDialog = new CatSelectDialog(this, catArray);

        } else {
            mCatSelectDialog.setStickerArray(catArray);
        }
        mCatSelectDialog.show();
    }

    public void showStickerDialog(int catIndex) {

        // Collects the stickers whose catIndex equals the argument, in their original order; an
        // index with no stickers gives an empty list.
        ArrayList<StickerListData> sticker_array = new ArrayList<>();
        for (int i = 0; i < stickerArray.size(); i++) {
            StickerListData data = stickerArray.get(i);
            if (catIndex == data.catIndex) {
                sticker_array.add(data);
            }
        }
        // The sticker dialog is reused in the same way as the category dialog.
        if (mStickerSelectDialog == null) {
            mStickerSelectDialog = new StickerSelectDialog(this, sticker_array);
        } else {
            mStickerSelectDialog.setStickerArray(sticker_array);
        }
        mStickerSelectDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the camera request is handled; other request codes are ignored.
        switch (requestCode) {
            // camera permission request
            case PermissionPlatform.REQUEST_CODE_CAMERA:
                // The platform helper is told of the result before the camera is started.
                PermissionPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Granted only if every entry is PERMISSION_GRANTED; one denial among several
                    // results counts as denied.
                    boolean granted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        granted &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }

                    if (granted) {
                        intentCamera();
                    } else {
                        Toast.makeText(CameraActivity.this, R.string.camera_permission_dined, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
