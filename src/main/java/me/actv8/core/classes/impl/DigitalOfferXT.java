/*
 * Turns a plain DigitalOffer into this subtype by copying its fields and sharing its light info.
 */
package me.actv8.core.classes.impl;

import me.actv8.core.classes.DigitalOffer;

public class DigitalOfferXT extends DigitalOffer {

	public static DigitalOfferXT adapt(DigitalOffer offer) {
		DigitalOfferXT xt = new DigitalOfferXT();
		xt.copyOffer(offer);
		xt.setOfferInfoLight(offer.getOfferInfoLight());
		return xt;
	}
}
