/*
 * Wraps a numeric session status together with key, udid, app identity and device in an
 * AbstractIdentityPostData body.
 */
package module.session.postdata;

public class SessionStatusPostData extends AbstractIdentityPostData {
    public int sess_status;

    public SessionStatusPostData(String userSecrKey, String udid, AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData, int sessStatus) {
        // The two null arguments sit where the login and syndicate bodies pass email and password,
        // so this body carries neither.
        super(userSecrKey, udid, appIdentityPostData, null, null, deviceInfoPostData);
        this.sess_status = sessStatus;
    }
}
