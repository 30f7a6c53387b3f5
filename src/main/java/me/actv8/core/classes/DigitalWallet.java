/*
 * Holds one user's offers from one source as two lists, the full offers and their light forms,
 * which add, delete, replace and clear operations change together. updateWallet replaces the
 * contents with another wallet's offers, but only when that wallet has the same User reference and
 * an equal source. addItem, addItems and deleteItem change single entries. After each change, the
 * affected offers are stored in walletChanges and every registered WalletListener gets the source,
 * the change count and that list. The listener set is created on the first registration.
 */
package me.actv8.core.classes;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.actv8.core.util.CLog;

public class DigitalWallet {
	private static final String TAG = DigitalWallet.class.getSimpleName();	
	/**
	 * Builds a log tag by joining the class name, the getTitle("") result and the line number of
	 * the stack frame at index 3 of the current thread's trace.
	 */
	private static String TAG(){
		return TAG +DigitalOfferLight.getTitle("") + Thread.currentThread().getStackTrace()[3].getLineNumber();
	}

	// Members
	private String walletTime = DigitalOfferLight.getTitle("");
	private String source;
	private User user;

	//All the offers in the wallet
	public List<DigitalOffer> offers;
	/**
	 * Holds the getOfferInfoLight result for each offer in offers, and is kept in step by every
	 * method that adds or removes offers.
	 */
	public List<DigitalOfferLight> offersLight;

	public User getUser() {
		return user;
	}
	public List<DigitalOffer> getWalletList() {
		return offers;
	}

	private List<DigitalOffer> walletChanges;
	private Set<WalletListener> mWalletListener;

	public DigitalWallet(String source,User user) {
		this.user = user;
		this.source = source;
		offers = new ArrayList<DigitalOffer>();
		offersLight = new ArrayList<DigitalOfferLight>();

	}
	/**
	 * Searches linearly and returns the first offer whose id equals the given id, or null; id must
	 * be non-null since equals is called on it.
	 */
	private DigitalOffer has(String id){
		Iterator<DigitalOffer> itrW = offers.iterator();
		while(itrW.hasNext()){
			DigitalOffer offer = itrW.next();
			if(id.equals(offer.getOfferId())){
				return offer;
			}
		}
		return null;
	}

	public void updateWallet(DigitalWallet newWallet) throws Exception {
		// Compares by reference, so an equal but separate User object still throws.
		if (user != newWallet.user) {
			throw new Exception(DigitalOfferLight.getTitle("")
					+ user 
					+DigitalOfferLight.getTitle("") 
					+ user +"");
		}

		if (walletChanges == null)
			walletChanges = new ArrayList<DigitalOffer>();
		// The list is created once and reused here, so clearing it drops the previous change set.
		walletChanges.clear();

		if (source.equals(newWallet.getSource())) {
			// Each incoming offer is collected, and any stored offer with the same id is removed
			// together with its light form.
			for (DigitalOffer offer : newWallet.offers) {
				try {
					DigitalOffer tmpOffer = has(offer.getOfferId());
					if(tmpOffer != null){
						offers.remove(tmpOffer);
						offersLight.remove(tmpOffer.getOfferInfoLight());
					}
					walletChanges.add(offer);
				}
				catch(Exception e){
					CLog.e(DigitalOfferLight.getTitle(""), Log.getStackTraceString(e));
					throw e;
				}

			}
		} else {
			// another source's wallet changes nothing here
			return;
		}
		
		// Both lists are emptied and refilled from the collected offers, so they end up holding
		// exactly the new wallet's offers in its order; old {A,B} and new {B,C} give {B,C}, and
		// listeners get size 2.
		offers.clear();
		offersLight.clear();
		for (DigitalOffer offer : walletChanges) {
			offers.add(offer);
			offersLight.add(offer.getOfferInfoLight());
		}

		notifyWalletChanged();

	}

