package module.session.postdata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import module.session.objects.MainMedia;
import module.session.objects.MainMediaDeserializer;
import module.session.objects.PromotionHeader;
import module.session.objects.PromotionHeaderDeserializer;
import module.session.objects.StringDeserializer;

// A request to the backend; getPostData encodes it as name/value pairs
public abstract class AbstractPostData {
    // name of the parameter that carries a request as JSON
    public static final String POST_DATA = "postData";

    // The Gson both ways with the backend: writes requests, reads answers with the deserializers for their types
    public static Gson getBackendCommunicationGson() {
        return new GsonBuilder()
                .registerTypeAdapter(PromotionHeader.class, new PromotionHeaderDeserializer())
                .registerTypeAdapter(MainMedia.class, new MainMediaDeserializer())
                .registerTypeAdapter(String.class, new StringDeserializer())
                .create();
    }

    // The whole request as one JSON-encoded parameter
    public List<NameValuePair> getPostData() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair(POST_DATA, getBackendCommunicationGson().toJson(this)));
        return postData;
    }
}
