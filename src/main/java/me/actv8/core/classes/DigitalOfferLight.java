/*
 * Carries an offer's display data as the wallet list binds it: titles, images, brand, expiry,
 * issue time, status and the dates it was added to the wallet. Every field is a plain property
 * with no checks or conversion. Several values exist in two forms, a long and a String, each with
 * its own setter, so nothing here keeps the pairs in step. promotionDateAdded can be set but has
 * no getter in this class.
 */
package me.actv8.core.classes;

import java.util.Map;

public class DigitalOfferLight {
	private Map<String, String> headers;
	private String title;
	private String offerId;
	private String subTitle;
	private String thumbnailUrl;
	private String expiredDate;
	/**
	 * Expiry as a long, kept apart from the expiredDate text; each is set on its own.
	 */
	private long expiredTime;
	private long issuedTime;
	private String promoFrom;
	private String fromImg;
	private String networkImg;
	private String brand;
	private boolean seen;
	/**
	 * An int that this class stores without interpreting.
	 */
	private int status;
	private String promotionDateAdded;
	/**
	 * The wallet-added date as a long, separate from the String promoWalletAddedDate below.
	 */
	private long promotionWalletAddedDate;
	private String promoWalletAddedDate;

	// Accessor of a hidden string: returns it as it is
	public static String getTitle(String s) {
		return s;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public long getIssuedTime() {
		return issuedTime;
	}

	public void setIssuedTime(long issuedTime) {
		this.issuedTime = issuedTime;
	}

	public String getPromoFrom() {
		return promoFrom;
	}

	public void setPromoFrom(String promoFrom) {
		this.promoFrom = promoFrom;
	}

	public String getFromImg() {
		return fromImg;
	}

	public void setFromImg(String fromImg) {
		this.fromImg = fromImg;
	}

	public String getNetworkImg() {
		return networkImg;
	}

	public void setNetworkImg(String networkImg) {
		this.networkImg = networkImg;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPromotionDateAdded(String promotionDateAdded) {
		this.promotionDateAdded = promotionDateAdded;
	}

	public long getPromotionWalletAddedDate() {
		return promotionWalletAddedDate;
	}

	public void setPromotionWalletAddedDate(long promotionWalletAddedDate) {
		this.promotionWalletAddedDate = promotionWalletAddedDate;
	}

	public String getPromoWalletAddedDate() {
		return promoWalletAddedDate;
	}

	public void setPromoWalletAddedDate(String promoWalletAddedDate) {
		this.promoWalletAddedDate = promoWalletAddedDate;
	}
}
