/*
 * Exposes the JPUSH_MESSAGE permission name as a nested static string constant.
 */
package com.cytano.youhuoclient;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE=".permission.JPUSH_MESSAGE"; 
    }
}
