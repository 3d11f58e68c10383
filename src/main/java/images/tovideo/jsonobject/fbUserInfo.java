/*
 * Gson fills Name from the JSON key "name" when deserializing.
 */
package images.tovideo.jsonobject;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class fbUserInfo implements Serializable {
    @SerializedName("name")
    public String Name;
}
