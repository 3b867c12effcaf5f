package com.lanritec.huanfaxing.ui.widget.sticker;

import android.view.MotionEvent;

/**
 * StickerIcon 的触摸事件监听器
 */

public interface StickerIconEvent {
    /**
     * 按下StickerIcon
     */
    void onActionDown(StickerView stickerView, MotionEvent event);

    /**
     * 移动StickerIcon
     */
    void onActionMove(StickerView stickerView, MotionEvent event);

    /**
     * 抬起StickerIcon
     */
    void onActionUp(StickerView stickerView, MotionEvent event);
}
