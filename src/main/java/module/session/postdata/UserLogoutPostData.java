/*
 * Builds a logout request body holding key and udid through BasicIdPostData, plus app identity,
 * device and user token.
 */
package module.session.postdata;

public class UserLogoutPostData extends BasicIdPostData{
    public AppIdentityPostData appIdentity;
    public DeviceInfoPostData device;
    public String userToken;

    public UserLogoutPostData(String userSecrKey, String udid, AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, String userToken) {
        // BasicIdPostData takes only key and udid, so app identity and device are kept in this
        // class's own fields.
        super(userSecrKey, udid);
        this.appIdentity = appIdentityPostData;
        this.device = deviceInfoPostData;
        this.userToken = userToken;
    }
}
