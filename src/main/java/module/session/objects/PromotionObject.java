/*
 * Holds a promotion as read from the backend's JSON and turns it into a DigitalOffer of a class
 * the caller picks, with a DigitalOfferLight summary attached. adapt creates the offer by
 * reflection and copies the id, redeem code, wallet date and flags onto it. It then fills the
 * image, video and thumbnail from the first media entries that carry them. Finally it builds the
 * light object from the display fields and sets it on the offer.
 */
package module.session.objects;

import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;

// A promotion as the server sends it; adapt turns it into an offer
public class PromotionObject extends JSONObjectBased {
	public String promotionId;
	public String title;
	public String subTitle;
	public String brand;
	public String promoFrom;
	public String fromImg;
	public String networkImg;
	public String thumbnailUrl;
	public PromotionHeader headers;
	public MainMedia mainMedia;
	public String expiredDate;
	public long expiredTime;
	public long issuedTime;
	public boolean seen;
	public boolean redeemed;
	public boolean deleted;
	public String oneTimeRedeemCode;
	public String promotionWalletAddedDate;
	/**
	 * Nested promotions of the same shape, exposed only through getInstances; adapt does not read
	 * them.
	 */
	public List<PromotionObject> instances;

	public List<PromotionObject> getInstances() {
		return instances;
	}

	public String getPromotionWalletAddedDate() {
		return promotionWalletAddedDate;
	}

	public String getOneTimeRedeemCode() {
		return oneTimeRedeemCode;
	}

	/**
	 * offerClass must be a DigitalOffer type with a public no-argument constructor; a failed
	 * creation or a failed cast is caught and rethrown as IllegalArgumentException with the cause
	 * kept.
	 */
	public DigitalOffer adapt(Class<?> offerClass) {
		DigitalOffer offer;
		try {
			offer = (DigitalOffer) offerClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(offerClass + " is not a DigitalOffer with a public no-argument constructor", e);
		}
		offer.setOfferId(promotionId);
		// The one-time redeem code goes into the offer's UPC slot.
		offer.setUpc(oneTimeRedeemCode);
		offer.setPromoWalletAddedDate(promotionWalletAddedDate);
		offer.setRedeemed(redeemed);
		offer.setDeleted(deleted);
		// The top-level thumbnailUrl wins, and a media thumbnail is used only when it is null.
		String thumbnail = thumbnailUrl;
		if (mainMedia != null && mainMedia.getMediaList() != null) {
			for (MediaObject media : mainMedia.getMediaList()) {
				if (media == null) continue;
				// Each value is set only while the offer still reports none, so the first non-null
				// value wins: for media entries with images null, A and B, the image becomes A.
				if (offer.getImageUrl() == null) offer.setImageUrl(media.getImage());
				if (offer.getVideoUrl() == null) offer.setVideoUrl(media.getVideo());
				if (thumbnail == null) thumbnail = media.getThumbnail();
			}
		}

		DigitalOfferLight light = new DigitalOfferLight();
		light.setHeaders(headers);
		light.setTitle(title);
		light.setOfferId(promotionId);
		light.setSubTitle(subTitle);
		light.setThumbnailUrl(thumbnail);
		light.setExpiredDate(expiredDate);
		light.setExpiredTime(expiredTime);
		light.setIssuedTime(issuedTime);
		light.setPromoFrom(promoFrom);
		light.setFromImg(fromImg);
		light.setNetworkImg(networkImg);
		light.setBrand(brand);
		light.setSeen(seen);
		// Redeemed maps to status 1, anything else to 0.
		light.setStatus(redeemed ? 1 : 0);
		// The raw string is always kept; the numeric form is set only for an all-digit string, so
		// "12345" is parsed but "" or "12a" is skipped, and a digit string beyond long's range
		// makes parseLong throw NumberFormatException out of adapt.
		light.setPromoWalletAddedDate(promotionWalletAddedDate);
		// the added date comes as milliseconds since 1970
		if (promotionWalletAddedDate != null && promotionWalletAddedDate.matches("\\d+"))
			light.setPromotionWalletAddedDate(Long.parseLong(promotionWalletAddedDate));
		// The light object is attached only after all its fields are filled.
		offer.setOfferInfoLight(light);
		return offer;
	}

	// One item of a promotion's main media
	public static class MediaObject extends JSONObjectBased {
		public String type;
		public String image;
		public String video;
		public String thumbnail;

		public void setType(String type) {
			this.type = type;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getVideo() {
			return video;
		}

		public void setVideo(String video) {
			this.video = video;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
	}
}
