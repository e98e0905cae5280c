/*
 * A Glide image-view target that switches the view to a chosen scale type when loading fails;
 * create picks CENTER.
 */
package com.naver.glink.android.sdk.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class ScaleTypeFallbackTarget extends GlideDrawableImageViewTarget {
  ImageView.ScaleType failScaleType;
  public ScaleTypeFallbackTarget(ImageView view, ImageView.ScaleType scaleType) {
    super(view);
    failScaleType = scaleType;
  }

  public static ScaleTypeFallbackTarget create(ImageView view) {
    return new ScaleTypeFallbackTarget(view, ImageView.ScaleType.CENTER);
  }

  @Override
  public void onLoadFailed(Exception e, Drawable errorDrawable) {
    // Set before the superclass call, so the error drawable it shows is laid out with the fallback
    // scale type.
    getView().setScaleType(failScaleType);
    super.onLoadFailed(e, errorDrawable);
  }
}
