/*
 * Builds a lookup table from rotation ordinals to fixed indices 1 through 4, once, when the class
 * is initialized.
 */
package com.microblink.capture.core.secured;

import com.microblink.capture.image.ImageRotation;

// Maps ImageRotation ordinals to switch case indices.
public abstract class RotationIndexMap {
    public static final int[] indexByOrdinal;

    static {
        // The array is sized to the enum's runtime constant count. Any ordinal not assigned below
        // stays 0, which no rotation uses, so 0 means "unmapped".
        int[] mapping = new int[ImageRotation.values().length];
        // Each assignment sits in its own try block, so if one constant is missing at runtime,
        // only its slot stays 0 and initialization still completes.
        try {
            mapping[ImageRotation.ROTATION_0.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ImageRotation.ROTATION_90.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ImageRotation.ROTATION_180.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ImageRotation.ROTATION_270.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        indexByOrdinal = mapping;
    }
}
