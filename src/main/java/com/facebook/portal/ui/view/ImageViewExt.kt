/*
 * Sets an IconCompat on a possibly null ImageView: API 23 and later convert it to a platform Icon,
 * older versions load it as a drawable; a null view is ignored.
 */
package com.facebook.portal.ui.view

import android.annotation.TargetApi
import android.os.Build
import android.widget.ImageView

import androidx.core.graphics.drawable.IconCompat

object ImageViewExt {
  fun ImageView?.setIconCompat(icon: IconCompat?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      this.setIconApi23(icon)
    } else if (this != null) {
      setImageDrawable(icon?.loadDrawable(context))
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private fun ImageView?.setIconApi23(icon: IconCompat?) {
    if (this != null) {
      setImageIcon(icon?.toIcon(context))
    }
  }
}
