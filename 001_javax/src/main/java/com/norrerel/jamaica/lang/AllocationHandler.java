package com.norrerel.jamaica.lang;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

/** Allows the application to process objects before a thread enters
 * Java memory allocation code in order
 * to recover memory from the JavaHeap and try an allocation again. The
 * handler consists of a class that inherits from
 * <code>AllocationHandler</code> and is registered per thread with
 * <code>setAllocationHandler</code>.
 *
 */
public abstract class AllocationHandler {
    /**
     * Handles the given object. Returning <code>null</code> stops the
     * remaining handlers of the thread from being run for this object.
     *
     * @param obj The object to handle.
     * @return <code>null</code> to stop further handling, any other
     * value to let the remaining handlers run.
     */
    public abstract Object handle(Object obj);

    static {
	("" + System.currentTimeMillis()).intern();  
	try {
	    lowLevelHandlerMethod 
		= AllocationHandler.class.getDeclaredMethod("lowLevelHandler", new Class[] { Object.class });
	} catch (java.lang.NoSuchMethodException nsme) {
	    throw new InternalError("AllocationHandler.lowLevelHandler(Object) not found");
	}
    }

    private static class HandlerEntry {
	Vector handlers = new Vector();
	boolean executingHandlers = false;
    }

    
    private static synchronized Object lowLevelHandler(Object alloc) {
	try {
	    Thread t = Thread.currentThread();
	    HandlerEntry entry = (HandlerEntry) allHandlers.get(t);
	    
	    // do not re-enter the handlers if they allocate themselves
	    if (entry != null && !entry.executingHandlers) { 
		entry.executingHandlers = true;
		    
		try {
		    for (int i = 0;
			 alloc != null && i < entry.handlers.size();
			 i++) {
			
			try {
			    AllocationHandler handler =
				(AllocationHandler) entry.handlers.get(i);
 			
			    if (handler.handle(alloc) == null) {
				alloc = null;
			    }
			} catch (Throwable th) {
			    th.printStackTrace();
			}
		    }
		} finally {
		    entry.executingHandlers = false;
		}
	    }
	} catch (Throwable th) {
	    th.printStackTrace();
	}
	return alloc;
    }

    private static final Method lowLevelHandlerMethod;
   
    private static final HashMap allHandlers = new HashMap();

   
    /**
     * Adds a new handler to the given thread.
     *
     * @param t the thread that this handler should be added
     * @param h the handler object to be added
     * @throws IllegalArgumentException if <code>t</code> in <code>null</code> or <code>h</code> is null
     *
     */
    public static synchronized void setAllocationHandler(Thread t, AllocationHandler h) {
	if (t == null) {
	    throw new IllegalArgumentException("t is null");
	} else if (h == null) {
	    throw new IllegalArgumentException("h is null");
	}

	getHandlers(t).add(h);
    }

    private static native void setAllocationHandler0(Thread t, Method h);
    

    private static Vector getHandlers(Thread t) {
	HandlerEntry entry = (HandlerEntry) allHandlers.get(t);
	
	if (entry == null) {
	    entry = new HandlerEntry();
	    allHandlers.put(t, entry);
	    setAllocationHandler0(t, lowLevelHandlerMethod);
	}
	return entry.handlers;
    }

    /**
     * Removes the given handler from t. If this is the last handler in the list
     * the thread's handler entry is removed.
     *
     * @param t the thread which should loose the given handler, must not be <code>null</code>
     * @param h the handler to be removed, must not be <code>null</code>
     * @throws IllegalArgumentException if <code>t</code> in <code>null</code> or <code>h</code> is null
     *
     */
    public static synchronized void removeAllocationHandler(Thread t, AllocationHandler h) {
	if (t == null) {
	    throw new IllegalArgumentException("t is null");
	} else if (h == null) {
	    throw new IllegalArgumentException("h is null");
	}

 	Vector handlers = getHandlers(t);
 	handlers.remove(h);
	
 	if (handlers.size() == 0) {
	    allHandlers.remove(t);	    
 	}
   }
   

    /**
     * Returns the object size in bytes.
     */
   public static long getObjectSize(Object o) {
      return getObjectSize0(o);
   }

   /**
    * @see #getObjectSize
    */
   private native static long getObjectSize0(Object o);


   /**
    * Triggers a partial garbage collection.
    * 
    * @param percentageFree the fraction of the memory to be freed
    * 
    * @return the result of the partial GC
    * 
    * @throws IllegalArgumentException if not 0.0<=percentageFree<=1.0
    */
   public static boolean partialGC(double percentageFree) {
       if (!(percentageFree >= 0.0 && percentageFree <= 1.0)) {
           throw new IllegalArgumentException("fraction="+percentageFree);
       }
       return partialGC0(percentageFree);
   }

   private native static boolean partialGC0(double fraction);
}
