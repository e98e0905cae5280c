/*
 * Builds a title-less dialog whose GridLayout gets one 72dp ImageView per entry, each image
 * decoded from the assets on the calling thread. Entries that are unlocked and whose image decoded
 * become tappable; a tap dismisses the dialog and calls onSelect, which opens the category's
 * sticker dialog here and is overridden by StickerSelectDialog to place the sticker instead.
 */
package com.linecorp.LGCC.stickercamera.widget;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.linecorp.LGCC.R;
import com.linecorp.LGCC.stickercamera.CameraActivity;
import com.linecorp.LGCC.stickercamera.data.StickerListData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A grid of the sticker categories, each shown by its image from the assets. Locked ones are shown
 * faded and do nothing; a tap on an unlocked one closes the dialog and opens that category's
 * stickers.
 */
public class CatSelectDialog extends Dialog {
    /**
     * Protected so that subclasses can call back into the screen from onSelect.
     */
    protected final CameraActivity activity;
    private final GridLayout grid;

    public CatSelectDialog(CameraActivity activity, ArrayList<StickerListData> stickerArray) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sticker_select);
        grid = (GridLayout) findViewById(R.id.grid_dialog_sticker_select);
        setStickerArray(stickerArray);
    }

    public void setStickerArray(ArrayList<StickerListData> stickerArray) {
        // Clearing first lets a later call replace the grid instead of appending to it.
        grid.removeAllViews();
        // 72dp in pixels; e.g. density 3 gives 216 px, and the cast drops any fraction.
        int size = (int) (72 * getContext().getResources().getDisplayMetrics().density);
        for (final StickerListData data : stickerArray) {
            final Bitmap bitmap = loadBitmap(data.imagePath);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            // A missing or undecodable image leaves a null bitmap, so that entry is handled as
            // locked.
            if (data.unlock && bitmap != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before onSelect runs, so the next dialog opens
                        // after this one has closed.
                        dismiss();
                        onSelect(data, bitmap);
                    }
                });
            } else {
                imageView.setAlpha(0.3f);
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            grid.addView(imageView, params);
        }
    }

    protected void onSelect(StickerListData data, Bitmap bitmap) {
        activity.showStickerDialog(data.catIndex);
    }

    private Bitmap loadBitmap(String imagePath) {
        // try-with-resources closes the asset stream whether decoding succeeds or fails.
        try (InputStream in = getContext().getAssets().open(imagePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
