/*
 * Holds one offer's identity, media links and wallet flags; the display fields sit in a separate
 * DigitalOfferLight. Setters store values as given, with no checks. copyOffer moves every scalar
 * field from another offer, so a subclass such as DigitalOfferXT.adapt can fill its own instance
 * and then set the light info in a separate step.
 */
package me.actv8.core.classes;

public class DigitalOffer {
	private String offerId;
	private String imageUrl;
	private String videoUrl;
	private String upc;
	private String promoWalletAddedDate;
	private boolean redeemed;
	private boolean deleted;
	/**
	 * Stored by reference; DigitalOfferXT.adapt passes the same object to the new offer, so both
	 * offers share one light record.
	 */
	private DigitalOfferLight offerInfoLight;

	public DigitalOffer() {
	}

	// Copies everything but the light info, which the caller keeps its own
	public void copyOffer(DigitalOffer other) {
		offerId = other.offerId;
		imageUrl = other.imageUrl;
		videoUrl = other.videoUrl;
		upc = other.upc;
		promoWalletAddedDate = other.promoWalletAddedDate;
		redeemed = other.redeemed;
		deleted = other.deleted;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getPromoWalletAddedDate() {
		return promoWalletAddedDate;
	}

	public void setPromoWalletAddedDate(String promoWalletAddedDate) {
		this.promoWalletAddedDate = promoWalletAddedDate;
	}

	public boolean isRedeemed() {
		return redeemed;
	}

	public void setRedeemed(boolean redeemed) {
		this.redeemed = redeemed;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public DigitalOfferLight getOfferInfoLight() {
		return offerInfoLight;
	}

	public void setOfferInfoLight(DigitalOfferLight offerInfoLight) {
		this.offerInfoLight = offerInfoLight;
	}
}
