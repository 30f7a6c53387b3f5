/*
 * Turns a wallet response into a DigitalWallet and carries the daily scratcher, touch-catch,
 * privacy opt-out and daily catch values. Gson annotations name the JSON keys wallet and
 * PendingWallet for the two offer lists. adapt chooses one list by wallet type, converts each
 * PromotionObject to an offer, leaves out deleted originals and appends one copy per listed
 * instance, keeping offers and offersLight in step.
 */
package module.session.objects;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.util.CLog;

public class GetWalletObjectRequest extends RestObjectRequest{
	@Expose
	private boolean dailyScratchersEnabled;

	@Expose
	public TouchCatch touchCatch;

	public boolean isDailyScratchersEnabled() {
		return dailyScratchersEnabled;
	}

	/**
	 * Same shape as AppLoadObjectRequest.TouchCatch, minus touchType.
	 */
	public static class TouchCatch {

		public String touchValue;

		public long lastUpdated;

		public List<String> touchValues;
	}


	private boolean scratcherShareEnabled;
	private boolean userPrivacyOptOut;
	public boolean isUserPrivacyOptOut() {
		return userPrivacyOptOut;
	}
	private long daily_reset_time;
	private int daily_catch_left;
	public int touchLimitPerDay;

    @SerializedName("wallet")
	private List<PromotionObject> wallet;

    @SerializedName("PendingWallet")
	private List<PromotionObject> pendingWallet;

	public long getDaily_reset_time() {
		return daily_reset_time;
	}

	public void setDaily_reset_time(long daily_reset_time) {
		this.daily_reset_time = daily_reset_time;
	}

	public int getDaily_catch_left() {
		return daily_catch_left;
	}

	public void setDaily_catch_left(int daily_catch_left) {
		this.daily_catch_left = daily_catch_left;
	}

	public List<PromotionObject> getWallet() {
		return wallet;
	}

	public void setWallet(ArrayList<PromotionObject> wallet) {
		this.wallet = wallet;
	}

	public List<PromotionObject> getPendingWallet() {
		return pendingWallet;
	}

	public void setPendingWallet(ArrayList<PromotionObject> pendingWallet) {
		this.pendingWallet = pendingWallet;
	}

	public boolean isScratcherShareEnabled() {
		return scratcherShareEnabled;
	}

	public void setScratcherShareEnabled(boolean scratcherShareEnabled) {
		this.scratcherShareEnabled = scratcherShareEnabled;
	}

