package module.session.postdata;

public class SessionStatusPostData extends AbstractIdentityPostData {
    public int sess_status;

    public SessionStatusPostData(String identityId, String identityKey, AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, int sessStatus) {
        super(identityId, identityKey, appIdentityPostData, null, null, deviceInfoPostData);
        this.sess_status = sessStatus;
    }
}
