package javax.realtime;

import java.io.Serializable;

/**
 * Exception thrown on attempt to access unsupported physical memory.
 */
public class UnsupportedPhysicalMemoryException extends RuntimeException 
implements Serializable {
    
    /**
     * Constructs an UnsupportedPhysicalMemoryException.
     */
    public UnsupportedPhysicalMemoryException() {
        super();
    }
    
    /**
     * Constructs an UnsupportedPhysicalMemoryException with the specified 
     * detail message.
     *
     * @param description the detailed message
     */
    public UnsupportedPhysicalMemoryException(String description) {
        super(description);
    }
    
    /*
     * Fields
     */
    private static final long serialVersionUID = 6894664965251749334L;
    
}
