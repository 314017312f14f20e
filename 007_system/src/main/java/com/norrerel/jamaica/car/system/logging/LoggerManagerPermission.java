package com.norrerel.jamaica.car.system.logging;

import java.security.Permission;
import java.util.StringTokenizer;

/**
 * LoggerManagerPermission class is used for handling security for the LoggerManager class. 
 * It is used to manage the access to a CARBundle's Logger instances. 
 */
public class LoggerManagerPermission extends Permission {
	private static final long serialVersionUID = -3416535465676347661L;

	private static final String GET_STRING = "getLogger";

	private static final String ALL_STRING = "*";
    
    private static final int GET = 0x01;
    /**
     * "*" grants exactly the getLogger bit, so "*" and "getLogger" build equal permissions.
     */
    private static final int ALL = GET;
        
    private int mask_;
    private String actions_;

    /**
     * Creates a LoggerManagerPermission with the specified actions.
     *
     * @param actions the action string, containing allowed actions (getLogger or *).
     */
    public LoggerManagerPermission(String actions) {
        // Every instance has the same name, so equality, hashing and implication depend on the
        // mask alone.
        super("LoggerManager");
        mask_ = getMask(actions);
        actions_ = null;
    }

    private int getMask(String actions) {
        int mask = 0;
        
        if (actions != null) {
            // Tokens are split on commas only and are not trimmed, so "getLogger, *" yields " *",
            // which matches nothing. Unknown tokens are skipped, and null or empty actions give
            // mask 0.
            StringTokenizer tok = new StringTokenizer(actions, ",");
            while(tok.hasMoreTokens()) {
            	String action = tok.nextToken();
            	
            	if (action.equalsIgnoreCase(GET_STRING)) {
                	mask |= GET;
                } else if (action.equals(ALL_STRING)) {
                    mask |= ALL;
                }
            }
        }
        return mask;
    }

    /**
     * Checks two LoggerManagerPermission objects for equality.
     *
     * @param obj the object to test for equality with this object.
     * @return true if obj is a LoggerManagerPermission and has the
     * same actions as this LoggerManagerPermission object.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
        	return true;
        }
        
        if (!(obj instanceof LoggerManagerPermission)) {
        	return false;
        }
        
        LoggerManagerPermission that = (LoggerManagerPermission) obj;
        return this.mask_ == that.mask_;
    }

    
    /**
     * Returns the actions as a String. The result is "getLogger" if the
     * "getLogger" action is enabled, otherwise the empty string.
     * 
     * @return the canonical string representation of the actions.
     */
    public String getActions() {
        // The string is built lazily and cached; mask_ is set only in the constructor, so the
        // cached string stays valid.
        if (actions_ == null) {
        	actions_ = getActions(mask_); 
        }
        
        return actions_;
    }

    
    private String getActions(int mask) {
        StringBuilder sb = new StringBuilder();

        if ((mask_ & GET) == GET) {
        	sb.append(GET_STRING);
        }
        
        return sb.toString(); 
    }
    
    /**
     * Returns a hashcode for this LoggerManagerPermission.
     *
     * @return a hashcode for this LoggerManagerPermission.
     */
    public int hashCode() {
        // The hash depends only on mask_, matching equals; mask 0 hashes to 0.
        return 193433371 * mask_;
    }

    
    /**
     * Checks if this LoggerManagerPermission implies the given permission.
     * <P>
     * Returns true only if this LoggerManagerPermission's mask is a super-set of the mask of given permission.
     * 
     * @param p the given permission.
     * @return true if given permission's actions are a sub-set of the actions assigned to this permission.
     */
    public boolean implies(Permission p) {  
        if (!(p instanceof LoggerManagerPermission)) {
        	return false;
        }
        
        LoggerManagerPermission that = (LoggerManagerPermission)p;
        // This is a bitwise subset test, so a mask of 0 is implied by every instance, while GET is
        // implied only by a mask that holds GET.
        return ((this.mask_ & that.mask_) == that.mask_);
    }

    /**
     * Return a string representation of this LoggerManagerPermission.
     *
     * @return a string representation the contained permission. 
     *
     */
    public String toString() {
        String actions = getActions();
        return "(\"" + getClass().getName() + "\" \"" + actions + "\")";
    }
}
