/*
 * Renders the sticker composition and handles placing one sticker at a time. A sticker goes
 * through setForegroundBitmap and then setForegroundFlipImageView, which needs it, is moved and
 * scaled by touch in MODE_ADD, and addStickerComponentObject freezes a copy of its matrix into the
 * placed list. Both the screen and getPublishBitmap draw through drawComposition; the latter
 * scales the same view-space matrices up to the background's pixel size for saving to the gallery.
 */
package com.linecorp.LGCC.stickercamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.linecorp.LGCC.stickercamera.CameraActivity;
import com.linecorp.LGCC.stickercamera.data.Point;
import com.linecorp.LGCC.stickercamera.data.StickerComponentData;

import java.util.ArrayList;

/**
 * The square composition: the background photo drawn over the whole view, the placed stickers each
 * through its matrix, and on top the sticker being placed. In MODE_ADD that sticker moves under one
 * finger and scales under two; its flip button mirrors it and follows it.
 */
public class CompositionView extends View {
    private Bitmap mBackgroundBitmap;
    private Bitmap mForegroundBitmap;
    /**
     * Reused for every sticker placed; setForegroundBitmap resets it with setTranslate.
     */
    private final Matrix mForegroundMatrix = new Matrix();
    private ImageView mForegroundFlipImageView;
    /**
     * The flip point at the time the button was attached; the button's translation is measured
     * from here.
     */
    private PointF mFlipOrigin;
    private final ArrayList<StickerComponentData> mStickerComponentList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mTouchMode = CameraActivity.MODE_MAIN;
    /**
     * Centre and spread of the fingers at the previous event, the baseline for the next move.
     */
    private float mLastX, mLastY, mLastSpan;

