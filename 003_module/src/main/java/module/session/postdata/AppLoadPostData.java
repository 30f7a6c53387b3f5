package module.session.postdata;

class AppLoadPostData extends AbstractPostData {
    public AppIdentityPostData appIdentity;
    public DeviceInfoPostData deviceInfo;

    public AppLoadPostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfo) {
        this.appIdentity = appIdentity;
        this.deviceInfo = deviceInfo;
    }
}
