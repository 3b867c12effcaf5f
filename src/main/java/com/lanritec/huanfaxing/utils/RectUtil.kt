package com.lanritec.huanfaxing.utils

/**
 * Cells of a square of side `size` split into a grid: index is 1-based, row by row. Each result is
 * [[left, top], [right, bottom]].
 */
object RectUtil {
    fun getCoordinateByIndex9(size: Float, index: Int): Array<Array<Float>> = cell(size, index, 3)

    fun getCoordinateByIndex4(size: Float, index: Int): Array<Array<Float>> = cell(size, index, 2)

    private fun cell(size: Float, index: Int, unit: Int): Array<Array<Float>> {
        val side = size / unit
        val left = (index - 1) % unit * side
        val top = (index - 1) / unit * side
        return arrayOf(arrayOf(left, top), arrayOf(left + side, top + side))
    }
}
