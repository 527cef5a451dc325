/*
 * Segment group carrying a sense ID string, which callers parse after '#'.
 */
package beldadex;

public interface SenseSegmentGroup extends SegmentGroup {
	public String getSenseId();
}
