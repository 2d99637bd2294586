/*
 * Looks up the rotation's ordinal in RotationIndexMap.indexByOrdinal, so that table needs one
 * entry per ImageRotation, in declaration order.
 */
package com.microblink.capture.core.secured;

import com.microblink.capture.image.ImageRotation;

/**
 * Code of each image rotation from RotationIndexMap's table: one more than the orientation index
 * that the engine takes, which SequenceUtils.decrementIndex gives back.
 */
public abstract class RotationCodes {

    public static int code(ImageRotation rotation) {
        return RotationIndexMap.indexByOrdinal[rotation.ordinal()];
    }
}
