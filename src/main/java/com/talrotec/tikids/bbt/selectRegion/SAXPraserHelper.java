package com.talrotec.tikids.bbt.selectRegion;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the region list from res/raw/regions.xml, where each region is
 * &lt;region id="1" bbtm="..." bbts="..."/&gt;. The name shown for a region is looked up by its id.
 */
public class SAXPraserHelper extends DefaultHandler {

	private Map<String, String> idToName;
	private List<RegionBean> list = new ArrayList<RegionBean>();

	public SAXPraserHelper(Map<String, String> idToName) {
		this.idToName = idToName;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String tag = localName.length() > 0 ? localName : qName;
		if ("region".equals(tag)) {
			String id = attributes.getValue("id");
			list.add(new RegionBean(id, idToName.get(id), attributes.getValue("bbtm"), attributes.getValue("bbts")));
		}
	}

	public List<RegionBean> getList() {
		return list;
	}
}
