/*
 * Holds a payload combining the userSecrKey and udid kept by BasicIdPostData with an app identity,
 * device details and the deprecated email and password fields.
 */
package module.session.postdata;

public class AbstractIdentityPostData extends BasicIdPostData {
    public AppIdentityPostData appIdentity;
    @Deprecated
    public String userPassword;
    @Deprecated
    public String userEmail;
    public DeviceInfoPostData device;

    public AbstractIdentityPostData(String userSecrKey, String udid,
                                    AppIdentityPostData appIdentity,
                                    String userEmail, String userPassword,
                                    DeviceInfoPostData deviceInfo) {
        // The parent constructor stores userSecrKey and udid, so only the remaining four fields
        // are set here.
        super(userSecrKey, udid);
        this.appIdentity = appIdentity;
        this.userEmail = userEmail;
        this.userPassword = userPassword;
        this.device = deviceInfo;
    }
}
