/*
 * Exposes the app's custom JPush message permission name as a string constant.
 */
package com.quanotra.MobileCampus.hngm;

public final class Manifest {
   
   public static final class permission {
      public static final String JPUSH_MESSAGE="com.quanotra.MobileCampus.hngm.permission.JPUSH_MESSAGE";
   }
}
