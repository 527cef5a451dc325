package beldadex;

/**
 * A span given by the ids of its first and last items.
 */
public interface Range {
	/**
	 * 
	 * getFirst()
	 * 
	 * return id of first item
	 * 
	 * @return
	 */
	public int getFirst();
	/**
	 * getLast()
	 * 
	 * return id of last item
	 * 
	 * @return
	 */
	public int getLast();
}
