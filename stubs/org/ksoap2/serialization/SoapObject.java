// Stand-in for ksoap2-android's SoapObject: an element with a namespace, a name and ordered
// children (a request's parameters, or a reply's elements: text leaves are Strings).
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    String namespace;
    String name;
    ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }
}
