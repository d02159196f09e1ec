/*
 * Removes an element by position from a kotlin.collections.ArrayDeque's circular backing array. It
 * treats the receiver as that deque and reads and writes its head, size and elementData directly.
 * Any position other than the two ends closes the gap by shifting whichever side, front or back,
 * holds fewer elements, with separate copy paths for when that side wraps past the array's end.
 */
package com.soldavo.android.util.collections

import java.util.AbstractList
import java.util.NoSuchElementException
import kotlin.collections.ArrayDeque

abstract class AbstractMutableList<E> : AbstractList<E>(), MutableList<E> {

    /**
     * Bounds are checked first, so an index outside 0 until size throws before any slot is
     * touched. With one element, index 0 equals lastIndex and takes the first branch, not
     * removeFirst.
     */
    final override fun removeAt(index: Int): E {
        val deque = this as ArrayDeque<E>

        kotlin.collections.AbstractList.checkElementIndex(index, deque.size)
        return when (index) {
            deque.lastIndex -> {
                if (deque.isEmpty()) throw NoSuchElementException("ArrayDeque is empty.")
                // The tail slot is head + lastIndex wrapped by positiveMod; e.g. capacity 8, head
                // 6, size 3 gives 6+2=8, which maps to slot 0. Clearing it drops the reference
                // before size shrinks.
                val removed = deque.elementData[deque.positiveMod(deque.head + deque.lastIndex)] as E
                deque.elementData[deque.positiveMod(deque.head + deque.lastIndex)] = null
                deque.size--
                removed
            }

            0 -> deque.removeFirst()

            else -> {
                val internalIndex = deque.positiveMod(deque.head + index)
                val elementToRemove = deque.elementData[internalIndex] as E

                // size shr 1 is half the size rounded down; with size 5, indices 0 and 1 shift the
                // front and 2 to 4 shift the back, so at most about half the elements move.
                if (index < (deque.size shr 1)) {
                    // closer to the first element -> shift preceding elements right
                    if (internalIndex >= deque.head) {
                        deque.elementData.copyInto(
                            destination = deque.elementData,
                            destinationOffset = deque.head + 1,
                            startIndex = deque.head,
                            endIndex = internalIndex
                        )
                    } else {
                        // The front part wraps: slots 0 until internalIndex move up one, the last
                        // array slot moves into slot 0, then head up to the last slot moves up
                        // one. E.g. capacity 8, head 6, six elements at slots 6,7,0,1,2,3,
                        // removing index 2 (slot 0): the first copy is empty, slot 7 goes to 0,
                        // slot 6 goes to 7.
                        deque.elementData.copyInto(
                            destination = deque.elementData,
                            destinationOffset = 1,
                            startIndex = 0,
                            endIndex = internalIndex
                        )
                        deque.elementData[0] = deque.elementData[deque.elementData.lastIndex]
                        deque.elementData.copyInto(
                            destination = deque.elementData,
                            destinationOffset = deque.head + 1,
                            startIndex = deque.head,
                            endIndex = deque.elementData.lastIndex
                        )
                    }
                    // The old head slot now holds a duplicate; clearing it and advancing head
                    // drops it from the deque.
                    deque.elementData[deque.head] = null
                    deque.head = deque.incremented(deque.head)
                } else {
                    val lastInternalIndex = deque.positiveMod(deque.head + deque.lastIndex)
                    // closer to the last element -> shift succeeding elements left
                    if (internalIndex <= lastInternalIndex) {
                        deque.elementData.copyInto(
                            destination = deque.elementData,
                            destinationOffset = internalIndex,
                            startIndex = internalIndex + 1,
                            endIndex = lastInternalIndex + 1
                        )
                    } else {
                        // Wrapped back part: slots after internalIndex up to the array end move
                        // down, slot 0 fills the last array slot, then slots 1 through
                        // lastInternalIndex move down one. E.g. capacity 8, head 4, size 6,
                        // removing index 3 (slot 7, last slot 1): slot 0 goes to 7, slot 1 goes to
                        // 0, then slot 1 is cleared.
                        deque.elementData.copyInto(
                            destination = deque.elementData,
                            destinationOffset = internalIndex,
                            startIndex = internalIndex + 1,
                            endIndex = deque.elementData.size
                        )
                        deque.elementData[deque.elementData.lastIndex] = deque.elementData[0]
                        deque.elementData.copyInto(
                            destination = deque.elementData,
                            destinationOffset = 0,
                            startIndex = 1,
                            endIndex = lastInternalIndex + 1
                        )
                    }
                    deque.elementData[lastInternalIndex] = null
                }
                deque.size--
                elementToRemove
            }
        }
    }

    /**
     * Reads the deque's own size so the AbstractList view and removeAt agree on the element count.
     */
    final override val size: Int
        get() = (this as ArrayDeque<E>).size
}
