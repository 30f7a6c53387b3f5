/*
 * Pairs an app identity with device info in one payload that, unlike the BasicIdPostData
 * subclasses, carries no userSecrKey or udid.
 */
package module.session.postdata;

public class AppLoadPostData extends AbstractPostData {
    public AppIdentityPostData appIdentity;
    public DeviceInfoPostData deviceInfo;

    public AppLoadPostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfo) {
        this.appIdentity = appIdentity;
        this.deviceInfo = deviceInfo;
    }
}
