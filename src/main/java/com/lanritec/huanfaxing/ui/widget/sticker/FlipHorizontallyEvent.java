/*
 * Flip icon handler that hands direction code 1 to AbstractFlipEvent.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

/***
 *  左右 反转
 */
public class FlipHorizontallyEvent extends AbstractFlipEvent {

    @Override
    protected int getFlipDirection() {
        return 1;
    }

}
