/*
 * Exposes the app's C2D_MESSAGE permission name as a constant nested under permission.
 */
package com.velrotor.reader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fi.norvetix.areader.permission.C2D_MESSAGE";
    }
}
