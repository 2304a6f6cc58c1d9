/*
 * Holds the permission name string for writing media storage.
 */
package com.example.si_aosclient_sys;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
    }
}
