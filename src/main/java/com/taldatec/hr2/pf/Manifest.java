/*
 * Holds the package's custom permission name used for cloud-to-device messages.
 */
package com.taldatec.hr2.pf;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE="com.taldatec.hr2.pf.permission.C2D_MESSAGE";
    }
}
