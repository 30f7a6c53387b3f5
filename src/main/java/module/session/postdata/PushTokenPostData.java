package module.session.postdata;

public class PushTokenPostData extends AbstractLoggedRequestPostData {
    public String userToken;
    public String pushToken;

    public PushTokenPostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, String requestId, String requestKey,
                             String userToken, String pushToken) {
        super(appIdentityPostData, deviceInfoPostData, requestId, requestKey);
        this.userToken = userToken;
        this.pushToken = pushToken;
    }
}
