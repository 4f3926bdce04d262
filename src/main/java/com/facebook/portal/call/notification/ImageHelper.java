package com.facebook.portal.call.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;

/**
 * Helper class for manipulating {@link Icon}
 */
final class ImageHelper {
  /**
   * Convert a {@link Bitmap} to an {@link Icon} without reducing its size
   * @param bitmap
   * @return An Icon with same dimension as the input bitmap
   */
  @NonNull
  static Icon convertBitmapToIconWithoutSizeReduction(@NonNull Bitmap bitmap) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument of 100 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    byte[] bitmapData = outputStream.toByteArray();

    // The icon holds the encoded bytes, which are decoded when it is loaded.
    return Icon.createWithData(bitmapData, 0, bitmapData.length);
  }

  /**
   * On API 28 and above, icons of type {@link Icon#TYPE_BITMAP} or {@link Icon#TYPE_ADAPTIVE_BITMAP}
   * are re-encoded as PNG data icons; any other icon is returned unchanged.
   * @param context
   * @param iconForValidation
   * @return The re-encoded icon or the input icon
   */
  @NonNull
  static Icon validatedIconForNonBitmapType(@NonNull Context context, @NonNull Icon iconForValidation) {
    // Icon.getType() exists only from API 28, so older versions return the icon unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      int iconType = iconForValidation.getType();
      if (iconType == Icon.TYPE_BITMAP || iconType == Icon.TYPE_ADAPTIVE_BITMAP) {

        Drawable drawable = iconForValidation.loadDrawable(context);
        if (drawable instanceof BitmapDrawable) {
          return convertBitmapToIconWithoutSizeReduction(((BitmapDrawable) drawable).getBitmap());
        }

        // An adaptive bitmap icon loads as an adaptive icon drawable, which is drawn at its own size.
        Bitmap bitmap = Bitmap.createBitmap(
            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));

        return convertBitmapToIconWithoutSizeReduction(bitmap);
      }
    }

    return iconForValidation;
  }
}
