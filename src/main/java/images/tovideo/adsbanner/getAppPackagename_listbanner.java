/*
 * Background SOAP 1.1 call to get_app_package_and_appname_listbanner with this app's package name,
 * converting each response property to a string; any network, XML or SOAP failure returns null.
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

class getAppPackagename_listbanner extends AsyncTask<Void, Void, String[]> {
    /**
     * doInBackground sets this permit-all policy on the worker thread before making the network
     * call.
     */
    static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    protected String[] doInBackground(Void... urls) {
        String res[]=null;
        StrictMode.setThreadPolicy(policy);
        String Name_space ="ns_applistby_apppackagename";  //set namespace
        String Methodname="get_app_package_and_appname_listbanner";
        SoapObject request = new SoapObject(Name_space, Methodname);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("apppackagename");
        propertyInfo.setValue(Constants.PACKAGE_NAME);
        request.addProperty(propertyInfo);


        envelope.setOutputSoapObject(request);
        // Makes ksoap2 encode the request for an ASP.NET .asmx service.
        envelope.dotNet = true;

        String url = "http://apps.example/applist/ws_applist.asmx?WSDL";

        // Unlike the name and description tasks, this transport gets a 5000 ms timeout, so a slow
        // server ends in SocketTimeoutException and a null result.
        HttpTransportSE androidHttpTranport = new HttpTransportSE(url,5000);
        try {
            androidHttpTranport.call("ns_applistby_apppackagename/get_app_package_and_appname_listbanner", envelope);
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }

        try {
            // A response that is not a SoapObject throws ClassCastException, caught below as null.
            SoapObject response = (SoapObject) envelope.getResponse(); //get response from web service
            // One entry per property in server order; zero properties give an empty array.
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
}
