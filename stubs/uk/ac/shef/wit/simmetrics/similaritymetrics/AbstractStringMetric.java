/*
 * Stand-in for the SimMetrics library (not served by any registry here): only the member that
 * beldadex.util.NKJP_WSI_XML_UPGRADER calls.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

/**
 * A measure of how alike two strings are.
 */
public abstract class AbstractStringMetric {

	/**
	 * Returns the similarity of the two strings, from 0 (unlike) to 1 (equal).
	 */
	public abstract float getSimilarity(String string1, String string2);
}
