/*
 * Contracts between the library and its host: the two init outcomes, the init callback with any
 * error codes, the catch-offer callback and the main-activity check.
 */
package me.actv8.core;

import java.util.List;

import me.actv8.core.classes.DigitalOffer;

import module.session.SessionInterface;

public interface CoreInterface {

	enum InitState {
		INITIALIZED,
		FAILED
	}

	interface OnInitListener {
		void onInitDone(InitState state, SessionInterface.ErrorCode... errorCode);
	}

	interface OfferListener {
		void onNewOffer(List<DigitalOffer> newOffer, SessionInterface.CatchItemStatus status);
	}

	interface ActivityInfo {
		boolean isMainActivity();
	}
}
