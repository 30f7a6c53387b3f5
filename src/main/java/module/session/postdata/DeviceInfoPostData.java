/*
 * Holds strings that describe the local device and turns itself into request parameters:
 * getPostData serializes the whole object with the backend Gson instance and wraps the JSON in a
 * one-element list.
 */
package module.session.postdata;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Encodes the information about the local device sent to the backend.
 */
public class DeviceInfoPostData extends AbstractPostData {
    public String device;
    public String platform;
    public String os;
    public String latit;
    public String longit;
    public String locale;

    /**
     * Leaves every field null until it is assigned directly.
     */
    public DeviceInfoPostData() {
        super();
    }

    public DeviceInfoPostData(String device, String platform, String os, String latit, String longit, String locale) {
        this.device = device;
        this.platform = platform;
        this.os = os;
        this.latit = latit;
        this.longit = longit;
        this.locale = locale;
    }

    @Override
    public List<NameValuePair> getPostData() {
        // A new list is built on each call, so field changes made between calls appear in the next
        // JSON.
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();

        // The whole object is sent as a single JSON-encoded parameter
        postParams.add(new BasicNameValuePair(AbstractPostData.POST_DATA, AbstractPostData.getBackendCommunicationGson().toJson(this)));

        return postParams;
    }

}
