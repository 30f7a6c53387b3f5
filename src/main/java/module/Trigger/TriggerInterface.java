/*
 * A trigger source's contract: one listener receives its code trigger events and its STARTED,
 * STOPPED or ERROR status.
 */
package module.Trigger;

import module.Trigger.abstractClasses.AbstractTrigger;

public interface TriggerInterface {

	void setOnTriggerEventListener(OnCodeTriggerEventListener eventListener);

	interface OnCodeTriggerEventListener {
		void onTriggerEvent(AbstractTrigger.CodeTriggerEvent event);

		void onTriggerStatus(TriggerStatus status);
	}

	enum TriggerStatus {
		STARTED,
		STOPPED,
		ERROR
	}
}
