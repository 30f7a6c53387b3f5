package me.actv8.example;

import module.Trigger.abstractClasses.AbstractTrigger;

/** The app's trigger source: fires the code it is given (e.g. one typed in, or carried by a watermark). */
public class ExampleTrigger extends AbstractTrigger {

	public void fire(String code) {
		TriggerData data = new TriggerData();
		data.id = code;
		data.trigger = "TOUCH";
		data.isValid = true;
		dispatchTriggerEvent(new CodeTriggerEvent(this, data, true));
	}
}
