/*
 * Gives range-checked byte, short, int and long reads and writes over a block of physical memory
 * that starts at base and spans size bytes. The constructor validates the range, sorts the memory
 * type into RAM or I/O port access, records whether byte swapping is on, reserves the range, and
 * on arm replaces base with a native mapping. Every accessor calls checkOffset first, then
 * dispatches on type to the plain or I/O-port native, and multi-byte values pass through swapBytes
 * when swapping is enabled. Bulk array methods validate the whole span once and then step element
 * by element.
 */
package javax.realtime;

public class RawMemoryAccess {
    /**
     * Element widths in bytes; offsets are scaled by these and checkOffset compares the scaled
     * span against size.
     */
    private static int BYTE_SIZE = 1;
    private static int SHORT_SIZE = 2;
    private static int INT_SIZE  =  4;
    private static int LONG_SIZE =  8;
    
    /**
     * Start address added to every offset; on arm it holds the address returned by native_mmap
     * rather than the physical address passed in.
     */
    long base;
    
    /**
     * Length in bytes of the accessible block; checkOffset rejects any access reaching past it.
     */
    long size;
    
    /**
     * Set once in the constructor to TYPE_RAM or TYPE_IOPORT, and every accessor switches on it to
     * pick the plain or I/O-port natives.
     */
    final int type;
    
    static final int TYPE_RAM = 0;
    
    static final int TYPE_IOPORT = 1;
    
    /**
     * True when BYTESWAP appears in the type spec; multi-byte reads swap after fetching and writes
     * swap before storing, so a value written and read back comes out unchanged.
     */
    protected boolean byteSwapEnabled_;
    
    public RawMemoryAccess(Object type, long base, long size) 
        throws SecurityException, OffsetOutOfBoundsException, SizeOutOfBoundsException,
            UnsupportedPhysicalMemoryException, MemoryTypeConflictException, OutOfMemoryError {

        // The range and permission checks run before anything is reserved, so a rejected range
        // leaves no reservation behind.
        PhysicalMemoryManager.check(base, size);
        RealtimeSystem.getSecurityManager().checkAccessPhysicalRange(base, size);
        
        // A null type matches the first check, so null selects RAM access; an array spec is
        // classified by its first element only.
        if(checkType(PhysicalMemoryManager.ALIGNED, type) ||
                checkType(PhysicalMemoryManager.BYTESWAP, type) ||
                checkType(PhysicalMemoryManager.DMA, type) ||
                checkType(PhysicalMemoryManager.SHARED, type)) {
                this. type = TYPE_RAM;
        } else if (checkType(PhysicalMemoryManager.IO_PAGE, type)) {
            this. type = TYPE_IOPORT;
        } else {
                throw new UnsupportedPhysicalMemoryException(type.toString());
        }
        
        // Scans the whole spec, so BYTESWAP counts even as the second element of an array whose
        // first element chose the type.
        byteSwapEnabled_=checkIfTypeIsByteSwapEnabled(type);
        
        this.base = base;
        this.size = size;
        
        // For an array spec only the first element is passed as the reservation type.
        if(type instanceof Object[]) {
            PhysicalMemoryManager.reserve(((Object[])type)[0], base, size);
        } else {
            PhysicalMemoryManager.reserve(type, base, size);
        }
        
        // native_mmap is only needed on arm.
        if (System.getProperty("os.arch").startsWith("arm")) {
            // From here on base is the mapped address, so every later base + offset addresses the
            // mapping, and a zero result is taken as failure.
            this.base = native_mmap(base, size);
            if (this.base == 0) {
                throw new UnsupportedPhysicalMemoryException("native mmap (needed on arm arch) failed");
            }
        }
    }

    private native long native_mmap(long base, long size);

    public RawMemoryAccess(Object type, long size)
        throws SecurityException, OffsetOutOfBoundsException, SizeOutOfBoundsException,
            UnsupportedPhysicalMemoryException, MemoryTypeConflictException, OutOfMemoryError {
        // Delegates with base 0, so the range check, the reservation and any arm mapping all start
        // at address 0.
        this(type, 0, size);
    }
    
