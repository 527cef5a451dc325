/*
 * Stand-in for the SimMetrics library (not served by any registry here): the Levenshtein metric,
 * computed by commons-text's LevenshteinDistance.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Similarity as 1 minus the edit distance over the length of the longer string.
 */
public class Levenshtein extends AbstractStringMetric {

	@Override
	public float getSimilarity(String string1, String string2) {
		int longer = Math.max(string1.length(), string2.length());
		if (longer == 0)
			return 1;
		return 1 - (float) LevenshteinDistance.getDefaultInstance().apply(string1, string2) / longer;
	}
}
