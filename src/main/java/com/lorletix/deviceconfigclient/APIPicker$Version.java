package com.lorletix.deviceconfigclient;

import java.util.Arrays;

/**
 * Dotted numeric version, compared component by component.
 */
public class APIPicker$Version implements Comparable {
    public final int[] mComponents;

    public APIPicker$Version(String str) {
        // Every part must be a decimal int, or Integer.parseInt throws NumberFormatException. "",
        // "1..2" and "1.0-rc" all throw.
        String[] split = str.split("\\.");
        int length = split.length;
        int[] parts = new int[length];
        int i = 0;
        for (String part : split) {
            parts[i] = Integer.parseInt(part);
            i++;
        }
        // Trailing zero components are dropped; an all-zero version becomes [0]
        int[] trimmed = new int[]{0};
        // For example, "68.0.0" becomes [68]. This makes "68" and "68.0" equal under compareTo,
        // equals and hashCode.
        i = length - 1;
        while (i >= 0) {
            if (parts[i] != 0) {
                trimmed = Arrays.copyOfRange(parts, 0, i + 1);
                break;
            }
            i--;
        }
        this.mComponents = trimmed;
    }

    /**
     * The first differing component decides. If one is a prefix of the other, the longer is
     * greater, so [69,0,0,0,122] > [69].
     */
    public int compareTo(APIPicker$Version other) {
        int i = 0;
        while (i < Math.min(this.mComponents.length, other.mComponents.length)) {
            int[] components = this.mComponents;
            int component = components[i];
            int[] otherComponents = other.mComponents;
            if (component != otherComponents[i]) {
                if (components[i] >= otherComponents[i]) {
                    return 1;
                }
                return -1;
            } else if (components[i] == otherComponents[i]) {
                i++;
            }
        }
        i = this.mComponents.length;
        int length = other.mComponents.length;
        if (i == length) {
            return 0;
        }
        return i < length ? -1 : 1;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Arrays.equals(this.mComponents, ((APIPicker$Version) obj).mComponents);
    }

    public boolean greaterThanOrEqualTo(APIPicker$Version other) {
        return compareTo(other) >= 0;
    }

    public int hashCode() {
        return Arrays.hashCode(this.mComponents);
    }

    public boolean lessThan(APIPicker$Version other) {
        return compareTo(other) < 0;
    }

    public String toString() {
        return Arrays.toString(this.mComponents);
    }

    /**
     * Throws ClassCastException for arguments that are not versions.
     */
    @Override
    public int compareTo(Object obj) {
        return compareTo((APIPicker$Version) obj);
    }
}