    /**
     * Matches when type is spec itself, is null, or is an array of at most two elements whose
     * first element is spec. For example, {ALIGNED, BYTESWAP} matches ALIGNED but not BYTESWAP.
     */
    private static boolean checkType(Object spec, Object type) {
        return (
        		type == null || type == spec || 
        		(type instanceof Object[] && ((Object[])type).length <= 2 
        		&& ((Object[])type)[0] == spec)
        		);
    }
    
    /**
     * Compares by identity, so only the BYTESWAP object itself turns swapping on, either as the
     * whole spec or as any element of an array spec.
     */
    private boolean checkIfTypeIsByteSwapEnabled(Object type){
    	boolean isByteSwapEnabled = false;
    	if (type == PhysicalMemoryManager.BYTESWAP) {
    		isByteSwapEnabled = true;
    	} else if (type instanceof Object[]) {
    		for (Object obj:(Object[]) type) {
    			if (obj == PhysicalMemoryManager.BYTESWAP) {
    	    		isByteSwapEnabled = true;
    			}
    		}
    	}    		
    	return isByteSwapEnabled;
    }
    
    /**
     * A negative number gives IllegalArgumentException. Otherwise the span offset..offset+number
     * must lie within 0..size. For example, with size 16, offset 12 and number 4 passes, while
     * offset 13 and number 4 fails. The offset + number < 0 test catches long overflow when offset
     * is near Long.MAX_VALUE.
     */
    void checkOffset(long offset, int number) {
        if(number < 0) {
            throw new IllegalArgumentException("number is less than zero: " + number);
        }
        if (offset < 0 || offset + number > size || offset + number < 0) {
            throw new OffsetOutOfBoundsException("Offset is " + offset + " number is "
                    + number);
        }
    }
    
