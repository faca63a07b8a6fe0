/*
 * Supplies the PersistentList operations that follow from indexed access and lookup. Membership
 * checks scan with indexOf, and single removal finds the first match and passes its index to
 * removeAt. Bulk addition fills a builder and then builds the result.
 */
package app.collections

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList

@Suppress("UNCHECKED_CAST")
internal abstract class AbstractPersistentList<E> : AbstractList<E>(), PersistentList<E> {
  override fun contains(element: E) = indexOf(element) != -1

  override fun containsAll(elements: Collection<E>): Boolean =
    elements.all { contains(it) }

  override fun addAll(elements: Collection<E>): PersistentList<E> {
    val persistentVector = builder()
    persistentVector.addAll(elements)
    return persistentVector.build()
  }

  /**
   * An element that is not present gives back this same instance instead of a new list.
   */
  override fun remove(element: E): PersistentList<E> {
    val collectionIndex = indexOf(element)

    return if (collectionIndex != -1) {
      removeAt(collectionIndex)
    } else {
      this
    }
  }

  override fun removeAll(elements: Collection<E>): PersistentList<E> = removeAll { it in elements }
  override fun iterator(): Iterator<E> = listIterator()
  override fun listIterator(): ListIterator<E> = listIterator(0)
  override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> =
    super<PersistentList>.subList(fromIndex, toIndex)
}
