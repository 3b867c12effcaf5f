package com.lanritec.huanfaxing.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** Parses str with the pattern; null when str is null or does not match. */
    fun strToDate(str: String?, pattern: String): Date? {
        if (str == null) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(str)
        } catch (e: ParseException) {
            null
        }
    }

    /** Formats date with the pattern; "" for a null date. */
    fun dateTostr(date: Date?, pattern: String): String {
        if (date == null) return ""
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }
}