    /**
     * Bytes have no order to fix, so unlike the wider getters this never applies byte swapping.
     */
    public byte getByte(long offset) throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, BYTE_SIZE);
        byte result;
        switch(type) {
            case TYPE_RAM:
                result = getByte0(base + offset);
                break;
            case TYPE_IOPORT:
                result = ioPortGetByte0(base + offset);
                break;
            default: {
               throw new InternalError("Wrong type: " + type);
            }
        }
        return result;
    }
    
    private native byte getByte0(long address);

    native byte ioPortGetByte0(long address);
    
    /**
     * The whole span is checked once, so the loops call the natives directly with no per-element
     * check.
     */
    public void getBytes(long offset, byte[] bytes, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        // The offset check runs before the null check, so a bad offset is reported even when bytes
        // is null.
        checkOffset(offset, number * BYTE_SIZE);
        if(bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        }
        // The low + number < 0 test catches int overflow that would otherwise slip past the length
        // comparison.
        if(low < 0 || low + number > bytes.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: " + 
                    number + " bytes.length: " + bytes.length);
        }
        switch (type) {
            case TYPE_RAM:
                for (int i = 0; i < number; i++) {
                    bytes[i+low] = getByte0(base + offset + i * BYTE_SIZE);
                }
                break;
            case TYPE_IOPORT:
                for (int i = 0; i < number; i++) {
                    bytes[i+low] = ioPortGetByte0(base + offset + i * BYTE_SIZE);
                }
                break;
            default: {
                throw new InternalError("Wrong type");
            }
        }
    }

    public int getInt(long offset) throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, INT_SIZE);
        long address = base + offset;
        int result=0;
        switch(type) {
            case TYPE_RAM:
                // Alignment is tested on the absolute address, not the offset. For example, base
                // 0x1000 with offset 2 gives 0x1002 % 4 = 2, so it takes the byte-by-byte path.
                if(address % INT_SIZE == 0) {
                      result = getInt0(address);
                } else {
                      // Rebuilds the int in platform byte order, so the result matches what
                      // getInt0 would return for an aligned address. Masking with 0xff drops sign
                      // extension: byte -128 becomes 128 before shifting.
                      if(RealtimeSystem.BYTE_ORDER  == RealtimeSystem.LITTLE_ENDIAN) {
                            // For bytes 0x78, 0x56, 0x34, 0x12 at address..address+3 this gives
                            // 0x12345678.
                            result =
                                (getByte0(address + 0) & 0xff) |
                                (getByte0(address + 1) & 0xff) << 8 |
                                (getByte0(address + 2) & 0xff) << 16 |
                                (getByte0(address + 3) & 0xff) << 24;
                      } else {
                            result =
                                (getByte0(address + 0) & 0xff) << 24 |
                                (getByte0(address + 1) & 0xff) << 16 |
                                (getByte0(address + 2) & 0xff) << 8 |
                                (getByte0(address + 3) & 0xff);
                      }
                }
                break;
            case TYPE_IOPORT:
                // I/O port reads have no alignment split; the native receives the address as is.
                result = ioPortGetInt0(address);
                break;
            default:
                throw new InternalError("Wrong type: " + type);
        }
        // The swap runs after either path, since both yield a value in platform order.
        if(byteSwapEnabled_) {
        	result=swapBytes(result);
        }
        return result;
    }
    
    private native int getInt0(long address);

    native int ioPortGetInt0(long address);
    
    public void getInts(long offset, int[] ints, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, number * INT_SIZE);
        if(ints == null) {
            throw new IllegalArgumentException("ints is null");
        }
        if(low < 0 || low + number > ints.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: "
                    + number + " ints.length: " + ints.length);
        }
        // Each element goes through getInt, so every element is range-checked again and chooses
        // aligned or byte-wise access and swapping on its own.
        for(int i = 0; i < number; i++) {
            ints[i + low] = getInt(offset + i * INT_SIZE);
        }
    }
    
    public long getLong(long offset) throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, LONG_SIZE);
        long address = base + offset;
        long result=0;
        switch(type) {
            case TYPE_RAM:
                if(address % LONG_SIZE == 0) {
                    result = getLong0(address);
                } else {
                    // Bytes from index 3 up are cast to long before shifting, because an int shift
                    // by 32 or more would wrap. The first three fit in an int and widen without
                    // loss, since they are non-negative.
                    if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.LITTLE_ENDIAN) {
                    	result =
                        (getByte0(address + 0) & 0xff) |
                        (getByte0(address + 1) & 0xff) << 8 |
                        (getByte0(address + 2) & 0xff) << 16 |
                        ((long)getByte0(address + 3) & 0xff) << 24 |
                        ((long)getByte0(address + 4) & 0xff) << 32 |
                        ((long)getByte0(address + 5) & 0xff) << 40 |
                        ((long)getByte0(address + 6) & 0xff) << 48 |
                        ((long)getByte0(address + 7) & 0xff) << 56;
                    } else {
                    	// Big-endian order puts the first byte in the top 8 bits; the last byte
                    	// needs no cast because it is not shifted.
                    	result =
                        ((long)getByte0(address + 0) & 0xff) << 56 |
                        ((long)getByte0(address + 1) & 0xff) << 48 |
                        ((long)getByte0(address + 2) & 0xff) << 40 |
                        ((long)getByte0(address + 3) & 0xff) << 32 |
                        ((long)getByte0(address + 4) & 0xff) << 24 |
                        ((long)getByte0(address + 5) & 0xff) << 16 |
                        ((long)getByte0(address + 6) & 0xff) << 8 |
                        (getByte0(address + 7) & 0xff);}
                }
                break;
            case TYPE_IOPORT:
                result = ioPortGetLong0(address);
                break;
            default:
                throw new InternalError("Wrong type: " + type);
        }
        // The swap applies to aligned, byte-wise and I/O port results alike.
        if(byteSwapEnabled_) {
        	result=swapBytes(result);
        }
        return result;
    }
    
    private native long getLong0(long address);

    native long ioPortGetLong0(long address);
    
    public void getLongs(long offset, long[] longs, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, number * LONG_SIZE);
        if(longs == null) {
            throw new IllegalArgumentException("longs is null");
        }        
        if(low < 0 || low + number > longs.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: "
                    + number + " longs.length: " + longs.length);
        }
        for (int i = 0; i < number; i++) {
            // Per-element getLong calls repeat the bounds check and apply swapping to each value.
            longs[i+low] = getLong(offset + i * LONG_SIZE);
        }
    }
    
    public short getShort(long offset) throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, SHORT_SIZE);
        long address = base + offset;
        short result=0;
        switch(type) {
            case TYPE_RAM:
                if(address % SHORT_SIZE == 0) {
                    result = getShort0(address);
                } else {
                    if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.LITTLE_ENDIAN) {
                    	// The two assembled bytes are cast back to short, so a high byte of 0x80
                    	// or more gives a negative result.
                    	result = (short)(
                        (getByte0(address + 0) & 0xff) |
                        (getByte0(address + 1) & 0xff) << 8 );
                    } else {
                    	result = (short)(
                        (getByte0(address + 0) & 0xff) << 8 |
                        (getByte0(address + 1) & 0xff));
                    }
                }
                break;
            case TYPE_IOPORT:
                result = ioPortGetShort0(address);
                break;
            default:
                throw new InternalError("Wrong type: " + type);
        }
        // The swap applies to aligned, byte-wise and I/O port results alike.
        if(byteSwapEnabled_) {
        	result=swapBytes(result);
        }
        return result;
    }
    
    private native short getShort0(long address);

    native short ioPortGetShort0(long address);
    
    public void getShorts(long offset, short[] shorts, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, number * SHORT_SIZE);
        if(shorts == null) {
            throw new IllegalArgumentException("shorts is null");
        }
        if(low < 0 || low + number > shorts.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: "
                    + number + " shorts.length: " + shorts.length);
        }
        for(int i = 0; i < number; i++) {
            shorts[i + low] = getShort(offset + i * SHORT_SIZE);
        }
    }
    
    /**
     * Single bytes are written as given, with no swapping.
     */
    public void setByte(long offset, byte byteValue) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, BYTE_SIZE);
        switch(type) {
            case TYPE_RAM:
                setByte0(base + offset, byteValue);
                break;
            case TYPE_IOPORT:
                ioPortSetByte0(base + offset, byteValue);
                break;
            default:
                throw new InternalError("Wrong type: " + type);
        }
    }
    
    private native void setByte0(long address, byte value);

    native void ioPortSetByte0(long address, byte value);
    
    public void setBytes(long offset, byte[] bytes, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        // The whole span is checked before the null and array checks, and then each byte goes
        // straight to the matching native.
        checkOffset(offset, number * BYTE_SIZE);
        if(bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        }
        if(low < 0 || low + number > bytes.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: "
                    + number + " bytes.length: " + bytes.length);
        }
        switch(type) {
            case TYPE_RAM:
                for(int i = 0; i < number; i++) {
                    setByte0(base + offset + i * BYTE_SIZE, bytes[i + low]);
                }
                break;
            case TYPE_IOPORT:
                for(int i = 0; i < number; i++) {
                    ioPortSetByte0(base + offset + i * BYTE_SIZE, bytes[i + low]);
                }
                break;
            default: {
                throw new InternalError("Wrong type");
            }
        }
    }
    
    public void setInt(long offset, int intValue) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, INT_SIZE);
        long address = base + offset;
        // Swapping happens before the write, so the stored bytes are reversed and getInt on the
        // same object reverses them back.
        if(byteSwapEnabled_) {
        	intValue=swapBytes(intValue);
        }
        switch(type) {
            case TYPE_RAM:
                // A misaligned address is split into single-byte stores in platform order,
                // mirroring how getInt reassembles it.
                if(address % INT_SIZE == 0) {
                    setInt0(address, intValue);
                } else {
                    if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.LITTLE_ENDIAN) {
                        // The low byte goes to the lowest address. For example, 0x12345678 stores
                        // 0x78, 0x56, 0x34, 0x12.
                        setByte0(address + 0, (byte)(intValue & 0xff));
                        setByte0(address + 1, (byte)((intValue >> 8) & 0xff));
                        setByte0(address + 2, (byte)((intValue >> 16) & 0xff));
                        setByte0(address + 3, (byte)((intValue >> 24) & 0xff));
                    } else if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.BIG_ENDIAN) {
                        setByte0(address + 0, (byte)((intValue >> 24) & 0xff));
                        setByte0(address + 1, (byte)((intValue >> 16) & 0xff));
                        setByte0(address + 2, (byte)((intValue >> 8) & 0xff));
                        setByte0(address + 3, (byte)(intValue & 0xff));
                    }
                }
                break;
            case TYPE_IOPORT:
                ioPortSetInt0(address, intValue);
                break;
            default:
                throw new InternalError("Wrong type: " + type);
        }
    }
    
    private native void setInt0(long address, int value);

    native void ioPortSetInt0(long address, int value);
    
    public void setInts(long offset, int[] ints, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, number * INT_SIZE);
        if(ints == null) {
            throw new IllegalArgumentException("ints is null");
        }
        if(low < 0 || low + number > ints.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: "
                    + number + " ints.length: " + ints.length);
        }
        for(int i = 0; i < number; i++) {
            // Each element is written through setInt, so each one is checked and swapped on its
            // own.
            setInt(offset + i * INT_SIZE, ints[i + low]);
        }
    }
    
    public void setLong(long offset, long longValue) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, LONG_SIZE);
        long address = base + offset;
        // Swapping precedes the write so that a later getLong returns the original value.
        if(byteSwapEnabled_) {
        	longValue=swapBytes(longValue);
        }
        switch(type) {
            case TYPE_RAM:
                if(address % LONG_SIZE == 0) {
                    setLong0(address, longValue);
                } else {
                    if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.LITTLE_ENDIAN) {
                        // Eight single-byte stores, lowest byte first; the shifts work on the long
                        // directly, so no cast is needed.
                        setByte0(address + 0, (byte)(longValue & 0xff));
                        setByte0(address + 1, (byte)((longValue >> 8) & 0xff));
                        setByte0(address + 2, (byte)((longValue >> 16) & 0xff));
                        setByte0(address + 3, (byte)((longValue >> 24) & 0xff));
                        setByte0(address + 4, (byte)((longValue >> 32) & 0xff));
                        setByte0(address + 5, (byte)((longValue >> 40) & 0xff));
                        setByte0(address + 6, (byte)((longValue >> 48) & 0xff));
                        setByte0(address + 7, (byte)((longValue >> 56) & 0xff));
                    } else if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.BIG_ENDIAN) {
                        setByte0(address + 0, (byte)((longValue >> 56) & 0xff));
                        setByte0(address + 1, (byte)((longValue >> 48) & 0xff));
                        setByte0(address + 2, (byte)((longValue >> 40) & 0xff));
                        setByte0(address + 3, (byte)((longValue >> 32) & 0xff));
                        setByte0(address + 4, (byte)((longValue >> 24) & 0xff));
                        setByte0(address + 5, (byte)((longValue >> 16) & 0xff));
                        setByte0(address + 6, (byte)((longValue >> 8) & 0xff));
                        setByte0(address + 7, (byte)(longValue & 0xff));
                    }
                }
                break;
            case TYPE_IOPORT:
                ioPortSetLong0(address, longValue);
                break;
            default:
                throw new InternalError("Wrong type: " + type);
        }
    }
    
    private native void setLong0(long address, long value);

    native void ioPortSetLong0(long address, long value);

    public void setLongs(long offset, long[] longs, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, number * LONG_SIZE);        
        if(longs == null) {
            throw new IllegalArgumentException("longs is null");
        }
        if(low < 0 || low + number > longs.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: "
                    + number + " longs.length: " + longs.length);
        }
        for(int i = 0; i < number; i++) {
            // Each element is written through setLong, so each one is checked and swapped on its
            // own.
            setLong(offset + i * LONG_SIZE, longs[i + low]);
        }
    }
    
    public void setShort(long offset, short shortValue) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, SHORT_SIZE);
        long address = base + offset;
        // Swapping precedes the write so that a later getShort returns the original value.
        if(byteSwapEnabled_) {
        	shortValue  = swapBytes(shortValue);
        }
        switch(type) {
            case TYPE_RAM:
                if(address % SHORT_SIZE == 0) {
                    setShort0(address, shortValue);
                } else {
                    if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.LITTLE_ENDIAN) {
                        // Shifting a negative short sign-extends, but the & 0xff mask keeps only
                        // the intended byte.
                        setByte0(address + 0, (byte)(shortValue & 0xff));
                        setByte0(address + 1, (byte)((shortValue >> 8) & 0xff));
                    } else if(RealtimeSystem.BYTE_ORDER == RealtimeSystem.BIG_ENDIAN) {
                        setByte0(address + 0, (byte)((shortValue >> 8) & 0xff));
                        setByte0(address + 1, (byte)(shortValue & 0xff));
                    }
                }
                break;
            case TYPE_IOPORT:
                ioPortSetShort0(address, shortValue);
                break;
            default:
                throw new InternalError("Wrong type: " + type);
        }
    }    

    private native void setShort0(long address, short value);

    native void ioPortSetShort0(long address, short value);

    public void setShorts(long offset, short[] shorts, int low, int number) 
        throws OffsetOutOfBoundsException, SizeOutOfBoundsException {
        checkOffset(offset, number * SHORT_SIZE);        
        if(shorts == null) {
            throw new IllegalArgumentException("shorts is null");
        }
        if(low < 0 || low + number > shorts.length || low + number < 0) {
            throw new ArrayIndexOutOfBoundsException("low: " + low + " number: "
                    + number + " shorts.length: " + shorts.length);
        }
        for(int i = 0; i < number; i++) {
            // Each element is written through setShort, so each one is checked and swapped on its
            // own.
            setShort(offset + i * SHORT_SIZE, shorts[i + low]);
        }
    }
    
    /**
     * After arm mapping this returns the mapped address, not the physical base passed to the
     * constructor.
     */
    public long getMappedAddress() {
        return base;
    }
    
    /**
     * Every map overload returns base unchanged and ignores its arguments; only the
     * offset-and-size form checks anything.
     */
    public long map() {
        return base;
    }
    public long map(long size) {
        return base;
    }
    public long map(long offset, long size) {
        // Rejects a zero or negative size before returning base.
        if(size <= 0)
            throw new IllegalArgumentException("size must be greater than zero");
        return base;
    }
    /**
     * The body is empty, so base and any arm mapping stay as they are after this call.
     */
    public void unmap() {
        
    }
    
    /**
     * Swaps the two bytes of the short. For example, 0x1234 becomes 0x3412. The masks remove the
     * sign bits that the arithmetic shift brings in for negative values.
     */
    protected short swapBytes(short shortValue){
    	short result=shortValue;
    	result = (short) ((result >> 8) & 0xff | (result << 8) & 0xff00);
		return result;
    }
    
    /**
     * Swaps adjacent bytes, then adjacent 16-bit halves. For example, 0x11223344 becomes
     * 0x22114433 after the first step and 0x44332211 after the second.
     */
    protected int swapBytes(int intValue){
    	int result=intValue;
   	 	// The mask after >> clears bits copied in from the sign, so negative values swap correctly
   	 	// too.
   	 	result = (result >> 8) & 0x00ff00ff | (result << 8) & 0xff00ff00;
   	 	result= (result >> 16) & 0x0000ffff | (result << 16) & 0xffff0000;
    	return result;
    }
    
    /**
     * Swaps in three steps: bytes, then 16-bit pairs, then 32-bit halves. For example,
     * 0x0102030405060708 becomes 0x0201040306050807, then 0x0403020108070605, then
     * 0x0807060504030201.
     */
    protected long swapBytes(long longValue){
    	long result=longValue;

    	// Each mask keeps only the moved lanes; the l suffix makes the constants long so they are
    	// not taken as int literals.
    	result = (result >> 8) & 0x00ff00ff00ff00ffl | (result << 8) & 0xff00ff00ff00ff00l;
    	result = (result >> 16) & 0x0000ffff0000ffffl | (result << 16) & 0xffff0000ffff0000l;
    	result= (result >> 32) & 0xffffffffl | (result << 32) & 0xffffffff00000000l;
    	return result;
    }
}
