package javax.realtime;

import com.norrerel.jamaica.realtime.LowLevelRTSJ;

/**
 * By using the reserve methods, a program can determine the storage necessary for instances of
 * objects of different types and arrays that will be allocated before deciding how much memory to
 * reserve.
 */
public final class SizeEstimator {

	/**
	 * Number of bytes.
	 */
	private long numBytes;

	/**
	 * Get the estimated number of bytes.
	 */
	public long getEstimate() {
		return numBytes;
	}

	/**
	 * Set the number of bytes to 0.
	 */
	public SizeEstimator() {
		numBytes = 0;
	}

	/**
	 * Add the size of the given class to the current estimate for the given number of instances.
	 * The estimate is updated to account for the space needed to store 'num' objects of 'type' in
	 * the 'size' in bytes.
	 *
	 * @param type The object type for which storage is reserved.
	 * @param num The number of objects for which to reserve memory.
	 */
	public void reserve(Class<?> type, int num) {
		if (type == null) {
			throw new IllegalArgumentException("clazz argument is null");
		}
		if (num < 0) {
			throw new IllegalArgumentException("num is negative");
		}

		long blocks = MemoryArea.numBlocks(type);
		long size = num * blocks * LowLevelRTSJ.blockSize();

		// Dividing back recovers blocks only if num * blocks * blockSize did not overflow. On
		// overflow, or if the sum would reach Long.MAX_VALUE, the estimate saturates at
		// Long.MAX_VALUE.
		if ((num == 0 || blocks == (size / num / LowLevelRTSJ
				.blockSize()))
				&& (numBytes < (Long.MAX_VALUE - size))) {
			numBytes += size;
		} else {
			// Avoid wrapping the long around.
			numBytes = Long.MAX_VALUE;
		}
	}

	/**
	 * Add the amount of memory needed to store a single object with the given size, including
	 * necessary overhead.
	 * <p>
	 * The estimate is updated to account for the amount of memory needed to store a single object
	 * occupying the given size including necessary overhead. Since this interface requires a size
	 * of an object, not its type, the stored object may contain references that are not reachable
	 * from this method.
	 *
	 * @param size The estimate of the object's size.
	 */
	public void reserve(SizeEstimator size) {
		reserve(size, 1);
	}

	/**
	 * Add the amount of memory needed to to store 'num' objects with the given size, including
	 * necessary overhead.
	 * <p>
	 * The estimate is updated to account for the amount of memory needed to store 'num' objects
	 * occupying the given size including necessary overhead. Since this interface requires a size
	 * like total number of bytes of memory that will be allocated, not by the number of instances
	 * of a given type, the stored objects may contain references that are not reachable from this
	 * method.
	 *
	 * @param size The estimate of each object's size.
	 * @param num The number of objects for which to reserve memory.
	 */
	public void reserve(SizeEstimator size, int num) {
		if (size == null) {
			throw new IllegalArgumentException("size argument is null");
		}
		if (num < 0) {
			throw new IllegalArgumentException("num is negative");
		}

		long sz = size.getEstimate() * num;
		// The same overflow test as in reserve(Class, int). num == 0 skips the division and adds
		// 0.
		if ((num == 0 || (sz / num) == size.getEstimate())
				&& (numBytes < (Long.MAX_VALUE - sz))) {
			numBytes += sz;
		} else {
			numBytes = Long.MAX_VALUE;
		}
	}

	/**
	 * Add the size of an Object array with a given length to the current estimate.
	 * <p>
	 * The estimate is updated to account for the space needed to store an Object array of length
	 * 'length'.
	 *
	 * @param length The number of elements in the array.
	 */
	public void reserveArray(int length) {
		// Converts the reference size from bytes to bits, the unit reserveArray(long, int)
		// expects.
		reserveArray(length, 8 * MemoryArea.sizeOfReferenceInBytes());
	}

	/**
	 * Add the size of an array of primitive type elements of a given length to the current
	 * estimate.
	 * <p>
	 * The estimate is updated to account for the space needed to store an array whose elements are
	 * of primitive type 'type' and number equal to 'length'.
	 *
	 * @param length The number of elements in the array.
	 * @param type The type which the array contains.
	 */
	public void reserveArray(int length, Class type) {
		if (type == Boolean.TYPE) {
			// A boolean is counted as 1 bit. The other types use their SIZE in bits.
			reserveArray(length, 1);
		} else if (type == Byte.TYPE) {
			reserveArray(length, Byte.SIZE);
		} else if (type == Short.TYPE) {
			reserveArray(length, Short.SIZE);
		} else if (type == Character.TYPE) {
			reserveArray(length, Character.SIZE);
		} else if (type == Integer.TYPE) {
			reserveArray(length, Integer.SIZE);
		} else if (type == Float.TYPE) {
			reserveArray(length, Float.SIZE);
		} else if (type == Long.TYPE) {
			reserveArray(length, Long.SIZE);
		} else if (type == Double.TYPE) {
			reserveArray(length, Double.SIZE);
		} else {
			throw new IllegalArgumentException(
					"type must be primitive type, not: "
							+ type);
		}
	}

	private void reserveArray(long length, int bitsPerElement) {
		if (length < 0) {
			throw new IllegalArgumentException("length negative: "
					+ length);
		}

		int blockSize = LowLevelRTSJ.blockSize();
		int arrayElementsInHeaderInBytes = MemoryArea
				.arrayElementsInHeaderInBytes();
		int arrayWidthInBytes = MemoryArea.arrayWidthInBytes();
		int arrayRemainderWidthInBytes = arrayWidthInBytes;
		int sizeOfReferenceInBytes = MemoryArea.sizeOfReferenceInBytes();

		// Bits are rounded up to whole bytes. For example, 10 ints give (320 + 7) / 8 = 40 bytes,
		// and 3 booleans give 1 byte.
		long sizeElements = (length * bitsPerElement + 7) / 8;
		long numBlocks;

		// An empty array still takes one block.
		if (sizeElements == 0) {
			numBlocks = 1;
		} else {
			numBlocks = (sizeElements + arrayRemainderWidthInBytes - 1)
					/ arrayRemainderWidthInBytes;

			// Each pass adds the blocks of one more dope vector level, until a level fits in the
			// array header.
			while (sizeElements > arrayElementsInHeaderInBytes) {
				// The array needs a dope vector:
				// get the length of the dope vector (rounded up):
				sizeElements = (sizeElements + arrayWidthInBytes - 1)
						/ arrayWidthInBytes;
				// get the length in bytes of the array of references to the
				// next dope vector:
				sizeElements = sizeElements * sizeOfReferenceInBytes;
				// get the length in blocks of the dope vector:
				numBlocks = numBlocks
						+ (sizeElements + arrayWidthInBytes - 1)
						/ arrayWidthInBytes;
			}
		}

		numBytes += (numBlocks * blockSize);
	}
}
