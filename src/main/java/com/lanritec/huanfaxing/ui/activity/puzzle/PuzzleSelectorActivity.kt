/*
 * Lets the user pick photos from the album. The tag extra decides where the picks go. A grid
 * adapter shows every album photo, while mSelected holds the picks in the order they were tapped,
 * and each picked tile shows its position in that order. Setting.count caps the number of picks
 * and switches tapping to replace mode when it is 1. Done sends all picks to the puzzle screen for
 * the "puzzle" tag. Every other tag compresses only the first pick and hands it, by tag, to
 * CutActivity or MakeSureActivity, opening the next screen before posting a sticky event it will
 * read.
 */
package com.lanritec.huanfaxing.ui.activity.puzzle

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huantansheng.easyphotos.models.album.AlbumModel
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.setting.Setting
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.event.BitmapCutEvent
import com.lanritec.huanfaxing.bean.event.BitmapMakeSureEvent
import com.lanritec.huanfaxing.bean.event.PuzzleEvent
import com.lanritec.huanfaxing.ui.activity.cut.CutActivity
import com.lanritec.huanfaxing.ui.activity.make_sure.MakeSureActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * 相册选图：拼图多选，其余单选后按 tag 走与拍照相同的流程
 */
class PuzzleSelectorActivity : BaseActivity() {
    /**
     * Empty when the extra is missing. In that case done() still compresses the photo, but no
     * branch in the when matches, so nothing opens.
     */
    private var mTag = ""
    /**
     * List order is pick order. Lookups use indexOf and remove, which rely on Photo's equality.
     */
    private val mSelected = mutableListOf<Photo>()
    /**
     * Assigned in setData and used in setListener, so setData must run before setListener.
     */
    private lateinit var mAdapter: BaseQuickAdapter<Photo, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle_selector)
    }

    override fun setData() {
        mTag = intent.getStringExtra("tag") ?: ""
        // Starts with an empty list; the album photos are filled in later by the coroutine below.
        mAdapter = object : BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.item_puzzle_selector, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: Photo) {
                Setting.imageEngine.loadPhoto(
                    this@PuzzleSelectorActivity, item.uri, helper.getView(R.id.iv_item_puzzle_selector)
                )
                // Selected photos show their pick order.
                val index = mSelected.indexOf(item)
                // indexOf returns -1 for a photo that is not picked, giving the text "0", but then
                // the badge is hidden. The second pick shows "2".
                helper.setText(R.id.tv_item_puzzle_selector_index, (index + 1).toString())
                    .setVisible(R.id.tv_item_puzzle_selector_index, index >= 0)
            }
        }
        // A three-column grid.
        initGridRv(findViewById<RecyclerView>(R.id.rv_puzzle_selector), mAdapter, 3)
        // Shows the counter before any tap, for example 完成(0/9) when Setting.count is 9.
        refreshDone()
        // The album may still be loading, so it is read off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val photos = AlbumModel.getInstance().getPhotos(this@PuzzleSelectorActivity)
            withContext(Dispatchers.Main) {
                // The adapter gets its own copy of the album list, so changes to one list do not
                // touch the other.
                mAdapter.setNewData(ArrayList(photos))
            }
        }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_puzzle_selector_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_puzzle_selector_done).setOnClickListener(this)
        mAdapter.setOnItemClickListener { _, _, position ->
            val photo = mAdapter.data[position]
            // A tap on a picked photo unpicks it; with a single pick a new tap replaces the old one.
            if (!mSelected.remove(photo)) {
                // With a single allowed pick, the old pick is dropped first, so the size check
                // below always passes and the new photo replaces the old one.
                if (Setting.count == 1) mSelected.clear()
                // With a cap of 9, a tenth new photo is refused with a toast. If the cap is 0, no
                // photo can be added.
                if (mSelected.size < Setting.count) {
                    mSelected.add(photo)
                } else {
                    ToastUtils.showLong("最多选择${Setting.count}张")
                }
            }
            // The whole grid is redrawn because removing one pick shifts every later badge.
            // Removing pick 1 turns badges 2 and 3 into 1 and 2.
            mAdapter.notifyDataSetChanged()
            refreshDone()
        }
    }

    private fun refreshDone() {
        findViewById<TextView>(R.id.tv_puzzle_selector_done).text = "完成(${mSelected.size}/${Setting.count})"
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_puzzle_selector_back -> closeSelf()
            R.id.tv_puzzle_selector_done -> {
                // The done button does nothing but show a toast until at least one photo is
                // picked.
                if (mSelected.isEmpty()) {
                    ToastUtils.showLong("请选择图片")
                } else {
                    done()
                }
            }
        }
    }

    /** Same hand-over as CameraActivity after a capture, one branch per tag; a single pick is compressed first like a capture. */
    private fun done() {
        // Only the "puzzle" tag uses every pick. All other tags read only the first one.
        if (mTag == "puzzle") {
            openActivityAndCloseThis(PuzzleXActivity::class.java)
            // The picks are copied into the event, so later changes to mSelected cannot alter the
            // list the puzzle screen receives.
            EventBus.getDefault().postSticky(PuzzleEvent(ArrayList(mSelected)))
            return
        }
        // Only mSelected[0] is compressed and used; any extra picks are ignored on this path.
        compress("hair_camera_compress", File(mSelected[0].path)) { file ->
            when (mTag) {
                "hair" -> {
                    // This path closes the selector, and CutActivity gets the decoded bitmap. sex
                    // and hair may be null when the extras are missing, while img falls back to
                    // "".
                    openActivityAndCloseThis(CutActivity::class.java)
                    EventBus.getDefault().postSticky(
                        BitmapCutEvent(
                            BitmapFactory.decodeFile(file.absolutePath),
                            intent.getStringExtra("sex"),
                            intent.getStringExtra("hair"),
                            intent.getStringExtra("img") ?: ""
                        )
                    )
                }
                "anlyze" -> {
                    // Opened without closing the selector, so returning from MakeSureActivity
                    // lands back on this grid. The "anim" and "time" paths do the same.
                    openActivity(MakeSureActivity::class.java)
                    EventBus.getDefault().postSticky(BitmapMakeSureEvent(file, "anlyze", ""))
                }
                "anim" -> {
                    openActivity(MakeSureActivity::class.java)
                    val event = BitmapMakeSureEvent(file, "anim", "")
                    // The style type is carried in ex1 and is 0 when the launcher passed no type.
                    event.ex1 = intent.getIntExtra("type", 0)
                    EventBus.getDefault().postSticky(event)
                }
                "time" -> {
                    // young_or_old is passed as read, so it can be null when the extra is missing.
                    openActivity(MakeSureActivity::class.java)
                    EventBus.getDefault().postSticky(
                        BitmapMakeSureEvent(file, "time", intent.getStringExtra("young_or_old"))
                    )
                }
            }
        }
    }

    /** Receives "finish" (result screens' home button) like the camera screen does. */
    @Subscribe
    override fun eventBus(msg: String?) {
        // EventBus finds subscriber methods by their annotation on the registered class, so this
        // override carries @Subscribe while BaseActivity does the actual handling.
        super.eventBus(msg)
    }
}
