/*
 * Error callback that each contract's OnHandleListener extends, used for request failures and
 * parse errors.
 */
package com.lanritec.huanfaxing.ui.activity.base;

public interface IHandleListener {

    void onHandleError();

}
