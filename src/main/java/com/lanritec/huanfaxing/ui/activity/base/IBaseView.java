/*
 * Generic view callbacks for showing progress with a message and for hiding it.
 */
package com.lanritec.huanfaxing.ui.activity.base;

public interface IBaseView {

    void showProgress(String message);

    void hideProgress();

}
