package kotlin.collections

/**
 * Provides a skeletal implementation of the [MutableSet] interface.
 *
 * The implementation of [MutableSet] functions inherited from [AbstractSet] is left unchanged.
 *
 * @param E the type of elements contained in the set. The set is invariant on its element type.
 */
actual abstract class AbstractMutableSet<E> protected actual constructor() : java.util.AbstractSet<E>(), MutableSet<E> {
    /**
     * Subclasses must supply add, size and iterator; add returns false when the element is already
     * present.
     */
    actual abstract override fun add(element: E): Boolean

    actual abstract override val size: Int

}
