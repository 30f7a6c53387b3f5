/*
 * Turns a catch-history response into a DigitalWallet. The exposed catchHistory block holds the
 * items and paging strings, while the pending list is set separately. adapt picks one list by
 * wallet type, converts each PromotionObject to an offer, then appends one extra offer per listed
 * instance, so offers and offersLight grow in step.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;

import module.session.adapter.DigitalWalletAdapter;

public class GetCatchHistoryObjectRequest extends RestObjectRequest implements DigitalWalletAdapter {
	
	/**
	 * These fields are private and reached only through the outer class's getters, each of which
	 * needs catchHistory to be non-null.
	 */
	public class CatchHistory {
		private List<PromotionObject> items;
		private String currentOffset;
		private String totalNumberOfItems;
	}

	@Expose
	public CatchHistory catchHistory;

	private List<PromotionObject> pendingItems;

	public List<PromotionObject> getCatchHistory() {
		return catchHistory.items;
	}
	
	public String getCurrentOffset() {
		return catchHistory.currentOffset;
	}
	
	public String getTotalNumberOfItems() {
		return catchHistory.totalNumberOfItems;
	}
	
	/**
	 * Replaces the items inside the existing catchHistory, so catchHistory must already be set.
	 */
	public void setCatchHistory(ArrayList<PromotionObject> catchHistory) {
		this.catchHistory.items = catchHistory;
	}

	public List<PromotionObject> getPendingItems() {
		return pendingItems;
	}

	public void setPendingItems(ArrayList<PromotionObject> pendingItems) {
		this.pendingItems = pendingItems;
	}

	@Override
	public DigitalWallet adapt(String walletType, User user, Class<?> offerClass) {
		List<PromotionObject> newWalletRaw = new ArrayList<>();
		DigitalWallet newWallet = new DigitalWallet(walletType, user);
		if(MobiiFeedObjectRequest.toString("").equalsIgnoreCase(walletType)) {
			newWalletRaw = getCatchHistory();
		} else {
			newWalletRaw = getPendingItems();
		}

		if(newWalletRaw == null) return newWallet;

		for(PromotionObject walletObject : newWalletRaw) {
			DigitalOffer offer = null; 
			// Any exception in this block is printed and the loop moves on to the next item.
			// Offers already added for this item stay and its remaining instances are dropped,
			// which also happens when offerClass is not a DigitalOffer or newInstance cannot build
			// it.
			try {
				offer = walletObject.adapt(offerClass);
				newWallet.offers.add(offer);
				newWallet.offersLight.add(offer.getOfferInfoLight());

				//Duplicate Rules: each extra instance becomes its own offer copy
				if(walletObject.getInstances() != null && !walletObject.getInstances().isEmpty()) {
					List<PromotionObject> duplicateEntries = walletObject.getInstances();
					for (PromotionObject duplicate : duplicateEntries) {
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

						// Status is 1 when the original offer is redeemed and 0 otherwise, so
						// every copy mirrors the original's redemption.
						if ( offer.isRedeemed() )  {
							duplicateOffer.getOfferInfoLight().setStatus(1);
						} else {
							duplicateOffer.getOfferInfoLight().setStatus(0);
						}

						SimpleDateFormat format = new SimpleDateFormat(MobiiFeedObjectRequest.toString(""));
						SimpleDateFormat formatToBeDisplayed = new SimpleDateFormat(MobiiFeedObjectRequest.toString(""));
						Date tmpTime = null;
						try {
							// A null or empty added date leaves the copy's date fields as they
							// are. A value matching the MobiiFeedObjectRequest pattern is read as
							// epoch milliseconds, and any other value goes through format. On a
							// ParseException none of the four setters has run, so only
							// promotionWalletAddedDate is set, to 0.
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
							e.printStackTrace();
							duplicateOffer.getOfferInfoLight().setPromotionWalletAddedDate(0L);
						}

						// Each instance supplies its own one-time redeem code, the only
						// per-instance value besides the added date.
						duplicateOffer.setUpc(duplicate.getOneTimeRedeemCode());
						newWallet.offers.add(duplicateOffer);
						newWallet.offersLight.add(duplicateOffer.getOfferInfoLight());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return newWallet;
	}
	
}
