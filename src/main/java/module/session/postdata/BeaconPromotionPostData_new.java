/*
 * Extends the logged-request payload with trigger type, mode, value and function, a beaconUID and
 * a userToken, reusing the TriggerType and TriggerMode types nested in CatchPromotionPostData_new.
 */
package module.session.postdata;

public class BeaconPromotionPostData_new extends AbstractLoggedRequestPostData {
	public String userToken;
	public CatchPromotionPostData_new.TriggerType trigger_type;
	public CatchPromotionPostData_new.TriggerMode mode;
	public String beaconUID;
	public String trigger_val;
	public String trigger_func;

	/**
	 * Argument order differs from field order: triggerVal sits between triggerType and mode, and
	 * userSecrKey and udid come last, so callers must follow this order because many are plain
	 * Strings.
	 */
	public BeaconPromotionPostData_new(AppIdentityPostData appIdentity,
	                                     DeviceInfoPostData deviceInfo,
	                                     CatchPromotionPostData_new.TriggerType triggerType,
	                                     String triggerVal,
	                                     CatchPromotionPostData_new.TriggerMode mode,
	                                     String beaconUID,
	                                     String triggerFunc,
	                                     String userToken,
	                                       String userSecrKey,
	                                       String udid) {
		super(appIdentity, deviceInfo, userSecrKey, udid);
		this.trigger_type = triggerType;
		this.mode = mode;
		this.trigger_val = triggerVal;
		this.beaconUID = beaconUID;
		this.trigger_func = triggerFunc;
		this.userToken = userToken;
	}

}
