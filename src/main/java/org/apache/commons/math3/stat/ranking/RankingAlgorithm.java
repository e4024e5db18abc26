/*
 * Declares a single ranking contract, rank, which turns an array of values into an array of ranks,
 * and also holds a private static helper that rewrites a string one character at a time.
 */
package org.apache.commons.math3.stat.ranking;

/**
 * An interface specifying ranking methods.
 */
public interface RankingAlgorithm {
    private static String decode(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] carArray = encoded.toCharArray();
        for(int i = 0; i < carArray.length; i++) {
            // The index modulo 4 picks the transform, so the pattern repeats every four
            // characters; positions 0 to 2 XOR with a constant, and the char cast keeps only the
            // low 16 bits, while position 3 flips every bit.
            switch (i % 4) {
                case 0:
                {
                    decoded.append((char) (carArray[i] ^ 0x55EA0));
                    break;
                }
                case 1:
                {
                    decoded.append((char) (carArray[i] ^ 0x5A09278E));
                    break;
                }
                case 2:
                {
                    decoded.append((char) (carArray[i] ^ 0x9EE6A3D3));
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
     * Rank the input data.
     *
     * @param data Array of data to be ranked
     * @return ranks array
     */
    double[] rank(double[] data);
}
