/*
 * Reuses CatSelectDialog's grid, locking and dismissal, and changes only what a tap does.
 */
package com.linecorp.LGCC.stickercamera.widget;

import android.graphics.Bitmap;

import com.linecorp.LGCC.stickercamera.CameraActivity;
import com.linecorp.LGCC.stickercamera.data.StickerListData;

import java.util.ArrayList;

/**
 * The grid of one category's stickers; a tap on an unlocked one closes the dialog and hands its
 * bitmap to the composition as the sticker being placed.
 */
public class StickerSelectDialog extends CatSelectDialog {
    public StickerSelectDialog(CameraActivity activity, ArrayList<StickerListData> stickerArray) {
        super(activity, stickerArray);
    }

    @Override
    protected void onSelect(StickerListData data, Bitmap bitmap) {
        // The same Bitmap object decoded for the tile is passed on, so the asset is not decoded a
        // second time.
        activity.setCompositionViewStickerBitmap(bitmap);
    }
}
