package module.session.postdata;

public class GetUserProfilePostData extends AbstractLoggedRequestPostData {

    public String userToken;


    public GetUserProfilePostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfoPostData, String clientId, String clientKey, String userToken) {
        super(appIdentity, deviceInfoPostData, clientId, clientKey);
        this.userToken = userToken;
    }
}
