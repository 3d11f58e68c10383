// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the SOAP 1.1 request from the
// SoapObject set as output, and reads the reply's Body into SoapObjects (or a SoapFault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** ASMX style: the parameters are written in the method's namespace. */
    public boolean dotNet;

    Object bodyOut;
    Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the reply's body element (the "...Result"), or null when it has none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
            return null;
        }
        // ksoap2 returns a Vector of all the children when the body element has more than one;
        // this stub returns only the first.
        return ((SoapObject) bodyIn).getProperty(0);
    }

    @Override
    public byte[] createRequestData() throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String tag = dotNet ? request.name : "n0:" + request.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // ksoap2 also declares the i, d and c prefixes (XML Schema instance, XML Schema and SOAP
        // encoding) on the Envelope; this stub declares only v.
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>');
            if (property.value != null) {
                xml.append(escape(property.value.toString()));
            }
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</").append(tag).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes("UTF-8");
    }

    @Override
    public void parseResponse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        bodyIn = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
                    Object body = readElement(parser);
                    if (fault) {
                        bodyIn = new SoapFault(child(body, "faultcode"), child(body, "faultstring"));
                    } else {
                        bodyIn = body;
                    }
                }
                return;
            }
            readElement(parser); // a Header
        }
        throw new XmlPullParserException("SOAP reply without a Body", parser, null);
    }

    /** Reads the element at the parser: a SoapObject of its children, or its text if it has only text. */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo child = new PropertyInfo();
                child.name = parser.getName();
                child.value = readElement(parser);
                element.addProperty(child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the SOAP reply", parser, null);
            }
        }
        if (element.getPropertyCount() == 0 && text.toString().trim().length() > 0) {
            // ksoap2 gives a text leaf as a SoapPrimitive, whose toString is the text; this stub
            // gives the String itself.
            return text.toString();
        }
        return element;
    }

    private static String child(Object element, String name) {
        if (element instanceof SoapObject) {
            for (PropertyInfo property : ((SoapObject) element).properties) {
                if (name.equals(property.name)) {
                    return String.valueOf(property.value);
                }
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
