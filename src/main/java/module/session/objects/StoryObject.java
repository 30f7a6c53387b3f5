package module.session.objects;

// One item of the feed
public class StoryObject extends JSONObjectBased {
	public String storyId;
	public String title;
	public String text;
	public String image;
	public String video;
	public String link;
	public long timestamp;
}
