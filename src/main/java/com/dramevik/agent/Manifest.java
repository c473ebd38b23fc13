/*
 * Holds the permission name string as a compile-time constant under Manifest.permission.
 */
package com.dramevik.agent;

public final class Manifest {
    public static final class permission {
        public static final String agent=
                "getui.permission.GetuiService.com.foryou.agent";
    }
}
