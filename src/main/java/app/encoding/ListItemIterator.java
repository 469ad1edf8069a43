/*
 * Walks an S4 forward and backward by index, reading items through its get, while add and set
 * throw UnsupportedOperationException.
 */
package app.encoding;

import com.google.common.collect.UnmodifiableIterator;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ListItemIterator extends UnmodifiableIterator implements ListIterator {

  public int cursor;
  /**
   * A snapshot of list.size() taken at construction. hasNext compares against it, so a later
   * change in size is not seen.
   */
  public final int size;
  public final S4 list;

  /**
   * Index must lie in 0..size inclusive. For size 3, index 3 starts past the end, so hasNext is
   * false and previous returns item 2.
   */
  public ListItemIterator(S4 list, int index) {
    int size = list.size();
    if (index >= 0 && index <= size) {
      this.size = size;
      this.cursor = index;
      this.list = list;
      return;
    }

    throw new IndexOutOfBoundsException(G_2.c(index, size, "index"));
  }

  public Object getItem(int offset) {
    return list.get(offset);
  }

  @Override
  public void add(Object object) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasNext() {
    return cursor < size;
  }

  @Override
  public boolean hasPrevious() {
    return cursor > 0;
  }

  @Override
  public Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }

    // Reads the current slot, then advances. previous decrements first, so calling next and then
    // previous returns the same item.
    return getItem(cursor++);
  }

  @Override
  public int nextIndex() {
    return cursor;
  }

  @Override
  public Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }

    return getItem(--cursor);
  }

  @Override
  public int previousIndex() {
    return cursor - 1;
  }

  @Override
  public void set(Object object) {
    throw new UnsupportedOperationException();
  }
}
