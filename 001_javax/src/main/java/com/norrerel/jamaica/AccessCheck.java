/*
 * Emulates Java's access rules for reflective use of members. checkAccess first allows a member
 * that is marked accessible, or a public member of a public class. Otherwise it finds the calling
 * class through getCallingClass and applies private, protected, package and private-nested-class
 * rules, using samePackage and isInnerClassOf. It throws IllegalAccessException when a rule fails.
 */
package com.norrerel.jamaica;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Modifier;

/**
 * Emulates reflective access checks.
 */
public class AccessCheck extends SecurityManager {
   /**
    * Needed because getClassContext is protected in SecurityManager and is reached only through an
    * instance.
    */
   final static AccessCheck instance = new AccessCheck();

   /**
    * Returns the <code>Class</code> of the first 'real' caller,
    * excluding <code>java.lang.reflect</code> items and items in the
    * execution chain.
    */
   public static Class getCallingClass() {
      Class[] stack = instance.getClassContext();
      Class caller;
      if (stack.length == 0) {
         // this should never happen
         caller = instance.getClass();
      } else if (stack.length == 1) {
         // called directly from bootstrap class loader?
         caller = stack[0];
      } else {      
         // skip all overheads     
         int i = 1;
         // stack[0] is this class. Skipping begins at index 1, passing frames of the direct
         // caller's class, this class, bootstrap java.lang.reflect classes and Class.
         caller = stack[i];
         while (i < stack.length && 
                (caller == stack[1] || 
                 caller == instance.getClass() ||
                 (caller.getClassLoader() == null &&
                  caller.getName().startsWith("java.lang.reflect")) || 
                 caller == Class.class))
         {
            i++;
            // If every frame is skipped, caller stays as the last frame on the stack.
            if (i < stack.length)
               caller = stack[i];
         }
      }
      return caller;
   }

   static public void
      checkAccess(AccessibleObject ao, int modifier, Class declaringClass, Class memberClass)
          throws IllegalAccessException
   { 
      int hostModifiers = declaringClass.getModifiers();
      // These cases need no stack walk.
      if (ao.isAccessible() || 
          ((modifier & Modifier.PUBLIC) != 0 && 
           (hostModifiers & Modifier.PUBLIC) != 0))
         return;
      
      Class   caller = getCallingClass();
      boolean ok     = true;
      // The rules form an else-if chain, so at most one of them clears ok.
      if ( (modifier & Modifier.PRIVATE) != 0 &&
           caller != declaringClass )
         ok = false;
      else
         if ( (modifier & Modifier.PROTECTED) != 0 &&
              !declaringClass.isAssignableFrom(caller) &&
              !samePackage(caller, declaringClass))
         {
            ok = false;
         } else
         if ( (modifier & (Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED)) == 0 &&
              !samePackage(caller, declaringClass))
         {
            ok = false;
         } else
         if ( (declaringClass.getModifiers() & (Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED)) == 0 &&
              !samePackage(caller, declaringClass)) 
         {
            // The declaring class is itself package-private.
            ok = false;
         } else
         if ( (hostModifiers & Modifier.PRIVATE) != 0 &&
              !isInnerClassOf(declaringClass, caller) &&
              declaringClass.getDeclaringClass() != caller.getDeclaringClass())
         {
            // A member of a private nested class is reachable when the declaring class is nested
            // in the caller, or when both share the same enclosing class.
            ok = false;
         }
      if ( !ok )
         throw new IllegalAccessException(ao.toString() + 
                                          " declared in " + 
                                          declaringClass.getName() + 
                                          " is not accessible from " +
                                          caller.getName());   
   }

   /**
    * Verifies that both classes are in the same package.
    * @return true if in the same package
    */
   private static boolean
      samePackage(Class c1, Class c2)
   {
      // compare the substring up to the last dot
      
      boolean ok = true;
      boolean prefix = true;
      String s1 = c1.getName();
      String s2 = c2.getName();

      int len1 = s1.length();
      int len2 = s2.length();

      int i = 0;
      // Names are compared one character at a time. At each dot, ok takes whether all characters
      // so far matched. For example, "a.b.C" and "a.b.D" pass, while "a.b.C" and "a.x.C" fail at
      // index 3.
      while ( ok && (i < len1 || i < len2) ) {
         // -1 past the end never equals a real character.
         int ch1 = (i < len1) ? s1.charAt(i) : -1;
         int ch2 = (i < len2) ? s2.charAt(i) : -1;
         prefix = prefix && (ch1 == ch2);
         if ( ch1 == '.' || ch2 == '.' ) {
            ok = prefix;
         }
         i++;
      }
      // The same package name under different loaders still counts as a different package.
      return ok && c1.getClassLoader() == c2.getClassLoader();
   }

   /**
    * Returns true when t2 is t1 or any class that encloses t1.
    */
   private static boolean isInnerClassOf(Class t1, Class t2) {
       do {
           if (t1 == t2)
               return true;
           t1 = t1.getDeclaringClass();
       } while (t1 != null);
       return false;
  }
}
