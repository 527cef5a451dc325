package beldadex.tei;

import beldadex.CorpusHeader;

/**
 * Empty header; the TEI corpus keeps no header data.
 */
public class TEICorpusHeader implements CorpusHeader {

}
