// Stand-in for AndroidAutoSize (me.jessyan.autosize): implements only what the app calls.
package me.jessyan.autosize.internal;

/** An Activity implementing this is laid out so that its width (or height) measures getSizeInDp() dp. */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
