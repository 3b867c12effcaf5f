/*
 * Shows the photos from a sticky PuzzleEvent as a square grid puzzle that the user can reorder by
 * long-press dragging, then share or save. The event handler picks the grid size, builds the
 * RecyclerView, adapter and drag helper, and compresses and decodes each photo off the main thread
 * before handing the bitmaps to the adapter on the UI thread. The drag callback and the drawing
 * helpers both read the adapter's list, so initData must create the adapter before any drag or
 * drawing happens. Share and save capture the RecyclerView exactly as it is laid out on screen.
 */
package com.lanritec.huanfaxing.ui.activity.puzzle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.huantansheng.easyphotos.utils.bitmap.BitmapUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.event.PuzzleEvent
import com.lanritec.huanfaxing.ui.activity.main.MainActivity
import com.lanritec.huanfaxing.ui.adapter.PuzzleAdapter
import com.lanritec.huanfaxing.utils.AppManager
import com.lanritec.huanfaxing.utils.DisplayUtils
import com.lanritec.huanfaxing.utils.FileUtils
import com.lanritec.huanfaxing.utils.RectUtil

import java.io.File
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 拼图页面
 */
class PuzzleXActivity: BaseActivity(), View.OnClickListener,
    View.OnKeyListener {
    /**
     * 总长度
     */
    private var mTotalSize: Int = 0

    /**
     * 每行格子数
     */
    private var mUnit = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the layout is set here; the grid itself is built later, when the PuzzleEvent
        // arrives and the column count is known.
        setContentView(R.layout.activity_puzzle)
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_puzzle_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_puzzle_home).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hair_pic_pre_view_share).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hair_pic_pre_view_save).setOnClickListener(this)
    }

    override fun setData() {

    }

    private lateinit var mPuzzleAdapter: PuzzleAdapter
    /**
     * Reorders the adapter list in place while an item is dragged over others; it reads
     * mPuzzleAdapter, which only exists after initData has run.
     */
    private val mTouchHelper = ItemTouchHelper(object :
        PuzzleAdapter.PuzzleItemTouchHelper() {

        override fun onMove(recyclerView: RecyclerView,
                            src: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder): Boolean {

            val fromPosition = src.adapterPosition//得到拖动ViewHolder的position
            val toPosition = target.adapterPosition//得到目标ViewHolder的position

            // Adjacent swaps shift every item in between by one place. For example, dragging from
            // 0 to 2 on [A,B,C] swaps (0,1) and then (1,2), giving [B,C,A].
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换(一个个换,不能同时换)
                for (i in fromPosition until toPosition) {
                    Collections.swap(mPuzzleAdapter.data, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(mPuzzleAdapter.data, i, i - 1)
                }
            }

            // A single move notification matches the net effect of the swap chain, so RecyclerView
            // animates one item moving.
            mPuzzleAdapter.notifyItemMoved(fromPosition, toPosition)
            return super.onMove(recyclerView, src, target)
        }
    })

    private fun initData() {
        // The grid side equals the screen width in pixels, and the RecyclerView height is set to
        // the same value so the puzzle is square.
        mTotalSize = DisplayUtils.getWidthPx()
        findViewById<RecyclerView>(R.id.rv_puzzle).layoutParams.height = mTotalSize

        //初始化data
        mPuzzleAdapter = PuzzleAdapter(mutableListOf())
        // The adapter gets the column count that is also given to GridLayoutManager below, so both
        // use the same grid size.
        mPuzzleAdapter.setUnit(mUnit)
        findViewById<RecyclerView>(R.id.rv_puzzle).apply {
            adapter = mPuzzleAdapter
            //初始化布局管理器
            layoutManager = GridLayoutManager(this@PuzzleXActivity, mUnit)
        }

        mTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_puzzle))

    }

    private fun initListener() {
        findViewById<RecyclerView>(R.id.rv_puzzle).addOnItemTouchListener(object :
            PuzzleAdapter.OnRecyclerItemClickListener(findViewById<RecyclerView>(R.id.rv_puzzle)) {

            // Dragging starts only on a long press, so plain touches and scrolling do not reorder
            // cells.
            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                //传入viewHolder
                mTouchHelper.startDrag(vh)
            }

            override fun onItemClick(vh: RecyclerView.ViewHolder) {
            }
        })
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventBus(puzzleEvent: PuzzleEvent) {
        val size = puzzleEvent.photos.size
        // Nine photos give a 3x3 grid; any other count gives two columns.
        mUnit = if (size == 9) {
            3
        } else {
            2
        }

        // The grid and listeners are created here rather than in onCreate, because the column
        // count depends on the photo count carried by the event.
        initData()
        initListener()

        showLoading()
        val bitmapList = mutableListOf<Bitmap>()
        // Compression and decoding run on the IO dispatcher to keep large files off the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {

            for (i in 0 until size) {
                compress(
                    "puzzle_compress",
                    File(puzzleEvent.photos[i].path)
                ) {
                    val bitmap =
                        BitmapFactory.decodeFile(it.absolutePath)

                    bitmapList.add(bitmap)
                    // The adapter is filled when the callback for the last index runs;
                    // runOnUiThread is needed because adapter changes must happen on the main
                    // thread.
                    if (i == size - 1) {
                        runOnUiThread {
                            mPuzzleAdapter.setNewData(bitmapList)
                            hideLoading()
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders every adapter bitmap onto a white mTotalSize square, placing each one in its grid
     * cell as computed by RectUtil.
     */
    private fun draw() {
        //创建一个画布
        val bitmap = Bitmap.createBitmap(mTotalSize, mTotalSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        //填充为白色背景
        val rectBg = Rect(0, 0, mTotalSize, mTotalSize)
        val paintBg = Paint()
        paintBg.color = android.graphics.Color.WHITE
        canvas.drawRect(rectBg, paintBg)

        for (i in mPuzzleAdapter.data.indices) {
            // RectUtil cell indices start at 1, so list position 0 maps to cell 1.
            val index = i + 1

            val bitmapItem = mPuzzleAdapter.data[i]

            //计算第 index 个格子的坐标
            var result: Array<Array<Float>>
            if (mUnit == 3) {
                result = RectUtil.getCoordinateByIndex9(mTotalSize.toFloat(), index)
            } else {
                result = RectUtil.getCoordinateByIndex4(mTotalSize.toFloat(), index)
            }

            //左上角x
            var left = result[0][0].toInt()
            //左上角y
            var top = result[0][1].toInt()

            //右下角x
            var right = result[1][0].toInt()
            //右下角y
            var bottom = result[1][1].toInt()


            val offset = getOffset(bitmapItem)

            // The offset shifts the destination along the image's shorter side: vertically for
            // landscape images, horizontally for portrait or square ones.
            if (bitmapItem.width > bitmapItem.height) {
                //目的矩形
                top += offset.toInt()
                bottom += offset.toInt()
            } else {
                //目的矩形
                left += offset.toInt()
                right += offset.toInt()
            }

            val rectDst = Rect(left, top, right, bottom)

            val resizeBitmap = Bitmap.createBitmap(bitmapItem, 0, 0, bitmapItem.width, bitmapItem.height, getXMatrix(bitmapItem), true);
            //创建图片
            canvas.drawBitmap(resizeBitmap, rectBg, rectDst, null)
        }

    }

    /**
     * Fits the longer side to one cell and returns half the leftover space on the shorter side.
     * For example, total 1080 and unit 3 give a cell of 360; a 400x200 image has scale 0.9, a
     * short side of 180 and an offset of 90.
     */
    private fun getOffset(item: Bitmap): Float {
        val cellSize = (mTotalSize.toFloat() / mUnit)
        val scale = cellSize / maxOf(item.width, item.height)

        val curLen = if (item.width > item.height) {
            item.height * scale
        } else {
            item.width * scale
        }

        return (cellSize - curLen) / 2

    }

    private fun getXMatrix(bitmap: Bitmap): Matrix {
        val matrix = Matrix()

        // The longer side is scaled to the full grid size. For example, 1080 / 400 gives a scale
        // of 2.7 for a 400x200 bitmap.
        val scale = mTotalSize.toFloat() / maxOf(bitmap.width, bitmap.height)

        matrix.postScale(scale, scale)
        return matrix
    }

    override fun onClick(v: View?) {
        // A null view throws here.
        when (v!!.id) {
            //返回
            R.id.iv_puzzle_back -> {
                closeSelf()
            }
            //首页
            R.id.iv_puzzle_home -> {
                // All open activities are closed before MainActivity starts, so home leaves a
                // fresh stack.
                AppManager.getAppManager().finishAllActivity()
                openActivity(MainActivity::class.java)
            }
            //分享
            R.id.btn_hair_pic_pre_view_share -> {
                // The shared image is a snapshot of the RecyclerView's current on-screen order, so
                // any drag reordering is included.
                val bitmap =
                    BitmapUtils.createBitmapFromView(findViewById<RecyclerView>(R.id.rv_puzzle))
                shareImage(bitmap)
            }
            //保存
            R.id.btn_hair_pic_pre_view_save -> {
                val bitmap =
                    BitmapUtils.createBitmapFromView(findViewById<RecyclerView>(R.id.rv_puzzle))
                FileUtils.saveBitmap(this@PuzzleXActivity, bitmap)

            }
        }
    }


    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed and closes the page; every other key returns false and passes
        // on.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            closeSelf()
            return true
        }
        return false
    }
}
