/*
 * Holds a promotions response: the promotion list with daily reset time, catches left, touch limit
 * and a scratcher-share flag. All but the public touchLimitPerDay have accessors. adapt converts
 * the list into DigitalOffer objects of a caller-chosen class.
 */
package module.session.objects;

import java.util.ArrayList;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;

public class GetPromotionObjectRequest extends RestObjectRequest{

	private boolean scratcherShareEnabled;
	private long daily_reset_time;
	private int daily_catch_left;
	private List<PromotionObject> promotions;
	public int touchLimitPerDay;

	public boolean isScratcherShareEnabled() {
		return scratcherShareEnabled;
	}
	public void setScratcherShareEnabled(boolean scratcherShareEnabled) {
		this.scratcherShareEnabled = scratcherShareEnabled;
	}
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
	public List<PromotionObject> getPromotion() {
		return promotions;
	}

	public void setPromotion(List<PromotionObject> promotion) {
		this.promotions = promotion;
	}

	/**
	 * adapt from PromotionObjectRequest to the DigitalOffer
	 */
	public List<DigitalOffer> adapt(Class<?> adaptClass){
		// Converts each promotion in list order with PromotionObject.adapt, one offer per entry.
		// Unlike the wallet adapters, it neither expands instances nor drops deleted offers, and a
		// null list makes promotions.size() throw NullPointerException.
		List<PromotionObject> promotions = this.getPromotion();

		ArrayList<DigitalOffer> digitialOffers = new ArrayList<DigitalOffer>();
		for(int i = 0;i < promotions.size();i++){
			digitialOffers.add(promotions.get(i).adapt(adaptClass));
		}
		return digitialOffers;

	}

	/**
	 * Package-private static holder of a user's gender, age and location with plain accessors.
	 */
	static class UserDetails {
		private String user_gender;
		private int userAge;
		private String userLocation;

		public String getUser_gender() {
			return user_gender;
		}
		public void setUser_gender(String user_gender) {
			this.user_gender = user_gender;
		}
		public int getUserAge() {
			return userAge;
		}
		public void setUserAge(int userAge) {
			this.userAge = userAge;
		}
		public String getUserLocation() {
			return userLocation;
		}
		public void setUserLocation(String userLocation) {
			this.userLocation = userLocation;
		}

	}

}
