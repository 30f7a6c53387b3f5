/*
 * Wraps a list of PromotionObject.MediaObject entries; because the list is private, the inherited
 * toString reaches it through a getter lookup.
 */
package module.session.objects;

import java.util.ArrayList;

public class MainMedia extends JSONObjectBased {
	private ArrayList<PromotionObject.MediaObject> mediaList;

	public ArrayList<PromotionObject.MediaObject> getMediaList() {
		return mediaList;
	}

	public void setMediaList(ArrayList<PromotionObject.MediaObject> mediaList) {
		this.mediaList = mediaList;
	}
}
