/*
 * Background SOAP 1.1 call to the get_app_name_listbanner operation with this app's package name,
 * returning each property of the response object as a string. Any transport, parse or SOAP error,
 * or a response that is not a SoapObject, ends in null rather than an exception.
 */
package images.tovideo.adsbanner;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

class getAppNameListbanner extends AsyncTask<Void, Void, String[]> {
    /**
     * Permits everything; doInBackground installs it on its own worker thread so StrictMode does
     * not flag the network call.
     */
    static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    protected String[] doInBackground(Void... urls) {
        String res[]=null;

        StrictMode.setThreadPolicy(policy);
        String Name_space ="ns_applistby_apppackagename";  //set namespace
        String Methodname="get_app_name_listbanner";
        SoapObject request = new SoapObject(Name_space, Methodname);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("apppackagename");
        propertyInfo.setValue(Constants.PACKAGE_NAME);
        request.addProperty(propertyInfo);


        envelope.setOutputSoapObject(request);
        // Encodes the request in the form ASP.NET .asmx services expect.
        envelope.dotNet = true;

        String url = "http://apps.example/applist/ws_applist.asmx?WSDL";

        HttpTransportSE androidHttpTranport = new HttpTransportSE(url);
        try {
            // The SOAP action is the namespace followed by the method name and must match the
            // request built above.
            androidHttpTranport.call("ns_applistby_apppackagename/get_app_name_listbanner", envelope);
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }

        try {
            SoapObject response = (SoapObject) envelope.getResponse(); //get response from web service

            // An empty response gives an empty array, not null, so an empty list and a failure
            // stay distinct.
            res = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                res[i] = response.getProperty(i).toString();
            }

        } catch (SoapFault ex) {
            return null;

        }
        catch (Exception es) {
            return null;
        }

        return res;

    }
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

    }
}
