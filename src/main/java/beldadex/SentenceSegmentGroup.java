/*
 * Marker subtype of SegmentGroup whose class selects the segmentation reader.
 */
package beldadex;

public interface SentenceSegmentGroup extends SegmentGroup {

}
