/*
 * Extends Place with a rating, the creator's thumbnail URL and three lists: the place's pictures,
 * nearby photos and nearby people. updatePlaceData refills the single-value fields from JSON. The
 * lists grow through the add methods and are emptied by clear or by their own clear methods, and
 * the is*Url methods tell which held image a URL belongs to.
 */
package com.zalrano.library;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Detail of one place: the place, its rating and creator, its pictures, nearby photos and nearby people.
 */
public class PlaceData extends Place implements Serializable {

	private static final long serialVersionUID = 1L;

	public float rating;
	public String creator_thumbnail_url;

	/**
	 * The lists are created with the object and never reassigned, so the getters never return null
	 * and always hand back the live list.
	 */
	private ArrayList<PlaceImage> placePics = new ArrayList<PlaceImage>();
	private ArrayList<PlaceNearPhoto> placeNearPhoto = new ArrayList<PlaceNearPhoto>();
	private ArrayList<PlaceNearPeople> placeNearPeople = new ArrayList<PlaceNearPeople>();

	public PlaceData() {
	}

	/**
	 * Place fields as Place(JSONObject) reads them, plus "rating" and "creator_thumbnail_url".
	 */
	public void updatePlaceData(JSONObject json) {
		// A null json leaves every field as it was.
		if (json != null) {
			id = json.optString("id");
			name = json.optString("name");
			thumbnail_url = json.optString("thumbnail_url");
			display_name = json.optString("display_name");
			member_since = json.optString("member_since");
			lat = json.optDouble("lat");
			lon = json.optDouble("lon");
			distance = json.optString("distance");
			creation_datetime = json.optString("creation_datetime");
			// A missing or non-numeric "rating" becomes 0, while lat and lon have no default, so
			// an absent value becomes NaN through optDouble.
			rating = (float) json.optDouble("rating", 0);
			creator_thumbnail_url = json.optString("creator_thumbnail_url");
		}
	}

	public void clear() {
		placePics.clear();
		// Empties all three lists, the two nearby ones through their own clear methods.
		photoclear();
		peopleclear();
	}

	public ArrayList<PlaceImage> getPlacePics() {
		return placePics;
	}

	public PlaceImage getPlacePic(int idx) {
		// An index outside 0..size-1 gives null instead of throwing; with 3 pictures, both 3 and
		// -1 give null.
		return idx >= 0 && idx < placePics.size() ? placePics.get(idx) : null;
	}

	public int getPlacePicSize() {
		return placePics.size();
	}

	public void addPlacePic(PlaceImage pic) {
		placePics.add(pic);
	}

	public boolean isThumbUrl(String url) {
		// A null URL never matches; otherwise each picture's thumbnail_url is compared with
		// equals, and the first match returns true.
		if (url != null) {
			for (PlaceImage pic : placePics) {
				if (url.equals(pic.thumbnail_url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as isThumbUrl, but against each picture's full URL from getPictureURL.
	 */
	public boolean isPicUrl(String url) {
		if (url != null) {
			for (PlaceImage pic : placePics) {
				if (url.equals(pic.getPictureURL())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isCreatorThumbUrl(String url) {
		return url != null && url.equals(creator_thumbnail_url);
	}

	public ArrayList<PlaceNearPhoto> getPlaceNearPhoto() {
		return placeNearPhoto;
	}

	public void addPlaceNearPhoto(PlaceNearPhoto photo) {
		placeNearPhoto.add(photo);
	}

	public void photoclear() {
		placeNearPhoto.clear();
	}

	public ArrayList<PlaceNearPeople> getPlaceNearPeople() {
		return placeNearPeople;
	}

	public void addPlaceNearPeople(PlaceNearPeople people) {
		placeNearPeople.add(people);
	}

	public void peopleclear() {
		placeNearPeople.clear();
	}
}
