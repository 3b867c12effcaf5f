/*
 * Shows Bitmap tiles as squares sized to a fraction of the screen width. Two nested helpers serve
 * the list: an ItemTouchHelper callback that allows dragging in four directions under a
 * GridLayoutManager, only horizontally otherwise, and never swiping; and a touch listener that
 * turns taps and long presses into abstract view-holder callbacks through a GestureDetector. The
 * tile size comes from mUnit and is applied on each bind.
 */
package com.lanritec.huanfaxing.ui.adapter

import android.graphics.Bitmap
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.utils.DisplayUtils

class PuzzleAdapter(data: MutableList<Bitmap>?) :
        BaseQuickAdapter<Bitmap, BaseViewHolder>(R.layout.item_puzzle, data) {


    /**
     * Number of tiles per screen width. For example, with a 1080px screen and the default 9, every
     * tile is 120 by 120 px.
     */
    var mUnit = 9

    override fun convert(helper: BaseViewHolder?, item: Bitmap?) {
        helper!!.setImageBitmap(R.id.iv_pic, item!!)
    }

    /**
     * Only assigns the value, so rows already bound keep their size until they are bound again. A
     * unit of 0 makes the float division infinite, and toInt then clamps it to Int.MAX_VALUE.
     */
    fun setUnit(unit: Int) {
        mUnit = unit

    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The base binding runs first, and then the shared layoutParams object of iv_pic is
        // changed in place to set the square size.
        super.onBindViewHolder(holder, position)

        val param = holder.getView<View>(R.id.iv_pic).layoutParams

        // 每格为屏幕宽度的 1/mUnit，正方形
        (DisplayUtils.getWidthPx().toFloat() / mUnit).toInt().let {
            param.height = it
            param.width = it
        }

    }


    open class PuzzleItemTouchHelper : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

            // The choice depends on the RecyclerView's layout manager at the time of the call, so
            // changing the manager changes the allowed drag directions.
            return if (recyclerView.layoutManager is GridLayoutManager) {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

            } else {
                makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            }

        }

        /**
         * Swipe flags are 0 in getMovementFlags, so ItemTouchHelper never reports a swipe here.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }


        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            //viewHolder.layoutPosition是拖动的item的下标
            //target.layoutPosition是目标的item的下标
            return true
        }


    }

    /**
     * Subclasses supply onItemClick and onItemLongClick. The RecyclerView given to the constructor
     * is also used to find which child lies under a touch.
     */
    abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {
        private val mGestureDetector: GestureDetectorCompat

        init {

            this.mGestureDetector = GestureDetectorCompat(recyclerView.context, ItemTouchHelperGestureListener())
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // Every event reaches the detector, but returning false leaves scrolling and child
            // touch handling to the RecyclerView.
            mGestureDetector.onTouchEvent(e)
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            mGestureDetector.onTouchEvent(e)
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        abstract fun onItemClick(vh: RecyclerView.ViewHolder)

        abstract fun onItemLongClick(vh: RecyclerView.ViewHolder)

        private inner class ItemTouchHelperGestureListener : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // A tap on empty space, where no child is found, triggers no callback but still
                // counts as handled by the detector.
                val child = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null) {
                    val vh = recyclerView.getChildViewHolder(child)
                    onItemClick(vh)
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                // A long press is looked up the same way; there is no callback when no child lies
                // under the touch point.
                val child = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null) {
                    val vh = recyclerView.getChildViewHolder(child)
                    onItemLongClick(vh)
                }
                return
            }
        }
    }


}
