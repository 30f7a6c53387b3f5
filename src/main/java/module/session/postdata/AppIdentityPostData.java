/*
 * Describes the calling app by SDK owner, app and SDK versions, build type and API key, and turns
 * itself into form parameters by serialising the whole object to JSON with Gson under one name.
 */
package module.session.postdata;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppIdentityPostData extends AbstractPostData {
    /**
     * SerializedName fixes each JSON key to the current field name, so renaming a field does not
     * change the keys sent.
     */
    @SerializedName("sdkOwner")
    public String sdkOwner;
    @SerializedName("appVersion")
    public String appVersion;
    @SerializedName("sdkVersion")
    public String sdkVersion;
    @SerializedName("buildType")
    public String buildType;
    @SerializedName("apiKey")
    public String apiKey;

    /**
     * Leaves every field null; Gson skips null fields by default, so they are absent from the
     * JSON.
     */
    public AppIdentityPostData() {
    }

    public AppIdentityPostData(String sdkOwner, String appVersion, String sdkVersion, String buildType, String apiKey) {
        this.sdkOwner = sdkOwner;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.buildType = buildType;
        this.apiKey = apiKey;
    }

    @Override
    public List<NameValuePair> getPostData() {
        // A new single-entry list is built on each call.
        List<NameValuePair> postData = new ArrayList<>();
        Gson gson = new Gson();
        // the whole identity is sent as a single JSON-encoded value
        postData.add(new BasicNameValuePair(UserRegistrationPostData.setSource(""), gson.toJson(this)));
        return postData;
    }
}
