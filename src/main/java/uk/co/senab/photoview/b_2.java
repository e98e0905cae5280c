/*
 * Handles single and double taps for a zoomable image through the object in the attacher field.
 * The constructor sets attacher through a(), and a() can later replace it. While attacher is null,
 * every callback returns false. A single tap inside the display rectangle sends its relative
 * position to the photo-tap listener; any other tap sends view coordinates to the view-tap
 * listener. A double tap steps the scale from medium to maximum and then back to minimum.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class b_2 implements GestureDetector.OnDoubleTapListener {

    private d attacher;

    public b_2(d attacher) {
        this.a(attacher);
    }

    public void a(d attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null) return false;
        final ImageView imageView = attacher.c();

        if (null != attacher.getOnPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Converts the tap to a fraction of the displayed image. For example, left
                    // 100, width 400 and x 300 give (300-100)/400 = 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();

                    attacher.getOnPhotoTapListener().a(imageView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached when no photo-tap listener exists, the rectangle is null or the tap falls
        // outside it. The event is still reported as unconsumed even after notifying the view-tap
        // listener.
        if (attacher.getOnViewTapListener() != null) {
            attacher.getOnViewTapListener().a(imageView, e.getX(), e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null) return false;
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // For min 1, medium 1.75 and max 3: a scale of 1 goes to 1.75, 2 goes to 3, and 3 goes
            // back to 1. Each step zooms around the tap point.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }
        // Returns true even when the scale change was skipped by the exception, so the double tap
        // always counts as consumed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

}
