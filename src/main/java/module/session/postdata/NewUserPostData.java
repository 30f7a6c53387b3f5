/*
 * Bundles an app identity and a device description into a new-user request body; the constructor
 * stores both references as given.
 */
package module.session.postdata;

public class NewUserPostData extends AbstractPostData {
    public AppIdentityPostData appIdentity;
    public DeviceInfoPostData device;

    public NewUserPostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData) {
        this.device = deviceInfoPostData;
        this.appIdentity = appIdentityPostData;
    }
}