    public CompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view on its smaller side; e.g. 1080x1600 measures as 1080x1080.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawComposition(canvas);
    }

    private void drawComposition(Canvas canvas) {
        if (mBackgroundBitmap != null) {
            // A null source rect stretches the whole photo over the view without keeping its
            // aspect ratio.
            canvas.drawBitmap(mBackgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
        }
        // Placed stickers are drawn in list order, so later ones cover earlier ones, and the
        // sticker being placed lands on top of all of them.
        for (StickerComponentData sticker : mStickerComponentList) {
            canvas.drawBitmap(sticker.getBitmap(), sticker.getMatrix(), mPaint);
        }
        if (mForegroundBitmap != null) {
            canvas.drawBitmap(mForegroundBitmap, mForegroundMatrix, mPaint);
        }
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        invalidate();
    }

    public boolean isLoadedBackground() {
        return mBackgroundBitmap != null;
    }

    /**
     * The sticker being placed starts at its own size in the middle of the composition.
     */
    public void setForegroundBitmap(Bitmap bitmap) {
        mForegroundBitmap = bitmap;
        // Needs the view laid out; e.g. a 600 px view and a 200 px bitmap give a translation of
        // 200, 200. The reset also drops any flip or scale left from the previous sticker.
        mForegroundMatrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        invalidate();
    }

    public Matrix getForegroundMatrix() {
        return mForegroundMatrix;
    }

    /**
     * The flip button the activity placed beside the sticker being placed: a tap mirrors the sticker
     * about its centre.
     */
    public void setForegroundFlipImageView(ImageView imageView) {
        mForegroundFlipImageView = imageView;
        // Needs setForegroundBitmap first, since flipPoint reads the foreground bitmap and matrix.
        mFlipOrigin = flipPoint();
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // preScale works in the bitmap's own coordinates, so the mirror axis stays on the
                // sticker's centre however it has been moved or scaled, and a second tap restores
                // it.
                mForegroundMatrix.preScale(-1, 1, mForegroundBitmap.getWidth() / 2f, mForegroundBitmap.getHeight() / 2f);
                invalidate();
            }
        });
    }

    public ImageView getForegroundFlipImageView() {
        return mForegroundFlipImageView;
    }

    /**
     * Where the activity places the flip button: a quarter of the sticker's scaled size right of and
     * above its centre.
     */
    private PointF flipPoint() {
        int width = mForegroundBitmap.getWidth();
        int height = mForegroundBitmap.getHeight();
        Point center = getCenterPoint(mForegroundMatrix, width, height);
        // E.g. a 200 px sticker centred at 300, 300 at scale 1 gives 350, 250.
        return new PointF((float) center.getX() + getScaledWidth(mForegroundMatrix, width) / 4,
                (float) center.getY() - getScaledHeight(mForegroundMatrix, height) / 4);
    }

    /**
     * Commits the sticker being placed, with a copy of its matrix, to the placed stickers.
     */
    public void addStickerComponentObject() {
        if (mForegroundBitmap != null) {
            // A copy, because the foreground matrix is reset and reused for the next sticker.
            mStickerComponentList.add(new StickerComponentData(mForegroundBitmap, new Matrix(mForegroundMatrix)));
        }
        clearForegroundBitmap();
    }

    public void clearForegroundBitmap() {
        // Also reached from addStickerComponentObject, so both committing and discarding end with
        // no sticker being placed, and touches are then ignored.
        mForegroundBitmap = null;
        mForegroundFlipImageView = null;
        invalidate();
    }

    public void removeStickerComponentObject(StickerComponentData stickerComponentData) {
        mStickerComponentList.remove(stickerComponentData);
        invalidate();
    }

    public ArrayList<StickerComponentData> getStickerComponentList() {
        return mStickerComponentList;
    }

    /**
     * Replaces the placed stickers with the given ones; the list itself is not kept, so the caller
     * may clear it afterwards.
     */
    public void setStickerComponentList(ArrayList<StickerComponentData> list) {
        mStickerComponentList.clear();
        mStickerComponentList.addAll(list);
        invalidate();
    }

    public float[] getMatrixValue(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public Point getCenterPoint(Matrix matrix, int width, int height) {
        float[] center = {width / 2f, height / 2f};
        matrix.mapPoints(center);
        return new Point(center[0], center[1]);
    }

    public float getScaledWidth(Matrix matrix, int width) {
        // mapRadius scales a length by the matrix's mean scale and ignores translation and
        // mirroring; e.g. 200 at scale 1.5 gives 300.
        return matrix.mapRadius(width);
    }

    public float getScaledHeight(Matrix matrix, int height) {
        return matrix.mapRadius(height);
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    /**
     * The composition as one bitmap at the background's size, or null without a background.
     */
    public Bitmap getPublishBitmap() {
        if (mBackgroundBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Maps view coordinates onto the background's pixels; e.g. a 1080 px photo shown in a 540
        // px view gives scale 2, so every sticker matrix is drawn twice as large.
        canvas.scale((float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight());
        drawComposition(canvas);
        return bitmap;
    }

    /**
     * Saves the composition to the gallery; true when it was stored.
     */
    public boolean write() {
        Bitmap bitmap = getPublishBitmap();
        // insertImage returns null when the image is not stored, which becomes false; the title
        // carries the current time in milliseconds.
        return bitmap != null && MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap,
                "sticker_" + System.currentTimeMillis(), null) != null;
    }

    /**
     * In MODE_ADD the sticker being placed follows the centre of the fingers on the view and scales
     * with their spread; a finger going down or up starts the gesture anew from where the others are.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchMode != CameraActivity.MODE_ADD || mForegroundBitmap == null) {
            // Returning false outside MODE_ADD or with no sticker being placed lets the touch go
            // to other views.
            return false;
        }
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is left out, so the baseline saved below is
        // already the remaining fingers' centre and spread and the sticker does not jump.
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0, span = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // count is at least 1: only ACTION_POINTER_UP skips a pointer, and then at least two are
        // down.
        x /= count;
        y /= count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                // span is the mean distance from the centre; e.g. fingers at 100,100 and 300,100
                // give centre 200,100 and span 100.
                span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            mForegroundMatrix.postTranslate(x - mLastX, y - mLastY);
            // One finger only drags; with two, moving them from span 100 to 150 scales by 1.5
            // about their centre after the drag, and a previous span of 0 skips scaling rather
            // than divide by it.
            if (count > 1 && mLastSpan > 0) {
                mForegroundMatrix.postScale(span / mLastSpan, span / mLastSpan, x, y);
            }
            if (mForegroundFlipImageView != null) {
                PointF point = flipPoint();
                mForegroundFlipImageView.setTranslationX(point.x - mFlipOrigin.x);
                mForegroundFlipImageView.setTranslationY(point.y - mFlipOrigin.y);
            }
            invalidate();
        }
        // Saved on every event, DOWN and POINTER_DOWN included, so a new finger only resets the
        // baseline and does not move the sticker.
        mLastX = x;
        mLastY = y;
        mLastSpan = span;
        return true;
    }
}
