/*
 * Flip icon handler that hands direction code 2 to AbstractFlipEvent.
 */
package com.lanritec.huanfaxing.ui.widget.sticker;

/***
 *  上下 反转
 */
public class FlipVerticallyEvent extends AbstractFlipEvent {

    @Override
    protected int getFlipDirection() {
        return 2;
    }
}