	public String getWalletTime() {
		return walletTime;
	}

	public int getWalletSize() {
		return offers.size();
	}

	public DigitalOffer getWalletItem(int idx) throws IndexOutOfBoundsException {
		DigitalOffer offer = null;

		// An index past the end yields null; a negative index reaches get and its exception is
		// logged and rethrown.
		if (idx >= offers.size()) {
			return offer;// null
		}

		try {
			offer = offers.get(idx);
		} catch (IndexOutOfBoundsException e) {
			CLog.e(TAG(), e.getMessage());
			throw e;
		}
		return offer;
	}

	public void addOnWalletChangedListener(WalletListener listener) {
		if (mWalletListener == null)
			mWalletListener = new HashSet<WalletListener>();

		mWalletListener.add(listener);
	}

	public void removeOnWalletChangedListener(WalletListener listener) {
		if (mWalletListener == null)
			return;

		mWalletListener.remove(listener);
	}

	private void notifyWalletChanged() {
		// Nothing is sent until a listener is registered and a change list exists.
		if (walletChanges == null || mWalletListener == null) return;
		
		int size = walletChanges.size();
		Iterator<WalletListener> itrListener = mWalletListener.iterator();
		while (itrListener.hasNext()) {
			WalletListener listener = itrListener.next();
			listener.onWalletChanged(source,size, walletChanges);
		}

	}

	public List<DigitalOfferLight> getLightList() {
		return offersLight;
	}

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public void clearWallet() {
		if(offers != null)
			offers.clear();
		
		if(offersLight != null)
			offersLight.clear();
	}

	public void deleteItem(DigitalOffer offer) {

		CLog.i(TAG, DigitalOfferLight.getTitle("")+ offer.getOfferId());

		// If no stored offer equals this one, the method falls back to matching by id and removes
		// the stored instance; an unknown id returns without notifying.
		if (!offers.contains(offer)) {
			DigitalOffer todelete = null;
			for (DigitalOffer mOffer : offers) {
				if (mOffer.getOfferId().equals(offer.getOfferId())) {
					todelete = mOffer;
					break;
				}
			}
			if (todelete == null)
				return;
			else {
				offers.remove(todelete);
				offersLight.remove(todelete.getOfferInfoLight());
				walletChanges = new ArrayList<DigitalOffer>(Arrays.asList(todelete));
			}
		} else {
			offers.remove(offer);
			offersLight.remove(offer.getOfferInfoLight());
			walletChanges = new ArrayList<DigitalOffer>(Arrays.asList(offer));
		}
		notifyWalletChanged();
	}

	public void addItem(DigitalOffer offer) {

		// Skips an offer that is equal to or shares an id with a stored one.
		if (offers.contains(offer)) {
			return;
		}

		boolean exist = false;
		for (DigitalOffer mOffer : offers) {
			if (mOffer.getOfferId().equals(offer.getOfferId())) {
				exist = true;
				break;
			}
		}

		if (exist)
			return;
		else {
			offers.add(offer);
			offersLight.add(offer.getOfferInfoLight());
			walletChanges = new ArrayList<DigitalOffer>(Arrays.asList(offer));
		}
		notifyWalletChanged();		
	}

	public void addItems(List<DigitalOffer> offer) {
		if (offers.contains(offer))
			return;

		boolean exist = false;
		// Offers already present by equals are skipped; listeners are still notified, with size 0,
		// when nothing is added.
		walletChanges = new ArrayList<DigitalOffer>();
		for (DigitalOffer mOffer : offer) {

			if (offers.contains(mOffer)) {
				continue;
			}
			offers.add(mOffer);
			offersLight.add(mOffer.getOfferInfoLight());
			walletChanges.add(mOffer);
		}

		notifyWalletChanged();		
	}

	// Listeners
	public interface WalletListener {
		void onWalletChanged(String src, int size, List<DigitalOffer> offerList);
	}
}
