/*
 * Holds one permission name constant, nested under Manifest.permission, for the push service.
 */
package com.norbemex.wisdom.teaching;

public final class Manifest { 
    public static final class permission { 
        public static final String teaching="getui.permission.GetuiService.com.norbemex.wisdom.teaching";
    } 
}
