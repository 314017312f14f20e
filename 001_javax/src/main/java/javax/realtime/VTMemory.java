package javax.realtime;

/**
 * An object of this class defines a ScopedMemory area of variable-time.
 * The allocation time is variable in the size of the object that is allocated.
 * The VTMemory area is different from the LTMemory area not only for the allocation time
 * but also for the memory management algorithm and for the possibility - for the VTMemory 
 * - to expand their size on demand. 
 */
public class VTMemory extends ScopedMemory {
    
    /**
     * Creates a new VTMemory object.
     * 
     * @param	 initialSize	the initial space in bytes reserved for this scope.
     * @param	 maxSize	the maximum space in bytes reserved for this scope.
     * 
     * @throws IllegalArgumentException if initialSize, maxSize, or the sum 
     *                                  initialSize + maxSize are negative
     */
    public VTMemory(long initialSize, long maxSize) {
        this(initialSize, maxSize, null);
    }
    
    /**
     * Creates a new VTMemory object.
     * 
     * @param	 initialSize	the initial space in bytes reserved for this
     * 				scope.
     * @param	 maxSize	the maximum space in bytes reserved for this scope.
     * @param	logic			code to be executed when the scope is first
     *				entered.
     * 
     * @throws IllegalArgumentException if initialSize, maxSize, or the sum 
     *                                  initialSize + maxSize are negative
     */
    public VTMemory(long initialSize, long maxSize, Runnable logic) {
        super(LTMemory.checkSize(initialSize, maxSize), logic);
    }
    
    /**
     * Creates a new VTMemory object.
     * 
     * @param	 initialSizeEstimator	an estimator for the initial amount of
     *					memory required for this scope
     * @param	 maxSizeEstimator	an estimator for the 
     *				maximum amount of memory ever required for this
     *				scope
     * 
     * @throws IllegalArgumentException if initialSize, maxSize, or the sum 
     *                                  initialSize + maxSize are negative
     */
    public VTMemory(SizeEstimator initialSizeEstimator, SizeEstimator maxSizeEstimator) {
        this(initialSizeEstimator, maxSizeEstimator, null);
    }
    
    /**
     * Creates a new VTMemory object.
     *
     * @param	 initialSizeEstimator	an estimator for the initial amount of
     *					memory required for this scope
     * @param	 maxSizeEstimator	an estimator for the 
     *				maximum amount of memory ever required for this
     *				scope
     * @param	logic		code to be executed when the scope is first
     *				entered.
     * 
     * @throws IllegalArgumentException if initialSize, maxSize, or the sum
     *                                  initialSize + maxSize are negative
     */
    public VTMemory(SizeEstimator initialSizeEstimator, SizeEstimator maxSizeEstimator,
            Runnable logic) 
    {
        this(getEstimate(initialSizeEstimator), getEstimate(maxSizeEstimator), logic);
    }
    
    /**
     * Creates a new VTMemory object with initialByteSize and maximumByteSize
     * both equal to size. 
     * 
     * @param	size		the initial and total space in bytes 
     *                          reserved for this scope.
     * @throws IllegalArgumentException if size is < 0.
     */
    public VTMemory(long size) {
        this(size, null);
    }
    
    /**
     * Creates a new VTMemory object with initialByteSize and maximumByteSize
     * both equal to size. 
     * 
     * @param	size		the initial space in bytes reserved for
     *                          this scope.
     * @param	logic		code to be executed when the scope is first
     *                          entered.
     * 
     * @throws IllegalArgumentException if size is < 0.
     */
    public VTMemory(long size, Runnable logic) {
        this(size, size, logic);
    }
    
    /**
     * Creates a new VTMemory object.
     *
     * @param	 estimator	an estimator for both, the initial amount of
     *					memory required for this scope and the maximum 
     *                                  amount of memory required for this scope.
     * @throws IllegalArgumentException if estimator is null.
     */
    public VTMemory(SizeEstimator estimator) {
        this(estimator, estimator, null);
    }
    
    /**
     * Creates a new VTMemory object.
     *
     * @param	 estimator	an estimator for both, the initial amount of
     *					memory required for this scope and the maximum 
     *                                  amount of memory required for this scope.
     * @param	logic			code to be executed when the scope is first
     *                                  entered.
     * @throws IllegalArgumentException if estimator is null.
     */
    public VTMemory(SizeEstimator estimator, Runnable logic) {
        this(estimator, estimator, logic);
    }
    
    /**
     * Returns a string describing this object.
     */
    public String toString() {
        return "(VTMemory) " + super.toString();
    }
    
}
