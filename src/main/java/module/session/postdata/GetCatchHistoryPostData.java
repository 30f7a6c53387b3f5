/*
 * Carries a catch history request: identity and device values go to the logged request superclass,
 * while the token, limit and offset are kept here as strings.
 */
package module.session.postdata;

public class GetCatchHistoryPostData extends AbstractLoggedRequestPostData {

    public String userToken;
    public String limit;
    public String offset;


    public GetCatchHistoryPostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfoPostData, String userSecrKey, String udid, String userToken, String limit, String offset) {
        super(appIdentity, deviceInfoPostData, userSecrKey, udid);
        this.userToken = userToken;
        this.limit = limit;
        this.offset = offset;
    }
}
