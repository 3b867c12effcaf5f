// Stand-in for AndroidAutoSize (me.jessyan.autosize): implements only what the app calls.
package me.jessyan.autosize.internal;

/** Marker: an Activity implementing this keeps the system density (wins over CustomAdapt). */
public interface CancelAdapt {
}
