package com.lanritec.huanfaxing.bean

/**
 * A template tile. url is an R.mipmap id (Int) for the built-in tiles or a file path (String) for
 * recent projects.
 */
class TemplateBean(var isSelected: Boolean, val tag: String, val url: Any)
