package javax.realtime;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list of objects whose nodes are allocated in the memory area
 * the list itself lives in.
 */
class List implements Iterator<Object> {
	class Node {
		Object data;
		Node next;
		Node prev;

		Node(Object o) {
			if (o == null) {
				throw new InternalError("o is null");
			}
			data = o;
			next = list;
			prev = null;
			if (next != null) {
				next.prev = this;
			}
			list = this;
		}

		void delete() {
			data = null;
			if (prev != null) {
				prev.next = next;
			} else {
				list = next;
			}
			if (next != null) {
				next.prev = prev;
				next = null;
			}
			prev = null;
		}
	}

	private Node list = null;

	/**
	 * Is the specified object in the list?
	 */
	boolean contains(Object o) {
		boolean result = true;

		synchronized (this) {
			Node n;
			if (o == null) {
				result = false;
			} else {
				for (n = list; n != null && n.data != o; n = n.next)
					;
				result = n != null;
			}
		}
		return result;
	}

	/**
	 * Adds the object to the list.  Allocations
	 * are performed (silently) with respect to the memory
	 * area this list lives in.
	 *
	 * @param o the object to add to the list.  If o is
	 *  already present, o is not added.
	 *
	 * @returns true if o was actually added, false otherwise.
	 */
	public boolean add(Object o) {
		boolean result = false;

		synchronized (this) {
			if (!contains(o)) {
				result = true;
				objectToBeAdded = o;
				MemoryArea.getMemoryArea(this).executeInArea(addObject);
			}
		}
		return result;
	}

	private Object objectToBeAdded = null;
	private AddObject addObject = new AddObject();

	class AddObject implements Runnable {
		public void run() {
			new Node(objectToBeAdded);
		}
	}

	/**
	 * remove an object
	 *
	 * @param o
	 *			the object
	 * @return true if o was in this list, false otherwise.
	 */
	boolean remove(Object o) {
		Node n;
		boolean result = false;

		if (o != null) {
			synchronized (this) {
				for (n = list; n != null && n.data != o; n = n.next)
					;
				if (n != null) {
					n.delete();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Clear the list by forgetting all elements.
	 */
	void clear() {
		synchronized (this) {
			list = null;
		}
	}

	// implementation of the Iterator interface

	private Node current = null;

	void startIteration() {
		current = list;
	}

	public boolean hasNext() {
		return current != null;
	}

	public Object next() {
		if (current == null) {
			throw new NoSuchElementException();
		}
		Object result = current.data;
		current = current.next;
		return result;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
