/*
 * Abstract base that adds app identity and device info to the userSecrKey and udid stored by
 * BasicIdPostData; subclasses pass all four up through this constructor.
 */
package module.session.postdata;

public abstract class AbstractLoggedRequestPostData extends BasicIdPostData {
    public DeviceInfoPostData device;
    public AppIdentityPostData appIdentity;

    public AbstractLoggedRequestPostData(AppIdentityPostData appIdentity,
                                         DeviceInfoPostData device,
                                         String userSecrKey,
                                         String udid) {
        super(userSecrKey, udid);
        this.appIdentity = appIdentity;
        this.device = device;
    }

}
