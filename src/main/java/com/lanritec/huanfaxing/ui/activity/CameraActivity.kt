/*
 * Camera screen that takes a photo, compresses it, and hands it to a follow-up screen through a
 * sticky EventBus event, with the "tag" extra choosing that route. onCreate sizes the preview
 * container and records the current screen brightness, then setData reads the intent extras, sets
 * which overlay shows, and, once storage and camera permission is granted, binds the camera and
 * its listener. A shot is written to a file, compressed with Luban, and on success either
 * MakeSureActivity or CutActivity is opened and given the result. setFlash is shared by camera
 * opening and the flash button: the back camera uses its hardware flash, while the front camera
 * raises screen brightness instead. The companion helpers put the extras that setData expects.
 */
package com.lanritec.huanfaxing.ui.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.bean.event.BitmapCutEvent
import com.lanritec.huanfaxing.bean.event.BitmapMakeSureEvent
import com.lanritec.huanfaxing.ui.activity.cut.CutActivity
import com.lanritec.huanfaxing.ui.activity.make_sure.MakeSureActivity
import com.lanritec.huanfaxing.ui.activity.puzzle.PuzzleSelectorActivity
import com.lanritec.huanfaxing.ui.widget.filter.BeautyFilter
import com.lanritec.huanfaxing.utils.ClickUtils
import com.lanritec.huanfaxing.utils.DisplayUtils
import com.lanritec.huanfaxing.utils.FileUtils
import com.lanritec.huanfaxing.utils.GlideEngine
import com.lanritec.huanfaxing.utils.LightUtils
import com.lanritec.huanfaxing.utils.PermissionUtils
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.filter.Filters
import kotlinx.android.synthetic.main.activity_camera.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Locale

class CameraActivity : BaseActivity() {
    /**
     * Brightness read in onCreate; setFlash restores it whenever the screen fill light is not
     * wanted.
     */
    private var mDefaultBrightness = 0
    /**
     * Route selector: "anlyze", "hair", "anim" and "time" are handled after compression; any other
     * value produces no follow-up screen.
     */
    var mTag = ""

