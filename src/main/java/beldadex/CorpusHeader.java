/*
 * Empty marker type returned by Corpus.getCorpusHeader; it declares no methods.
 */
package beldadex;

public interface CorpusHeader {
}
