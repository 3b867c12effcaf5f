/*
 * Icon handler that removes the current sticker from the StickerView when the finger lifts; press
 * and move events do nothing.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

import android.view.MotionEvent;

/***
 *   删除 事件
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {

        stickerView.removeCurrentSticker();
    }
}
