/*
 * Pulls events from the XML with DTD support off. A transaction element creates a transaction and
 * sets its properties from the attributes. Request and response elements each install an empty
 * header set, and header and body elements go to the response once its header set exists,
 * otherwise to the request, so the request must come first. The end of each transaction element
 * adds it to the session.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;

import java.beans.*;
import java.io.*;
import java.util.*;

import javax.xml.stream.*;

/**
 * Reads what XmlSessionExporter writes.
 */
public class XmlSessionImporter {
	public Session importSession(File file, Session session) throws IOException {
		Session s = session != null ? session : new Session();
		try (InputStream in = new FileInputStream(file)) {
			XMLInputFactory f = XMLInputFactory.newInstance();
			f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader r = f.createXMLStreamReader(in);
			Transaction t = null;
			while (r.hasNext()) {
				if (r.next() == XMLStreamReader.END_ELEMENT && r.getLocalName().equals("transaction")) {
					s.addTransaction(t);
				} else if (r.isStartElement()) {
					switch (r.getLocalName()) {
					case "transaction":
						t = new Transaction();
						for (PropertyDescriptor p : properties()) {
							String v = r.getAttributeValue(null, p.getName());
							Class<?> c = p.getPropertyType();
							if (v != null) {
								// Attributes are converted by property type: int through
								// Integer.valueOf, Date from epoch milliseconds and String as is;
								// a missing attribute leaves the default.
								p.getWriteMethod().invoke(t, c == int.class ? Integer.valueOf(v) : c == Date.class ? new Date(Long.parseLong(v)) : v);
							}
						}
						break;
					case "request":
						t.setRequestHeader(new HttpFields());
						break;
					case "response":
						t.setResponseHeader(new HttpFields());
						break;
					case "header":
						(t.getResponseHeader() != null ? t.getResponseHeader() : t.getRequestHeader()).addField(r.getAttributeValue(null, "name"), r.getAttributeValue(null, "value"));
						break;
					case "body":
						// The MIME decoder ignores line breaks in the text, and getElementText
						// reads up to the body's end tag.
						byte[] b = Base64.getMimeDecoder().decode(r.getElementText());
						if (t.getResponseHeader() != null) {
							t.setResponseBody(b);
						} else {
							t.setRequestBody(b);
						}
					}
				}
			}
		} catch (ReflectiveOperationException | IntrospectionException | XMLStreamException e) {
			throw new IOException(e);
		}
		return s;
	}

	/**
	 * Collects Transaction's own bean properties, not Object's, that have a setter and are of type
	 * String, int or Date.
	 */
	static List<PropertyDescriptor> properties() throws IntrospectionException {
		List<PropertyDescriptor> l = new ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor p : Introspector.getBeanInfo(Transaction.class, Object.class).getPropertyDescriptors()) {
			if (p.getWriteMethod() != null && List.of(String.class, int.class, Date.class).contains(p.getPropertyType())) {
				l.add(p);
			}
		}
		return l;
	}
}
