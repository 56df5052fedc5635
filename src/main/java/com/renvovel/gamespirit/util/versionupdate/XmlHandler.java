/*
 * SAX handler that collects one map per element named node, holding each inner element's trimmed
 * text under its tag name. map is non-null only between a node's start and end tags, so elements
 * outside any node are skipped.
 */
package com.renvovel.gamespirit.util.versionupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析版本信息XML：每个node节点一个Map，子节点名 -> 文本
 */
public class XmlHandler extends DefaultHandler {

	private final String node;
	private final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Map<String, String> map;
	private StringBuilder text = new StringBuilder();

	public XmlHandler(String node) {
		this.node = node;
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (node.equals(name(localName, qName))) {
			map = new HashMap<String, String>();
		}
		// Cleared at every start tag, and appended in characters because the parser may deliver
		// one text in several pieces.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String tag = name(localName, qName);
		if (map == null) {
			return;
		}
		if (node.equals(tag)) {
			list.add(map);
			map = null;
		} else {
			// With node "item", <item><name>a</name></item> adds the map {name=a}.
			map.put(tag, text.toString().trim());
		}
		text.setLength(0);
	}

	private static String name(String localName, String qName) {
		// qName is used when the parser supplies it, otherwise localName, depending on the
		// parser's namespace settings.
		return qName != null && qName.length() > 0 ? qName : localName;
	}
}
