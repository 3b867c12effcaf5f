package com.lanritec.huanfaxing.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap of the given width (px) between neighbouring items of a linear list and paints it
 * in the given colour value (a colour int, not a resource id).
 */
class ItemDivider : RecyclerView.ItemDecoration() {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mDividerWidth = 0

    fun setDividerColor(color: Int): ItemDivider {
        mPaint.color = color
        return this
    }

    fun setDividerWith(width: Int): ItemDivider {
        mDividerWidth = width
        return this
    }

    private fun isHorizontal(parent: RecyclerView): Boolean {
        val manager = parent.layoutManager
        return manager is LinearLayoutManager && manager.orientation == RecyclerView.HORIZONTAL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The gap goes before every item but the first.
        if (parent.getChildAdapterPosition(view) <= 0) {
            outRect.set(0, 0, 0, 0)
        } else if (isHorizontal(parent)) {
            outRect.set(mDividerWidth, 0, 0, 0)
        } else {
            outRect.set(0, mDividerWidth, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mDividerWidth <= 0) return
        val horizontal = isHorizontal(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) <= 0) continue
            if (horizontal) {
                val right = child.left.toFloat()
                c.drawRect(right - mDividerWidth, child.top.toFloat(), right, child.bottom.toFloat(), mPaint)
            } else {
                val bottom = child.top.toFloat()
                c.drawRect(child.left.toFloat(), bottom - mDividerWidth, child.right.toFloat(), bottom, mPaint)
            }
        }
    }
}
