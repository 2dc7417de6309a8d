package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads what XmlSessionExporter writes.
 */
public class XmlSessionImporter {
	public Session importSession(File file, Session session) throws IOException {
		Session s = session != null ? session : new Session();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList l = f.newDocumentBuilder().parse(file).getElementsByTagName("transaction");
			for (int i = 0; i < l.getLength(); i++) {
				Element e = (Element) l.item(i);
				Transaction t = new Transaction();
				for (PropertyDescriptor p : properties()) {
					String v = e.getAttribute(p.getName());
					Class<?> c = p.getPropertyType();
					if (!v.isEmpty()) {
						p.getWriteMethod().invoke(t, c == int.class ? Integer.valueOf(v) : c == Date.class ? new Date(Long.parseLong(v)) : v);
					}
				}
				HttpFields[] fields = { new HttpFields(), new HttpFields() };
				byte[][] bodies = new byte[2][];
				for (int j = 0; j < 2; j++) {
					Element part = (Element) e.getElementsByTagName(j == 0 ? "request" : "response").item(0);
					NodeList hs = part.getElementsByTagName("header");
					for (int k = 0; k < hs.getLength(); k++) {
						fields[j].addField(((Element) hs.item(k)).getAttribute("name"), ((Element) hs.item(k)).getAttribute("value"));
					}
					NodeList b = part.getElementsByTagName("body");
					bodies[j] = b.getLength() > 0 ? Base64.getMimeDecoder().decode(b.item(0).getTextContent()) : null;
				}
				t.setRequestHeader(fields[0]);
				t.setRequestBody(bodies[0]);
				t.setResponseHeader(fields[1]);
				t.setResponseBody(bodies[1]);
				s.addTransaction(t);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		return s;
	}

	/**
	 * The transaction's writable String, int and Date properties.
	 */
	static List<PropertyDescriptor> properties() throws Exception {
		List<PropertyDescriptor> l = new ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor p : Introspector.getBeanInfo(Transaction.class, Object.class).getPropertyDescriptors()) {
			Class<?> c = p.getPropertyType();
			if (p.getWriteMethod() != null && (c == String.class || c == int.class || c == Date.class)) {
				l.add(p);
			}
		}
		return l;
	}
}
