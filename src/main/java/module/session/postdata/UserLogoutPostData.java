package module.session.postdata;

public class UserLogoutPostData extends BasicIdPostData{
    public AppIdentityPostData appIdentity;
    public DeviceInfoPostData device;
    public String userToken;

    public UserLogoutPostData(String identityId, String identityKey, AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, String userToken) {
        super(identityId, identityKey);
        this.appIdentity = appIdentityPostData;
        this.device = deviceInfoPostData;
        this.userToken = userToken;
    }
}
