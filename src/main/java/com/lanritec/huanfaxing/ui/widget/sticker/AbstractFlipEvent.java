/*
 * Sticker icon handler that ignores press and drag and, when the finger lifts, flips the current
 * sticker in the direction a subclass supplies.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

import android.view.MotionEvent;

public abstract class AbstractFlipEvent implements StickerIconEvent {

  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionMove(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
    stickerView.flipCurrentSticker(getFlipDirection());
  }

  protected abstract int getFlipDirection();
}
