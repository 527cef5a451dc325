/*
 * Marker subtype of SegmentGroup whose class selects the morphosyntax reader.
 */
package beldadex;

public interface MorphoSegmentGroup extends SegmentGroup {
	
}
