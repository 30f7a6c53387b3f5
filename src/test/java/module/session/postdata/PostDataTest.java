/*
 * Plain JUnit, without Robolectric, checking that post-data classes serialize to a single name and
 * value pair whose value is JSON. The wallet, catch and email-validation requests use
 * AbstractPostData.POST_DATA and embed the app identity and device info built once as fields.
 * only() asserts that single pair and its name, then parses the value. A second test checks which
 * birth years SyndicateUserPostData keeps.
 */
package module.session.postdata;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import org.apache.http.NameValuePair;
import org.junit.Test;

public class PostDataTest {
    private final AppIdentityPostData app = new AppIdentityPostData("own", "1.0", "2", "debug", "key");
    /**
     * The fourth and fifth arguments are coordinates; "1.5" comes back as the device's "latit"
     * field.
     */
    private final DeviceInfoPostData device = new DeviceInfoPostData("dev", "android", "15", "1.5", "2.5", "en");

    /**
     * Fails unless there is exactly one pair, and then returns its value as a JSON object.
     */
    private static JsonObject only(List<NameValuePair> pairs, String name) {
        assertEquals(1, pairs.size());
        assertEquals(name, pairs.get(0).getName());
        return JsonParser.parseString(pairs.get(0).getValue()).getAsJsonObject();
    }

    @Test
    public void getPostDataSendsTheRequestAsJson() {
        JsonObject wallet = only(new GetWalletPostData(app, device, "sk", "ud", "tok", "main", "7").getPostData(),
                AbstractPostData.POST_DATA);
        assertEquals("tok", wallet.get("userToken").getAsString());
        assertEquals("sk", wallet.get("userSecrKey").getAsString());
        assertEquals("key", wallet.getAsJsonObject("appIdentity").get("apiKey").getAsString());
        assertEquals("1.5", wallet.getAsJsonObject("device").get("latit").getAsString());

        JsonObject caught = only(new CatchPromotionPostData_new(app, device, CatchPromotionPostData_new.TriggerType.AUDIO,
                "42", CatchPromotionPostData_new.TriggerMode.AUTO, "f", "tok", "sk", "ud").getPostData(),
                AbstractPostData.POST_DATA);
        // Enum values are sent by name.
        assertEquals("AUDIO", caught.get("trigger_type").getAsString());
        assertEquals("AUTO", caught.get("mode").getAsString());

        JsonObject email = only(new EmailValidationPostData("sk", "ud", app, device, "ann@example.org").getPostData(),
                AbstractPostData.POST_DATA);
        assertEquals("ann@example.org", email.get("userEmail").getAsString());
        assertEquals("key", email.getAsJsonObject("appIdentity").get("apiKey").getAsString());

        // the identity's parameter name is a hidden string
        assertEquals("own", only(app.getPostData(), "").get("sdkOwner").getAsString());
    }

    @Test
    public void syndicateUserKeepsOnlyAValidBirthYear() {
        assertEquals("1990", new SyndicateUserPostData(app, device, "u", "k", "1990", 1, "i", "ik", "uid").userBirthYear);
        // A blank year such as " " is dropped to null, while "1990" is kept as given.
        assertNull(new SyndicateUserPostData(app, device, "u", "k", " ", 1, "i", "ik", "uid").userBirthYear);
    }
}
