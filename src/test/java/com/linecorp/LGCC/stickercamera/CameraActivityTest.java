/*
 * Drives CameraActivity the way the game leaves it: start() stores the language preference, pushes
 * sticker JSON with an entry count into StickerExtraDataHolder, then builds the screen. A photo
 * reaches the CompositionView's background through the camera or the gallery and then a crop, and
 * the media entries used are deleted. Camera use first goes through a permission request with code
 * 3. Stickers are chosen in two dialogs that share one grid, categories then stickers, and the
 * composition holds the chosen one in add mode until OK or cancel; deletion uses its own menu the
 * same way. Preferences, the holder and the shadows' latest dialog and toast are shared static
 * state, so the helpers read the newest ones.
 */
package com.linecorp.LGCC.stickercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.linecorp.LGCC.R;
import com.linecorp.LGCC.Tuna;
import com.linecorp.LGCC.preferences.Preferences;
import com.linecorp.LGCC.stickercamera.extra.StickerExtraDataHolder;
import com.linecorp.LGCC.stickercamera.widget.CompositionView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Three entries under "l": in category "ci" 1, cat.png with "u" true and star.png with "u"
     * false, then love.png in category 2 with "u" false. "u" decides what takes clicks, so
     * category 1 and cat.png are clickable while category 2 is not; start() is given 3 to match
     * the count.
     */
    private static final String STICKERS = "{\"wp\":\"sticker/\",\"l\":[{\"ci\":1,\"ul\":0,\"u\":true,\"ip\":\"cat.png\"},"
            + "{\"ci\":1,\"ul\":3,\"u\":false,\"ip\":\"star.png\"},{\"ci\":2,\"ul\":5,\"u\":false,\"ip\":\"love.png\"}]}";

    /** Plays the game's part: the language it stored, the sticker data it hands over, then the screen. */
    private static CameraActivity start(String language, String json, int size) {
        // Preferences needs a context before setValue; an empty language keeps the default texts,
        // while "1", "2" and "3" give the Chinese, Taiwan and Thai texts asserted below.
        Preferences.getInstance().setContext(RuntimeEnvironment.getApplication());
        Preferences.getInstance().setValue("app_language", language);
        // Pushed before the screen is built; the sizes passed match the entry count, and the
        // category test shows that 0 makes the screen read nothing.
        StickerExtraDataHolder.PushStickerData(json, size);
        // setup() runs the activity through create, start and resume, so it is ready for clicks.
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private static CompositionView composition(Activity activity) {
        return activity.findViewById(R.id.view_activity_camera_compositionview);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The category and sticker dialogs use the same grid id, so which grid is returned depends
     * only on which dialog came last.
     */
    private static GridLayout latestGrid() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_sticker_select);
    }

    /** Opens category 1 and picks its first sticker, which the composition then holds in add mode. */
    private static void pickFirstSticker(CameraActivity activity) {
        click(activity, R.id.btn_activity_camera_add_sticker);
        // Cell 0 is category 1, clickable because cat.png has "u" true; clicking it opens the
        // sticker dialog.
        latestGrid().getChildAt(0).performClick();
        // Cell 0 of the sticker grid is cat.png, the unlocked sticker.
        latestGrid().getChildAt(0).performClick();
    }

    /**
     * Each call takes the next entry started for result, so the calls must follow the order in
     * which the screen started them.
     */
    private static ShadowActivity.IntentForResult next(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void takingAPictureCropsItIntoTheBackgroundScaledTo512() throws Exception {
        // Granted beforehand so take-picture goes straight to the capture intent without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = start("", STICKERS, 3);
        click(activity, R.id.btn_activity_camera_take_picture);
        ShadowActivity.IntentForResult camera = next(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to this URI, and the crop later reads from it.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The data is null because the camera writes the picture to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = next(activity);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The crop's output is served as a 1024x1024 PNG; after the crop result the publish bitmap
        // is 512 wide, so the screen scales it down from 1024 to 512.
        ImageIO.write(new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity.getContentResolver()).registerInputStream(
                crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(png.toByteArray()));

        // No background exists until the crop result arrives.
        assertFalse(composition(activity).isLoadedBackground());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(512, composition(activity).getPublishBitmap().getWidth());
        // the photo and the crop are media entries, removed once read
        assertEquals(Arrays.asList(photo, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)),
                shadowOf(activity.getContentResolver()).getDeletedUris());
    }

    @Test
    public void cameraPermissionIsAskedWithCode3UntilRefusedForGood() {
        // Without a granted camera permission, each take-picture click asks for it under request
        // code 3, until a refusal comes with no rationale offered.
        CameraActivity activity = start("", STICKERS, 3);
        String[] camera = {Manifest.permission.CAMERA};
        String refused = activity.getString(R.string.camera_permission_dined);
        click(activity, R.id.btn_activity_camera_take_picture);
        ShadowActivity.PermissionsRequest dismissed = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, dismissed.requestCode);
        // Empty arrays mean the request was closed without an answer, so there is no toast and the
        // next click asks again.
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        assertNull(ShadowToast.getTextOfLatestToast());

        // dismissed is no refusal: asked again, then denied
        click(activity, R.id.btn_activity_camera_take_picture);
        ShadowActivity.PermissionsRequest denied = shadowOf(activity).getLastRequestedPermission();
        // A different request object shows the click made a fresh request instead of the old one
        // being read again.
        assertNotSame(dismissed, denied);
        activity.onRequestPermissionsResult(3, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows R.string.camera_permission_dined as a toast.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // refused, but the system offers a rationale: asked again, and granted
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(activity, R.id.btn_activity_camera_take_picture);
        ShadowActivity.PermissionsRequest granted = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(denied, granted);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(3, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the capture intent starts right away.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(activity).intent.getAction());

        // revoked in the settings, asked again and denied for good: only the toast from then on
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(activity, R.id.btn_activity_camera_take_picture);
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(granted, last);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Denied with no rationale, so from now on the screen stops asking.
        activity.onRequestPermissionsResult(3, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // Clears the denial's toast so the next assertion sees only the one raised by the click.
        ShadowToast.reset();
        click(activity, R.id.btn_activity_camera_take_picture);
        // It is the same request object as before, so the click made no new request.
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGalleryPickIsCroppedAndACropWithoutOutputShowsTheFailureInTheLanguage() {
        // Registers an activity for an image ACTION_PICK so that the pick resolves when the
        // chooser is built.
        Intent pick = new Intent(Intent.ACTION_PICK).setType(MediaStore.Images.Media.CONTENT_TYPE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        // a media store that cannot make the crop's output entry
        ShadowContentResolver.registerProviderInternal("media", new NoInsertProvider());
        // Language "3" gives the Thai failure text asserted below.
        CameraActivity activity = start("3", STICKERS, 3);

        click(activity, R.id.btn_activity_camera_gallery);
        ShadowActivity.IntentForResult chooser = next(activity);
        // The gallery opens through a chooser, and its result carries the picked item's URI as
        // data.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://gallery/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = next(activity);
        // The crop is fed the picked URI.
        assertEquals(picked, crop.intent.getData());

        // The media store made no output entry, so loading fails with the Thai message and the
        // background stays unloaded.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.camera_fail_load_photo_Thai), ShadowToast.getTextOfLatestToast());
        assertFalse(composition(activity).isLoadedBackground());

        // one that makes it: the crop, a media entry, is removed once read
        ShadowContentResolver.registerProviderInternal("media", new NoInsertProvider() {
            // Inserts now return the given URI with 8 appended as a path segment.
            @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "8"); }
        });
        click(activity, R.id.btn_activity_camera_gallery);
        shadowOf(activity).receiveResult(next(activity).intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = next(activity);
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Empty bytes are enough here, since only the cleanup is checked.
        shadowOf(activity.getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(new byte[0]));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Only the crop output is deleted; the picked gallery item is left alone, unlike the
        // camera photo in the first test.
        assertEquals(Arrays.asList(cropped), shadowOf(activity.getContentResolver()).getDeletedUris());
    }

    @Test
    public void categoriesGroupConsecutiveStickersAndUnlockWithAnyOfThem() {
        // category 1, then 2, then 1 again (a second entry); a sticker without "ci" falls in 0
        String json = "{\"wp\":\"sticker/\",\"l\":[{\"ci\":1,\"u\":false,\"ip\":\"cat.png\"},"
                + "{\"ci\":1,\"u\":true,\"ip\":\"star.png\"},{\"ci\":2,\"u\":false,\"ip\":\"love.png\"},"
                + "{\"ci\":1,\"u\":false,\"ip\":\"love.png\"},{\"u\":true,\"ip\":\"cat.png\"}]}";
        // Five entries with size 5, so all of them are read.
        CameraActivity activity = start("", json, 5);
        // A background must be loaded before add-sticker opens its dialog.
        composition(activity).setBackgroundBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        click(activity, R.id.btn_activity_camera_add_sticker);
        GridLayout categories = latestGrid();
        // Four cells, because grouping follows consecutive runs: 1, 2, 1, then 0 for the entry
        // without "ci".
        assertEquals(4, categories.getChildCount());
        // A cell takes clicks when any sticker in its run has "u" true: run one has star.png, runs
        // two and three have only "u" false, and run four has cat.png.
        boolean[] unlocked = {true, false, false, true};
        for (int i = 0; i < unlocked.length; i++) {
            assertEquals(unlocked[i], categories.getChildAt(i).hasOnClickListeners());
        }
        categories.getChildAt(0).performClick();
        GridLayout stickers = latestGrid();
        assertEquals(3, stickers.getChildCount());
        // Cell 0 of the opened grid is cat.png with "u" false, so it takes no clicks, while cell
        // 1, star.png, does.
        assertFalse(stickers.getChildAt(0).hasOnClickListeners());
        assertTrue(stickers.getChildAt(1).hasOnClickListeners());

        // without a size from the game nothing is read
        activity = start("", json, 0);
        composition(activity).setBackgroundBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        click(activity, R.id.btn_activity_camera_add_sticker);
        assertEquals(0, latestGrid().getChildCount());
    }

    @Test
    public void aStickerIsAddedOnlyOnAPhotoMovedFlippedAndCommittedByOk() {
        CameraActivity activity = start("", STICKERS, 3);
        CompositionView view = composition(activity);
        click(activity, R.id.btn_activity_camera_add_sticker);
        // Without a background, add-sticker only shows a toast and opens no dialog.
        assertEquals(activity.getString(R.string.camera_need_add_photo), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        view.setBackgroundBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        click(activity, R.id.btn_activity_camera_add_sticker);
        // Cell 1 is category 2, whose only sticker has "u" false, so the click is ignored and the
        // dialog stays open.
        latestGrid().getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pickFirstSticker(activity);
        // Picking closes the dialog and swaps the main menu for the add menu.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_camera_layout_add_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_activity_camera_layout_main_menu).getVisibility());
        ViewGroup layout = activity.findViewById(R.id.layout_activity_camera_layout_composition);
        // The flip button is placed in the composition layout while the sticker is being added.
        assertSame(layout, view.getForegroundFlipImageView().getParent());

        // getMatrixValue gives the nine matrix values, indexed by the Matrix constants.
        float[] before = view.getMatrixValue(view.getForegroundMatrix());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag from (100,100) to (130,90) moves the sticker by +30 in x and -10 in y, and the
        // flip button follows it by 30 in x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 90, 0));
        float[] moved = view.getMatrixValue(view.getForegroundMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] - 10, moved[Matrix.MTRANS_Y], 0.01);
        assertEquals(30, view.getForegroundFlipImageView().getTranslationX(), 0.01);
        view.getForegroundFlipImageView().performClick();
        // Flipping mirrors the sticker horizontally, so its x scale becomes -1.
        assertEquals(-1, view.getMatrixValue(view.getForegroundMatrix())[Matrix.MSCALE_X], 0.01);

        click(activity, R.id.btn_activity_camera_cancel_add);
        // Cancel removes the flip button, leaving the layout's single child, and adds no sticker.
        assertEquals(1, layout.getChildCount());
        assertEquals(0, view.getStickerComponentList().size());
        pickFirstSticker(activity);
        click(activity, R.id.btn_activity_camera_ok_add);
        // OK commits the sticker to the list and also removes the flip button.
        assertEquals(1, layout.getChildCount());
        assertEquals(1, view.getStickerComponentList().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_camera_layout_main_menu).getVisibility());
        // outside add mode a touch moves nothing
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
    }

    @Test
    public void deletedStickersStayGoneOnOkAndComeBackOnCancel() {
        CameraActivity activity = start("", STICKERS, 3);
        CompositionView view = composition(activity);
        view.setBackgroundBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        // Two stickers are committed through the full add flow.
        for (int i = 0; i < 2; i++) {
            pickFirstSticker(activity);
            click(activity, R.id.btn_activity_camera_ok_add);
        }
        ViewGroup layout = activity.findViewById(R.id.layout_activity_camera_layout_composition);

        click(activity, R.id.btn_activity_camera_delete_sticker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_camera_layout_delete_menu).getVisibility());
        // Delete mode adds one child per sticker: 1 + 2 = 3.
        assertEquals(3, layout.getChildCount());
        // Clicking a sticker's child removes it from the list at once.
        layout.getChildAt(1).performClick();
        assertEquals(1, view.getStickerComponentList().size());
        click(activity, R.id.btn_activity_camera_cancel_delete);
        // Cancel restores the removed sticker and takes the extra children away.
        assertEquals(2, view.getStickerComponentList().size());
        assertEquals(1, layout.getChildCount());

        click(activity, R.id.btn_activity_camera_delete_sticker);
        // Deleting the second sticker and confirming with OK keeps it removed.
        layout.getChildAt(2).performClick();
        click(activity, R.id.btn_activity_camera_ok_delete);
        assertEquals(1, view.getStickerComponentList().size());
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_camera_layout_main_menu).getVisibility());
    }

    @Test
    public void savingStoresTheCompositionInTheGalleryAndConfirmsInTheLanguage() {
        // Language "1" gives the Chinese confirmation asserted below.
        CameraActivity activity = start("1", STICKERS, 3);
        composition(activity).setBackgroundBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Bytes written to this media entry land in stored, so a non-empty stream shows the
        // composition was written out.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);
        click(activity, R.id.btn_activity_camera_save_to_gallery);
        assertNotEquals(0, stored.size());
        // Success is confirmed by an alert dialog rather than a toast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.camera_complete_save_to_gallery_Chinese),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tooltipShowsAndHidesTextsFollowTheLanguageAndBackOpensTheGame() {
        CameraActivity activity = start("2", STICKERS, 3);
        // Button texts follow the stored language from the start: "2" gives the Taiwan confirm
        // text.
        assertEquals(activity.getString(R.string.dialog_confirm_Taiwan),
                ((android.widget.Button) activity.findViewById(R.id.btn_activity_camera_ok_add)).getText().toString());
        click(activity, R.id.btn_activity_camera_tooltip_info);
        // The info and close buttons swap their visibility.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_activity_camera_tooltip_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_activity_camera_tooltip_info).getVisibility());
        click(activity, R.id.btn_activity_camera_tooltip_close);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_activity_camera_tooltip_info).getVisibility());

        click(activity, R.id.btn_activity_camera_back);
        assertTrue(activity.isFinishing());
        // Back finishes the screen and starts Tuna by explicit component.
        assertEquals(Tuna.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A media store whose insert gives no entry. */
    public static class NoInsertProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Queries, deletes and updates do nothing here; only insert shapes the tests.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning null is the case the gallery test relies on: the crop gets no output entry.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
