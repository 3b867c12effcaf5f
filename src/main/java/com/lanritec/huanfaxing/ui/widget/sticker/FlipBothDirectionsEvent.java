/*
 * Flip icon handler that hands direction code 3 to AbstractFlipEvent.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

/***
 *   上下左右 反转
 */
public class FlipBothDirectionsEvent extends AbstractFlipEvent {

    @Override protected int getFlipDirection() {
        return 3;
    }

}
