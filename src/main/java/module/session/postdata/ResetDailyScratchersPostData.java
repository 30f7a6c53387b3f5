package module.session.postdata;

public class ResetDailyScratchersPostData extends AbstractLoggedRequestPostData {
    public String userToken;
    public String shareMethod;

    public ResetDailyScratchersPostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, String requestId, String requestKey,
                                        String userToken, String shareMethod) {
        super(appIdentityPostData, deviceInfoPostData, requestId, requestKey);
        this.userToken = userToken;
        this.shareMethod = shareMethod;
    }
}
