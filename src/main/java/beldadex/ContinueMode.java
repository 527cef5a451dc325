/*
 * Three modes that callers pass to the neighbor lookups on segments and segment groups.
 */
package beldadex;

public enum ContinueMode {
	
	ALWAYS_STOP,
	CONTINUOUS,
	ALWAYS_CONTINUE
	
	
}
