/*
 * Walks a plain array with a cursor: next reads the slot at the cursor and then advances, while
 * previous steps back first and then reads. So a next followed by a previous returns the same
 * element twice.
 */
package app.collections

internal class PersistentListIterator<T>(
  private val buffer: Array<T>,
  index: Int,
  size: Int
) : PersistentListIteratorBase<T>(index, size) {
  override fun next(): T {
    if (!hasNext()) {
      throw NoSuchElementException()
    }
    val currentIndex = index
    index = currentIndex + 1
    return buffer[currentIndex]
  }

  override fun previous(): T {
    if (!hasPrevious()) {
      throw NoSuchElementException()
    }
    index--
    return buffer[index]
  }
}
