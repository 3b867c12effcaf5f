/*
 * Zoom icon handler: it passes each move event to StickerView.zoomCurrentSticker, and on lift it
 * reports the current sticker to the listener's onStickerZoomFinished, skipped when no operation
 * listener is set.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

import android.view.MotionEvent;

/***
 *    缩放 事件
 */
public class ZoomIconEvent implements StickerIconEvent {

  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionMove(StickerView stickerView, MotionEvent event) {
    stickerView.zoomCurrentSticker(event);
  }

  @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
    if (stickerView.getOnStickerOperationListener() != null) {
      stickerView.getOnStickerOperationListener()
          .onStickerZoomFinished(stickerView.getCurrentSticker());
    }
  }
}