	/**
	 * A walletType matching the MobiiFeedObjectRequest string, ignoring case, selects wallet;
	 * anything else, including null, selects pendingWallet. A null list yields an empty wallet.
	 */
	public DigitalWallet adapt(String walletType, User user, Class<?> offerClass) {
		List<PromotionObject> newWalletRaw = new ArrayList<PromotionObject>();
		DigitalWallet newWallet = new DigitalWallet(walletType, user);
		if(MobiiFeedObjectRequest.toString("").equalsIgnoreCase(walletType)) {
			newWalletRaw = getWallet();
		} else {
			newWalletRaw = getPendingWallet();
		}

		if(newWalletRaw == null) return newWallet;

		for(PromotionObject walletObject : newWalletRaw) {
			DigitalOffer offer = null; 
			try {
				offer = walletObject.adapt(offerClass);

				// A deleted original is left out, but its instances below are still copied in. For
				// example, a deleted item with two instances adds two offers, while a live one
				// adds three.
				if ( !offer.isDeleted() ) {
					newWallet.offers.add(offer);
					newWallet.offersLight.add(offer.getOfferInfoLight());
				}

				//Duplicate Rules: each extra instance becomes its own offer copy
				if(walletObject.getInstances() != null && !walletObject.getInstances().isEmpty()) {
					List<PromotionObject> duplicateEntries = walletObject.getInstances();
					for (PromotionObject duplicate : duplicateEntries) {
						// offerClass must be a DigitalOffer subtype with an accessible no-argument
						// constructor. Otherwise the outer catch logs the error and the item's
						// remaining instances are skipped, keeping whatever was already added.
						DigitalOffer duplicateOffer = (DigitalOffer) offerClass.newInstance();
						duplicateOffer.setOfferInfoLight(new DigitalOfferLight());
						duplicateOffer.copyOffer(offer);

						duplicateOffer.getOfferInfoLight().setHeaders(offer.getOfferInfoLight().getHeaders());
						duplicateOffer.getOfferInfoLight().setTitle(offer.getOfferInfoLight().getTitle());
						duplicateOffer.getOfferInfoLight().setOfferId(offer.getOfferInfoLight().getOfferId());
						duplicateOffer.getOfferInfoLight().setSubTitle(offer.getOfferInfoLight().getSubTitle());
						duplicateOffer.getOfferInfoLight().setThumbnailUrl(offer.getOfferInfoLight().getThumbnailUrl());
						duplicateOffer.getOfferInfoLight().setExpiredDate(offer.getOfferInfoLight().getExpiredDate());
						duplicateOffer.getOfferInfoLight().setExpiredTime(offer.getOfferInfoLight().getExpiredTime());
						duplicateOffer.getOfferInfoLight().setIssuedTime(offer.getOfferInfoLight().getIssuedTime());
						duplicateOffer.getOfferInfoLight().setPromoFrom(offer.getOfferInfoLight().getPromoFrom());
						duplicateOffer.getOfferInfoLight().setFromImg(offer.getOfferInfoLight().getFromImg());
						duplicateOffer.getOfferInfoLight().setNetworkImg(offer.getOfferInfoLight().getNetworkImg());
						duplicateOffer.getOfferInfoLight().setBrand(offer.getOfferInfoLight().getBrand());
						duplicateOffer.getOfferInfoLight().setSeen(offer.getOfferInfoLight().isSeen());

						// Copies take status 1 when the original is redeemed, else 0.
						if ( offer.isRedeemed() )  {
							duplicateOffer.getOfferInfoLight().setStatus(1);
						} else {
							duplicateOffer.getOfferInfoLight().setStatus(0);
						}

						// Both formats are rebuilt for every instance from the
						// MobiiFeedObjectRequest strings.
						SimpleDateFormat format = new SimpleDateFormat(MobiiFeedObjectRequest.toString(""));
						SimpleDateFormat formatToBeDisplayed = new SimpleDateFormat(MobiiFeedObjectRequest.toString(""));
						Date tmpTime = null;
						try {
							// Null or empty dates leave the copy's date fields untouched. A date
							// matching the MobiiFeedObjectRequest pattern is taken as epoch
							// milliseconds via Long.parseLong; others are parsed by format and
							// shown through formatToBeDisplayed. The setters run only after
							// parsing succeeds, so a ParseException leaves just
							// promotionWalletAddedDate, set to 0.
							if(duplicate.getPromotionWalletAddedDate() != null && !(duplicate.getPromotionWalletAddedDate().isEmpty())){
								if(duplicate.getPromotionWalletAddedDate().matches(MobiiFeedObjectRequest.toString(""))) { 
									long timeLong = Long.parseLong(duplicate.getPromotionWalletAddedDate());
									tmpTime = new Date(timeLong);
								} else {
									tmpTime = format.parse(duplicate.getPromotionWalletAddedDate());
								}

								duplicateOffer.setPromoWalletAddedDate(duplicate.getPromotionWalletAddedDate());
								duplicateOffer.getOfferInfoLight().setPromotionDateAdded(formatToBeDisplayed.format(tmpTime));
								duplicateOffer.getOfferInfoLight().setPromotionWalletAddedDate(tmpTime.getTime());
								duplicateOffer.getOfferInfoLight().setPromoWalletAddedDate(duplicate.getPromotionWalletAddedDate());
							}
						} catch (ParseException e) {
							CLog.e(MobiiFeedObjectRequest.toString(""),  Log.getStackTraceString(e));
							duplicateOffer.getOfferInfoLight().setPromotionWalletAddedDate(0L);
						}

						// The one-time redeem code comes from the instance, so each copy carries
						// its own code.
						duplicateOffer.setUpc(duplicate.getOneTimeRedeemCode());
						newWallet.offers.add(duplicateOffer);
						newWallet.offersLight.add(duplicateOffer.getOfferInfoLight());	
					}
				}	
			} catch (Exception e) {
				// Errors are logged and the loop continues with the next wallet entry.
				CLog.e(MobiiFeedObjectRequest.toString(""),  Log.getStackTraceString(e));
			}
		}
		
		return newWallet;
	}

}
