/*
 * Lexical record whose base, ctag and msd map are public fields that callers fill in; only the ID
 * is fixed when it is constructed.
 */
package beldadex.tei;

import java.util.HashMap;
import java.util.Map;

public class TEIMorphLex {

	private String id;
	public String base;
	public String ctag;
	public Map<String,String> msd;
	
	public TEIMorphLex(String id) {
		this.id = id;
		msd = new HashMap<String, String>();
	}
	
	@Override
	public String toString() {
		return "TEIMorphLex [id:" +id+", " + "base:"+base+", ctag:"+
				ctag+", msd:"+msd.values()+"]" ;
	}
}
