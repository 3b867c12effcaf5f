package com.lanritec.huanfaxing.bean

/**
 * One anime style tile: its title, its R.mipmap preview and the style type passed on to the camera.
 */
class AnimBean(val title: String, val resId: Int, val type: Int)
