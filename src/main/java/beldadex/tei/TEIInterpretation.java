/*
 * Holds one morphosyntactic interpretation: an ID, a base form, a ctag and an msd string, all set
 * in the constructor. base, ctag and msd have getters, while id appears only in toString.
 */
package beldadex.tei;

public class TEIInterpretation {
	
	protected String id;
	protected String base;
	protected String ctag;
	protected String msd;
	
	
	public TEIInterpretation (String id, String base, String ctag, String msd){
		this.id=id;
		this.base=base;
		this.ctag=ctag;
		this.msd=msd;
	}
	@Override
	public String toString() {
		return "TEIInterpretation [id:" +id+", " + "base:"+base+", ctag:"+
				ctag+", msd:"+msd+"]" ;
	}
	public String getBase() {
		return base;
	}
	public String getCtag() {
		return ctag;
	}
	public String getMsd() {
		return msd;
	}

}
