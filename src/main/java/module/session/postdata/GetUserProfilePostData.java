/*
 * Carries a user profile request: identity, device info, secret key and udid go to the logged
 * request superclass, and only userToken is added here.
 */
package module.session.postdata;

public class GetUserProfilePostData extends AbstractLoggedRequestPostData {

    public String userToken;


    public GetUserProfilePostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfoPostData, String userSecrKey, String udid, String userToken) {
        super(appIdentity, deviceInfoPostData, userSecrKey, udid);
        this.userToken = userToken;
    }
}
