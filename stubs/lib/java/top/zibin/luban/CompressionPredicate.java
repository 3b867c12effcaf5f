// Stand-in for Luban (top.zibin.luban): implements only what the app calls.
package top.zibin.luban;

/** Returns false for a path that must be handed back uncompressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
