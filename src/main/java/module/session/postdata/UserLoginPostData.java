/*
 * Builds a login request body: identity, device, email and password go through
 * AbstractIdentityPostData, and the login mode plus third-party account fields are stored here.
 */
package module.session.postdata;

public class UserLoginPostData extends AbstractIdentityPostData {
    public int accessBy;
    public int loginMethod;
    public String userFBID;
    public String userFBLink;
    public String twToken;
    public String twValue;
    public String twid;

    public UserLoginPostData(AppIdentityPostData appIdPostData, DeviceInfoPostData deviceInfoPostData, String userSecrKey, String udid,
                             String userEmail, String userPassword,
                             int accessBy, int loginMethod, String userFbId, String userFbLink,
                             String twToken, String twValue, String twid) {
        // The superclass takes key and udid first, so the arguments are reordered here relative to
        // this constructor's own parameter list.
        super(userSecrKey, udid, appIdPostData, userEmail, userPassword, deviceInfoPostData);
        // accessBy and loginMethod are stored as given with no range check; the five account
        // strings that follow may be null.
        this.accessBy = accessBy;
        this.loginMethod = loginMethod;
        this.userFBID = userFbId;
        this.userFBLink = userFbLink;
        this.twToken = twToken;
        this.twValue = twValue;
        this.twid = twid;
    }
}
