/*
 * Background SOAP 1.1 call to get_app_desc_listbanner with this app's package name, returning the
 * response properties as strings, or null on any transport, parse or SOAP failure.
 */
package images.tovideo.adsbanner;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

class get_app_packagename_desc_listbanner extends AsyncTask<Void, Void, String[]> {


    /**
     * Unlike its two sibling tasks, this one sets no StrictMode policy and uses the transport's
     * default timeout, so it runs under the thread's existing policy.
     */
    protected String[] doInBackground(Void... urls) {
        String res[]=null;

        String Name_space ="ns_applistby_apppackagename";  //set namespace
        String Methodname="get_app_desc_listbanner";
        SoapObject request = new SoapObject(Name_space, Methodname);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("apppackagename");
        // Constants.PACKAGE_NAME is read at call time, so it must be set before execute.
        propertyInfo.setValue(Constants.PACKAGE_NAME);
        request.addProperty(propertyInfo);


        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        String url = "http://apps.example/applist/ws_applist.asmx?WSDL";

        HttpTransportSE androidHttpTranport = new HttpTransportSE(url);
        try {
            // The action string pairs the namespace with the method name and must stay in step
            // with them.
            androidHttpTranport.call("ns_applistby_apppackagename/get_app_desc_listbanner", envelope);
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }

        try {
            SoapObject response = (SoapObject) envelope.getResponse(); //get response from web service
            // Zero properties give an empty array rather than null.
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
    /**
     * Only defers to the base class; doInBackground publishes no progress.
     */
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

    }

}
