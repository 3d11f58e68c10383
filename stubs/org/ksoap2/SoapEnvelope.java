// Stand-in for ksoap2-android's SoapEnvelope (not served by any registry): the SOAP version
// constant and the two steps a transport needs, writing the request and reading the reply.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document, UTF-8. */
    public abstract byte[] createRequestData() throws IOException;

    /** Reads a reply document; a SOAP Fault in it is kept for the caller. */
    public abstract void parseResponse(InputStream in) throws XmlPullParserException, IOException;
}
