/*
 * Checks three commons-math interfaces, each through one shipped implementation: ranking with
 * ties, k-th selection with a median-of-3 pivot, and text-to-number transformation, all compared
 * with delta 0.
 */
package org.apache.commons.math3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.commons.math3.stat.ranking.NaturalRanking;
import org.apache.commons.math3.stat.ranking.RankingAlgorithm;
import org.apache.commons.math3.stat.ranking.TiesStrategy;
import org.apache.commons.math3.util.DefaultTransformer;
import org.apache.commons.math3.util.KthSelector;
import org.apache.commons.math3.util.MedianOf3PivotingStrategy;
import org.apache.commons.math3.util.NumberTransformer;
import org.apache.commons.math3.util.PivotingStrategyInterface;
import org.junit.Test;

public class MathInterfacesTest {
    @Test
    public void rankingAlgorithmRanksWithTies() {
        RankingAlgorithm ranking = new NaturalRanking(TiesStrategy.AVERAGE);
        // Sorted, the input reads 2, 2, 5, 9, so the two 2s share ranks 1 and 2 and both get 1.5
        // under AVERAGE, 5 gets 3 and 9 gets 4, with each rank kept in its input position.
        assertArrayEquals(new double[] {3, 1.5, 1.5, 4}, ranking.rank(new double[] {5, 2, 2, 9}), 0);
    }

    @Test
    public void pivotingStrategySelectsKth() {
        PivotingStrategyInterface pivoting = new MedianOf3PivotingStrategy();
        // The index is zero-based: sorted, the values are 1, 3, 7, 8, 9, so index 3 gives 8; null
        // passes no pivot cache.
        assertEquals(8.0, new KthSelector(pivoting).select(new double[] {9, 1, 7, 3, 8}, null, 3), 0);
    }

    @Test
    public void numberTransformerParsesText() {
        NumberTransformer transformer = new DefaultTransformer();
        // The String is not a Number, so the transformer must parse it as a double rather than
        // reject it.
        assertEquals(2.5, transformer.transform("2.5"), 0);
    }
}
