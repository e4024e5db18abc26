package org.apache.commons.math3.util;

import org.apache.commons.math3.exception.MathIllegalArgumentException;

/**
 * Methods to convert Objects to doubles.
 *
 */
public interface NumberTransformer {
    /**
     * Each char is XORed with one of three constants, or complemented, depending on its index
     * modulo 4. The cast to char keeps only the low 16 bits, so the upper bits of each constant
     * have no effect.
     */
    private static String decode(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] carArray = encoded.toCharArray();
        for(int i = 0; i < carArray.length; i++) {
            switch (i % 4) {
                case 0:
                {
                    decoded.append((char) (carArray[i] ^ 0x2193D));
                    break;
                }
                case 1:
                {
                    decoded.append((char) (carArray[i] ^ 0x5685F2E0));
                    break;
                }
                case 2:
                {
                    decoded.append((char) (carArray[i] ^ 0xE097A9CD));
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
     * Converts the input object to a double.
     *
     * @param o the object
     * @return the double value of the object
     * @exception MathIllegalArgumentException if the object cannot be converted
     * to a double
     */
    double transform(Object o) throws MathIllegalArgumentException;
}
