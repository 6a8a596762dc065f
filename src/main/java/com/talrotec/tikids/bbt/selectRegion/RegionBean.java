package com.talrotec.tikids.bbt.selectRegion;

/**
 * One region of res/raw/regions.xml: its id, its display name and its two server addresses.
 */
public class RegionBean {

	private String id;
	private String name;
	private String bbtm;
	private String bbts;

	public RegionBean(String id, String name, String bbtm, String bbts) {
		this.id = id;
		this.name = name;
		this.bbtm = bbtm;
		this.bbts = bbts;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The BBTM endpoint, a full ".../mobisync" URL. */
	public String getBbtm() {
		return bbtm;
	}

	/** The IBSS base URL, ending in "/". */
	public String getBbts() {
		return bbts;
	}
}
