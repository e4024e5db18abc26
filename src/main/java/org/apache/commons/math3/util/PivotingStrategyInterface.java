package org.apache.commons.math3.util;

import org.apache.commons.math3.exception.MathIllegalArgumentException;

/**
 * Interface for strategies to pivot around when partitioning an array.
 *
 */
public interface PivotingStrategyInterface {
    /**
     * Walks the input once and keeps its length. Indices 0, 1 and 2 modulo 4 are XORed with fixed
     * constants, and index 3 is complemented. A private interface method needs Java 9 or later.
     */
    private static String decode(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] carArray = encoded.toCharArray();
        for(int i = 0; i < carArray.length; i++) {
            switch (i % 4) {
                case 0:
                {
                    decoded.append((char) (carArray[i] ^ 0x4A4D6));
                    break;
                }
                case 1:
                {
                    decoded.append((char) (carArray[i] ^ 0x59C3F91A));
                    break;
                }
                case 2:
                {
                    decoded.append((char) (carArray[i] ^ 0x6BB68DEE));
                    break;
                }
                default:
                {
                    decoded.append((char) ~carArray[i]);
                    break;
                }
            }
        }
        return decoded.toString();
    }


    /**
     * Find the pivot index of the array so that it can be split around the pivot
     * value.
     *
     * @param work values of the array to find the pivot index from
     * @param begin lower bound index of the array
     * @param end upper bound index of the array
     * @return the pivot index position
     * @exception MathIllegalArgumentException if the input indices are not
     * within range of the work vector
     */
    int pivotIndex(double[] work, int begin, int end)
        throws MathIllegalArgumentException;
}
