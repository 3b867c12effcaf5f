/*
 * Hosts a CameraView with verbose camera logging. A picture listener that only calls its super
 * method is attached, and the button changes the camera's zoom.
 */
package com.lanritec.huanfaxing.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.PictureResult
import kotlinx.android.synthetic.main.activity_test.*

class TestActivity : BaseActivity() {

    private var mBitmap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
    }

    override fun setData() {

        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE)
        // Binding the view to this activity's lifecycle lets CameraView open and close the camera
        // as the activity resumes and pauses, with no manual start or stop calls.
        camera.setLifecycleOwner(this)

        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
            }
        })

    }

    override fun setListener() {
        btn.setOnClickListener {
            camera.zoom = -0.2F
        }
    }

}
