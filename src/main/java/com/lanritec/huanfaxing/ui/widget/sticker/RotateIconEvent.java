/*
 * Rotation icon handler: it passes each move event to StickerView.rotateCurrentSticker, and on
 * lift it reports the current sticker through the same onStickerZoomFinished callback that
 * ZoomIconEvent uses, skipped when no listener is set.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

import android.view.MotionEvent;

/***
 *   旋转 事件
 */
public class RotateIconEvent implements StickerIconEvent {

  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionMove(StickerView stickerView, MotionEvent event) {
    stickerView.rotateCurrentSticker(event);
  }

  @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
    if (stickerView.getOnStickerOperationListener() != null) {
      stickerView.getOnStickerOperationListener()
          .onStickerZoomFinished(stickerView.getCurrentSticker());
    }
  }
}
