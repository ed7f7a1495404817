/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package i2i.projection.uttt;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="i2i.projection.uttt.permission.C2D_MESSAGE";
    }
}
