/*
 * Request data for catching a promotion: what kind of trigger fired, whether manually or
 * automatically, the trigger's value and function, and the user token. The parent class receives
 * the app identity, device info, secret key and udid.
 */
package module.session.postdata;

// The catch's post data: what triggered it, how and with which value
public class CatchPromotionPostData_new extends AbstractLoggedRequestPostData {
	public String userToken;
	public TriggerType trigger_type;
	public TriggerMode mode;
	public String trigger_val;
	public String trigger_func;

	public enum TriggerType {
		AUDIO, BEACON, TOUCH, PUSH
	}

	public enum TriggerMode {
		MANUAL, AUTO
	}

	public CatchPromotionPostData_new(AppIdentityPostData appIdentity,
	                                  DeviceInfoPostData deviceInfo,
	                                  TriggerType triggerType,
	                                  String triggerVal,
	                                  TriggerMode mode,
	                                  String triggerFunc,
	                                  String userToken,
	                                  String userSecrKey,
	                                  String udid) {
		// The parent must get the identity and credentials first; the trigger fields are then
		// stored unchanged, with nulls allowed.
		super(appIdentity, deviceInfo, userSecrKey, udid);
		this.trigger_type = triggerType;
		this.mode = mode;
		this.trigger_val = triggerVal;
		this.trigger_func = triggerFunc;
		this.userToken = userToken;
	}
}
