package com.lanritec.huanfaxing.constant;

import java.io.File;

/**
 * Receives the compressed file, or the original file when compression failed.
 */
public interface ICompressListener {
    void compressListener(File file);
}
