package com.lanritec.huanfaxing.bean.event

import com.huantansheng.easyphotos.models.album.entity.Photo

/** Carries the photos picked for a puzzle. */
class PuzzleEvent(val photos: List<Photo>)
