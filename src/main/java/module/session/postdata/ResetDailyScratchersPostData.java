/*
 * Builds a request body for resetting daily scratchers from the shared logged-request fields plus
 * a user token and a share method string.
 */
package module.session.postdata;

public class ResetDailyScratchersPostData extends AbstractLoggedRequestPostData {
    public String userToken;
    public String shareMethod;

    public ResetDailyScratchersPostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, String userSecrKey, String udid,
                                        String userToken, String shareMethod) {
        // The first four arguments go to AbstractLoggedRequestPostData in the same order they
        // arrive; the last two are stored on this class unchanged.
        super(appIdentityPostData, deviceInfoPostData, userSecrKey, udid);
        this.userToken = userToken;
        this.shareMethod = shareMethod;
    }
}
