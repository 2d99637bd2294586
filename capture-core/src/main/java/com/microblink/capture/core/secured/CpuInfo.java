/*
 * Holds an immutable core count and maximum CPU frequency as a value object. Two instances are
 * equal exactly when both ints match, and hashCode mixes the same two fields so that equal objects
 * hash alike.
 */
package com.microblink.capture.core.secured;

public final class CpuInfo {

    public final int numberOfCores;
    public final int maxCpuFrequency;

    public CpuInfo(int numberOfCores, int maxCpuFrequency) {
        this.numberOfCores = numberOfCores;
        this.maxCpuFrequency = maxCpuFrequency;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CpuInfo(");
        sb.append("numberOfCores=").append(this.numberOfCores);
        sb.append(", ");
        sb.append("maxCpuFrequency=").append(this.maxCpuFrequency);
        sb.append(")");
        return sb.toString();
    }

    public int hashCode() {
        // The hash starts at 0 and is multiplied by 31 before each field is added. For 8 cores and
        // a frequency of 2000, the result is (0*31+8)*31+2000 = 2248.
        int result = 0;
        result = result * 31 + Integer.hashCode(this.numberOfCores);
        result = result * 31 + Integer.hashCode(this.maxCpuFrequency);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The instanceof check also rejects null, and because the class is final no subclass can
        // break symmetry.
        if (!(other instanceof CpuInfo)) {
            return false;
        }
        CpuInfo obj = (CpuInfo) other;
        if (this.numberOfCores != obj.numberOfCores) {
            return false;
        }
        if (this.maxCpuFrequency != obj.maxCpuFrequency) {
            return false;
        }
        return true;
    }
}
