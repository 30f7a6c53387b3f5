package module.session.postdata;

public class AbstractIdentityPostData extends BasicIdPostData {
    public AppIdentityPostData appIdentity;
    @Deprecated
    public String userPassword;
    @Deprecated
    public String userEmail;
    public DeviceInfoPostData device;

    public AbstractIdentityPostData(String usk, String uuid,
                                    AppIdentityPostData appIdentity,
                                    String userEmail, String userPassword,
                                    DeviceInfoPostData deviceInfo) {
        super(usk, uuid);
        this.appIdentity = appIdentity;
        this.userEmail = userEmail;
        this.userPassword = userPassword;
        this.device = deviceInfo;
    }
}
