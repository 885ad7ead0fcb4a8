/*
 * Helpers for the HTTP response handlers: one renders headers as text for log lines, the other
 * parses a byte response into an XML DOM.
 */
package tw.com.velnolia.app.httpclient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Utils {
	/**
	 * Null gives an empty string and an empty array gives {}; two headers A=1 and B=2 give
	 * {[A::1],[B::2]}.
	 */
	public static String headerToString(Header[] headers){
		StringBuffer str = new StringBuffer();
		if (headers != null) {
			str.append("{");
			for(Header header : headers){
				str.append("[");
				str.append(header.getName()).append("::").append(header.getValue());
				str.append("]").append(",");
			}
			if (headers.length > 0) {
				// Drops the comma left after the last header.
				str.replace(str.length()-1, str.length(), "");
			}
			str.append("}");
		}
		return str.toString();
	}
	
	/**
	 * Decodes the bytes with the given charset, cuts everything up to and including the first ?>
	 * when the text contains <?, then re-encodes with the same charset before parsing; an unknown
	 * charset name throws UnsupportedEncodingException.
	 */
	public static Document responseXMLContent(byte[] response, String encoding) throws ParserConfigurationException, UnsupportedEncodingException, SAXException, IOException {
		String cnt = new String(response,encoding);
		if(cnt.indexOf("<?")>=0){
			StringBuffer buff = new StringBuffer(cnt.length());
			int declarationEnd = cnt.indexOf("?>")+2;
			buff.append(cnt.substring(declarationEnd));
			cnt = buff.toString();
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		// keep external entities in the response from being resolved, where the parser supports it
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}

		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(cnt.getBytes(encoding)));
	}
}
