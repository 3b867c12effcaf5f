/*
 * Walks the user through four full-screen guide images with one button whose width grows by a
 * quarter of the usable width on each page. mCurrentPage indexes both mPageResId and the width and
 * background chosen in setBtnWidth. Clicks move it forward and back presses move it back. A click
 * on the last page calls ArithUtil.setFirstLoad(false), and MainActivity replaces this screen. The
 * CustomAdapt overrides make AndroidAutoSize scale this layout by screen height.
 */
package com.lanritec.huanfaxing.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.activity.main.MainActivity
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.utils.DisplayUtils

import me.jessyan.autosize.internal.CustomAdapt

class PageActivity : BaseActivity(), View.OnClickListener, CustomAdapt {


    /**
     * The position in this array matches mCurrentPage, which stays within 0..3.
     */
    private var mPageResId =
        arrayOf(
            R.mipmap.ic_page_1, R.mipmap.ic_page_2,
            R.mipmap.ic_page_3, R.mipmap.ic_page_4
        )
    private var mCurrentPage: Int = 0

    override fun setData() {
        setBtnWidth()
    }

    override fun setListener() {
        findViewById<FrameLayout>(R.id.fl_go).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page)
    }

    private fun setBtnWidth() {
        val params = findViewById<FrameLayout>(R.id.fl_go).layoutParams
        // The usable width is the screen width minus 44dp. With 1080px and dip2px(44f) returning
        // 132, the width is 948, so the button is 237, 474, 711 and 948 pixels wide on pages 0 to
        // 3. On page 2 the code divides before it multiplies, so the remainder of width / 4 is
        // lost three times.
        val width = DisplayUtils.getWidthPx() - DisplayUtils.dip2px(44f)
        if (mCurrentPage == 0) {
            params.width = width / 4
            findViewById<FrameLayout>(R.id.fl_go).background =
                ContextCompat.getDrawable(this, R.mipmap.bg_btn_page_1)
        } else if (mCurrentPage == 1) {
            params.width = width / 2
            findViewById<FrameLayout>(R.id.fl_go).background =
                ContextCompat.getDrawable(this, R.mipmap.bg_btn_page_2)
        } else if (mCurrentPage == 2) {
            params.width = width / 4 * 3
            findViewById<FrameLayout>(R.id.fl_go).background =
                ContextCompat.getDrawable(this, R.mipmap.bg_btn_page_3)
        } else if (mCurrentPage == 3) {
            params.width = width
            findViewById<FrameLayout>(R.id.fl_go).background =
                ContextCompat.getDrawable(this, R.mipmap.bg_btn_page_4)
        }
    }

    override fun onClick(v: View?) {
        // Moving forward only from pages 0 to 2 keeps the index at most 3. A click on page 3 ends
        // the guide instead.
        if (mCurrentPage <= 2) {
            mCurrentPage++
            setBtnWidth()
            findViewById<ImageView>(R.id.iv_page).setImageResource(
                mPageResId[mCurrentPage]
            )
        } else {
            ArithUtil.setFirstLoad(false)
            openActivityAndCloseThis(MainActivity::class.java)
        }
    }

    override fun onBackPressed() {
        // On the first page, back closes the screen. On later pages it steps back one page and
        // never calls super.onBackPressed.
        if (mCurrentPage == 0) {
            closeSelf()
        } else if (mCurrentPage > 0) {
            mCurrentPage--
            setBtnWidth()
            findViewById<ImageView>(R.id.iv_page).setImageResource(
                mPageResId[mCurrentPage]
            )
        } else {
            closeSelf()
        }
    }

    /**
     * Returning false makes AndroidAutoSize adapt to screen height, and getSizeInDp sets the
     * design height to 760dp.
     */
    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun getSizeInDp(): Float {
        return 760f;
    }
}
