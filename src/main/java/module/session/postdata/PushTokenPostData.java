/*
 * Builds a push-token request body: the constructor hands identity, device, key and udid to
 * AbstractLoggedRequestPostData, then stores the user token and push token.
 */
package module.session.postdata;

public class PushTokenPostData extends AbstractLoggedRequestPostData {
    public String userToken;
    public String pushToken;

    public PushTokenPostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, String userSecrKey, String udid,
                             String userToken, String pushToken) {
        // The superclass constructor runs first, so the two token fields are assigned only after
        // the inherited fields are set.
        super(appIdentityPostData, deviceInfoPostData, userSecrKey, udid);
        this.userToken = userToken;
        this.pushToken = pushToken;
    }
}