    //宽高比
    private var mUpdateRatio = true
    /**
     * mSex, mHairType and mImg are only read from the intent for the "hair" tag and stay empty
     * otherwise, though they are still forwarded to the album picker.
     */
    var mSex = ""
    var mHairType = ""
    var mImg = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        //固定4:3的比例
        val layoutParams = cl_camera.layoutParams
        // Integer math with the multiply done first, so a width of 1080 gives 1440 and 1081 gives
        // 4324 / 3 = 1441 instead of losing precision before scaling.
        layoutParams.height = DisplayUtils.getWidthPx() * 4 / 3
        mDefaultBrightness = LightUtils.getScreenBrightness(this)
    }

    override fun setData() {
        // Throws if the launcher omitted "tag"; every companion start helper puts it.
        mTag = intent.getStringExtra("tag")!!
        if (mTag == "anlyze") {
            iv_camera_bg.visibility = View.VISIBLE
            iv_camera_ratio.visibility = View.INVISIBLE
        } else if (mTag == "hair") {
            iv_camera_bg.visibility = View.VISIBLE
            iv_camera_ratio.visibility = View.INVISIBLE
            // These three extras must be present for "hair", which the five-argument start helper
            // ensures.
            mSex = intent.getStringExtra("sex")!!
            mHairType = intent.getStringExtra("hair")!!
            mImg = intent.getStringExtra("img")!!
        } else {
            iv_camera_bg.visibility = View.INVISIBLE
            iv_camera_ratio.visibility = View.VISIBLE
        }

        // All camera setup runs inside the permission callback, so without the grant the camera is
        // never bound to the lifecycle and no listener exists.
        PermissionUtils.applicationPermissionsStorageAndCamera(this) {
            EasyPhotos.preLoad(this)
            //相簿设置
            EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                //单选
                .setCount(1)

            // Verbose logging from the camera library for every level.
            CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE)
            camera.setLifecycleOwner(this); //binds the camera to the activity's lifecycle so you don't need to manage open/close events anymore.
            camera.addCameraListener(object : CameraListener() {
                override fun onCameraOpened(options: CameraOptions) {
                    super.onCameraOpened(options)
                    // Reapplied on every open, including after a facing toggle or the close/open
                    // in the ratio switch, so the flash or brightness matches the flash button.
                    setFlash()
                }

                override fun onPictureTaken(result: PictureResult) {
                    super.onPictureTaken(result)
                    // The file name comes from getObjectKey(); the photo is first saved
                    // uncompressed under the "hair_camera" directory.
                    val file = File(FileUtils.getSaveDir(this@CameraActivity, "hair_camera") + File.separator + getObjectKey())
                    // The callback's file argument is ignored and the local file is compressed
                    // instead.
                    result.toFile(file) { _ ->
                        this@CameraActivity.let {
                            // Luban skips compressing inputs under 100 KB, writes into
                            // "hair_camera_compress", and the filter excludes empty paths and .gif
                            // files.
                            Luban.with(it)
                            .load(file)
                            .ignoreBy(100)
                            .setTargetDir(
                                FileUtils.getSaveDir(
                                    it,
                                    "hair_camera_compress"
                                )
                            )
                            .filter { path ->
                                !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault())
                                    .endsWith(".gif"))
                            }
                            .setCompressListener(object : OnCompressListener {
                                override fun onStart() {

                                }

                                override fun onSuccess(compressedFile: File) {
                                    // The next screen is opened before the event is posted;
                                    // because it is sticky, EventBus keeps it and delivers it
                                    // whether the subscriber registers before or after this post.
                                    when (mTag) {
                                        "anlyze" -> {
                                            openActivity(MakeSureActivity::class.java)
                                            EventBus.getDefault().postSticky(
                                                BitmapMakeSureEvent(
                                                    compressedFile,
                                                    "anlyze",
                                                    ""
                                                )
                                            )
                                        }
                                        "anim" -> {
                                            openActivity(MakeSureActivity::class.java)
                                            val event = BitmapMakeSureEvent(
                                                compressedFile,
                                                "anim",
                                                ""
                                            )
                                            // ex1 carries the "type" int extra, 0 when it is
                                            // missing.
                                            event.ex1 = intent.getIntExtra("type", 0)
                                            EventBus.getDefault().postSticky(event)
                                        }
                                        "hair" -> {
                                            // Only the "hair" route closes this screen, and it
                                            // posts the decoded Bitmap held in memory rather than
                                            // the file.
                                            openActivityAndCloseThis(CutActivity::class.java)
                                            EventBus.getDefault().postSticky(
                                                BitmapCutEvent(
                                                    BitmapFactory.decodeFile(
                                                        compressedFile.absolutePath
                                                    ), mSex, mHairType, mImg
                                                )
                                            )
                                        }
                                        "time" -> {
                                            // May be null when the launcher did not set
                                            // "young_or_old"; it is passed on unchanged.
                                            val youngorold = intent.getStringExtra("young_or_old")
                                            openActivity(MakeSureActivity::class.java)

                                            EventBus.getDefault().postSticky(
                                                BitmapMakeSureEvent(
                                                    compressedFile,
                                                    "time",
                                                    youngorold
                                                )
                                            )

                                        }
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    // Compression failure only shows a long toast; the user stays
                                    // on the camera and can shoot again.
                                    ToastUtils.showLong("压缩失败")
                                }
                            })
                            .launch()
                        }
                    }
                }
            })
        }

    }

    /**
     * Together with isBaseOnWidth returning false, this gives the base class a 760 design size
     * measured against screen height rather than width.
     */
    override fun getSizeInDp(): Float {
        return 760f
    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }

    /**
     * The annotation registers this String handler as an EventBus subscriber method; the body only
     * defers to the base implementation.
     */
    @Subscribe
    override fun eventBus(msg: String?) {
        super.eventBus(msg)
    }

    override fun setListener() {
        iv_camera_back.setOnClickListener(this)
        iv_camera_flash.setOnClickListener(this)
        iv_camera_toggle.setOnClickListener(this)
        iv_camera_pic.setOnClickListener(this)
        iv_camera_take.setOnClickListener(this)
        iv_camera_nice.setOnClickListener(this)
        iv_camera_ratio.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Throws on a null view; every registered view is one of the cases below.
        when (v!!.id) {
            R.id.iv_camera_back -> {
                closeSelf()
            }
            R.id.iv_camera_pic -> {
                // The same extras are forwarded so a picture chosen from the album can follow the
                // same route as a captured photo.
                val bundle = Bundle()
                bundle.putString("tag", mTag)
                bundle.putString("sex", mSex)
                bundle.putString("hair", mHairType)
                bundle.putString("img", mImg)
                if (mTag == "anim") {
                    bundle.putInt("type", intent.getIntExtra("type", 0))
                } else if (mTag == "time") {
                    bundle.putString("young_or_old", intent.getStringExtra("young_or_old"))
                }

                // Mirrors the capture path: only "hair" closes this screen.
                if (mTag == "hair") {
                    openActivityAndCloseThis(
                        PuzzleSelectorActivity::class.java,
                        bundle
                    )

                } else {
                    openActivity(
                        PuzzleSelectorActivity::class.java,
                        bundle
                    )
                }
            }
            R.id.iv_camera_flash -> {
                // The icon's selected state is the stored flash preference; setFlash reads it.
                iv_camera_flash.isSelected = !iv_camera_flash.isSelected
                iv_camera_flash.setImageResource(if (iv_camera_flash.isSelected) R.mipmap.ic_flash_on else R.mipmap.ic_camera_flash)
                setFlash()
            }
            R.id.iv_camera_nice -> {
                // The selected state switches between the custom beauty filter and no filter on
                // the live camera.
                iv_camera_nice.isSelected = !iv_camera_nice.isSelected
                iv_camera_nice.setImageResource(if (iv_camera_nice.isSelected) R.mipmap.ic_camera_nice else R.mipmap.ic_beauty_no)
                if (iv_camera_nice.isSelected)
                    camera.filter = BeautyFilter()
                else camera.filter = Filters.NONE.newInstance()
            }
            R.id.iv_camera_ratio -> {
                // The ratio only changes when ClickUtils.isClickAllowed() returns true; otherwise a
                // toast is shown.
                if (ClickUtils.isClickAllowed()) {
                    // The camera view's selected flag records the ratio: selected means 1:1 and
                    // unselected means 1:1.33; it starts unselected, matching the 4:3 height from
                    // onCreate, so the first tap goes to 1:1.
                    camera.isSelected = !camera.isSelected
                    if (camera.isSelected) {
                        // The camera is closed before the layout changes and reopened after, so
                        // the preview starts again at the new size.
                        camera.close()
                        setViewRatio(cl_camera, R.id.space1, "1:1")
                        camera.open()
                        iv_camera_ratio.setImageResource(R.mipmap.ic_ratio_11)
                    } else {
                        // 设置长宽比 倍率计算
                        camera.close()
                        setViewRatio(cl_camera, R.id.space1, "1:" + "1.33")
                        camera.open()
                        iv_camera_ratio.setImageResource(R.mipmap.ic_ratio)
                    }
                } else {
                    ToastUtils.showLong("点击太快了~")
                }
            }
            R.id.iv_camera_take -> {
                mUpdateRatio = false
                // The front camera always snapshots; a back-camera snapshot grabs a preview frame,
                // so the full takePicture is used only when the hardware flash must fire.
                if (camera.facing == Facing.FRONT)
                    camera.takePictureSnapshot()
                else if (camera.flash == Flash.ON)
                    camera.takePicture()
                else
                    camera.takePictureSnapshot()
            }

            R.id.iv_camera_toggle -> {
                // Toggling reopens the camera, and onCameraOpened then calls setFlash for the new
                // facing.
                camera.toggleFacing()
            }
        }
    }

    /**
     * With the back camera, brightness is reset and the hardware flash follows the button; with
     * the front camera, a selected button sets brightness to 255 as a fill light, otherwise the
     * saved level is restored.
     */
    fun setFlash() {
        if (camera.facing == Facing.BACK) {
            LightUtils.setBrightness(this, mDefaultBrightness)
            camera.flash =
                if (iv_camera_flash.isSelected) com.otaliastudios.cameraview.controls.Flash.ON else com.otaliastudios.cameraview.controls.Flash.OFF
        } else {
            if (iv_camera_flash.isSelected) {
                LightUtils.setBrightness(this, 255)
            } else {
                LightUtils.setBrightness(this, mDefaultBrightness)
            }
        }
    }

    companion object {
        /**
         * Used for the "hair" route, which needs sex, hair and img in addition to tag.
         */
        fun start(
            fromActivity: BaseActivity,
            tag: String,
            sex: String,
            hair: String,
            img: String
        ) {
            val bundle = Bundle()
            bundle.putString("tag", tag)
            bundle.putString("sex", sex)
            bundle.putString("hair", hair)
            bundle.putString("img", img)
            fromActivity.openActivity(
                CameraActivity::class.java,
                bundle
            )
        }

        /**
         * Puts only "tag", suitable for routes that do not read the other extras; "anim" and
         * "time" read "type" and "young_or_old", which this helper does not add.
         */
        fun start(
            fromActivity: BaseActivity,
            tag: String
        ) {
            val bundle = Bundle()
            bundle.putString("tag", tag)
            fromActivity.openActivity(
                CameraActivity::class.java,
                bundle
            )
        }

        /**
         * Same single-tag extras, but the calling screen is closed after this one opens.
         */
        fun startAndCloseFrom(
            fromActivity: BaseActivity,
            tag: String
        ) {
            val bundle = Bundle()
            bundle.putString("tag", tag)
            fromActivity.openActivityAndCloseThis(
                CameraActivity::class.java,
                bundle
            )
        }
    }
}
