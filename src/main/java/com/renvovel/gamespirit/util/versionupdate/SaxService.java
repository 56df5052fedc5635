/*
 * Parses an XML string with a SAX parser whose XmlHandler collects entries for the given node
 * name, and returns them as a list of string maps. Any exception during encoding, setup or parsing
 * is printed and yields null.
 */
package com.renvovel.gamespirit.util.versionupdate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SaxService {
	
	@SuppressWarnings("rawtypes")
	public static List<Map<String,String>> ReadXML(String dataXML ,String nodeName){
		try {
			// The text is encoded to UTF-8 bytes before parsing, and a null dataXML throws here
			// and returns null.
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(dataXML.getBytes("utf-8")));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止解析外部实体，不支持这些特性的解析器忽略
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser parser = factory.newSAXParser();
			XmlHandler handler = new XmlHandler(nodeName);
			parser.parse(bis,handler);
			// The list is whatever XmlHandler gathered during the parse, so an empty list means no
			// matching node was found.
			return handler.getList();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}

}
