/*
 * Streams the session as XML through StAX. Each transaction's writable String, int and Date bean
 * properties become attributes, followed by request and response elements. Reflection and XML
 * failures are rethrown as IOException.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;

import java.beans.*;
import java.io.*;
import java.util.*;

import javax.xml.stream.*;

/**
 * session/transaction: the plain properties as attributes, then request and response, each of header(name, value)s
 * and a base64 body.
 */
public class XmlSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			w.writeStartDocument("UTF-8", "1.0");
			w.writeStartElement("session");
			for (Transaction t : session.getTransactions()) {
				w.writeStartElement("transaction");
				// This is the importer's own property list, so both sides use the same attribute
				// names.
				for (PropertyDescriptor p : XmlSessionImporter.properties()) {
					Object v = p.getReadMethod().invoke(t);
					if (v != null) {
						// Null values are left out; a Date is written as epoch milliseconds and
						// anything else in its string form.
						w.writeAttribute(p.getName(), "" + (v instanceof Date ? ((Date) v).getTime() : v));
					}
				}
				part(w, "request", t.getRequestHeader(), t.getRequestBody());
				part(w, "response", t.getResponseHeader(), t.getResponseBody());
				w.writeEndElement();
			}
			w.writeEndDocument();
			w.close();
		} catch (ReflectiveOperationException | IntrospectionException | XMLStreamException e) {
			throw new IOException(e);
		}
	}

	private static void part(XMLStreamWriter w, String name, HttpFields fields, byte[] body) throws XMLStreamException {
		w.writeStartElement(name);
		for (String[] f : fields != null ? fields : new HttpFields()) {
			w.writeEmptyElement("header");
			w.writeAttribute("name", f[0]);
			w.writeAttribute("value", f[1]);
		}
		// A null body writes no body element, so the importer leaves that body null; base64 keeps
		// binary bytes valid as XML text.
		if (body != null) {
			w.writeStartElement("body");
			w.writeCharacters(Base64.getEncoder().encodeToString(body));
			w.writeEndElement();
		}
		w.writeEndElement();
	}
}
