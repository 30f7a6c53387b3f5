package module.session.postdata;

public class GetCatchHistoryPostData extends AbstractLoggedRequestPostData {

    public String userToken;
    public String limit;
    public String offset;


    public GetCatchHistoryPostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfoPostData, String clientId, String clientKey, String userToken, String limit, String offset) {
        super(appIdentity, deviceInfoPostData, clientId, clientKey);
        this.userToken = userToken;
        this.limit = limit;
        this.offset = offset;
    }
}
