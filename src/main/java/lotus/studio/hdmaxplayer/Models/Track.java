/*
 * A video entry's metadata, held as strings plus an order number and a favorite flag, that can
 * move between Android components as a Parcel or through Java serialization. The Parcel
 * constructor and writeToParcel must keep the same field order, because a Parcel is read back
 * strictly in the order it was written. Equality and hashing look at four fields only (id, path,
 * artwork and title). Two tracks that differ only in bucket, duration or dates therefore count as
 * the same.
 */
package lotus.studio.hdmaxplayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Track implements Parcelable, Serializable {

	private String trackId;
	private String title;
	private String artwork;
	private String filePath;
	private String type;
	private int order;
	/**
	 * Starts as true for a track built with the no-arg constructor; the Parcel constructor
	 * replaces it with the written flag.
	 */
	private boolean favorite = true;
	/**
	 * duration and publishedAt start as empty strings rather than null for tracks filled in
	 * through setters.
	 */
	private String duration = "";
	private String dateAdded;
	private String bucketId;
	private String publishedAt = "";
	private String bucketName;
	public Track() {

	}

	/**
	 * Reads all twelve fields in writeToParcel's order: id, title, bucket id, bucket name, type,
	 * duration, artwork, path, favorite, order, date added and publishedAt. A new field must be
	 * added at the same place in both methods.
	 */
	public Track(Parcel orig) {
		trackId = orig.readString();
		title = orig.readString();
		bucketId = orig.readString();
		bucketName = orig.readString();
		type = orig.readString();
		duration = orig.readString();
		artwork = orig.readString();
		filePath = orig.readString();
		// The flag travels as an int: 1 means true and any other value means false.
		favorite = orig.readInt() == 1;
		order = orig.readInt();
		dateAdded = orig.readString();
		publishedAt = orig.readString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}


	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getArtwork() {
		return artwork;
	}

	public void setArtwork(String artwork) {
		this.artwork = artwork;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	/**
	 * Nothing special such as a file descriptor is written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is not consulted; every field is written on every call.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackId);
		dest.writeString(title);
		dest.writeString(bucketId);
		dest.writeString(bucketName);
		dest.writeString(type);
		dest.writeString(duration);
		dest.writeString(artwork);
		dest.writeString(filePath);
		dest.writeInt(favorite ? 1 : 0);
		dest.writeInt(order);
		dest.writeString(dateAdded);
		// Writing through string concatenation means the Parcel always receives a non-null string
		// for this field.
		dest.writeString("" + publishedAt);
	}

	/**
	 * Required by Parcelable: Android reads this static field to rebuild Track objects and arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Compares only trackId, filePath, artwork and title, each in a null-safe way: two nulls
	 * match, and null against non-null does not. Because the classes must match exactly, an
	 * instance of a subclass is never equal to a plain Track.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Track other = (Track) obj;
		if (trackId == null) {
			if (other.trackId != null)
				return false;
		} else if (!trackId.equals(other.trackId))
			return false;
		if (filePath == null) {
			if (other.filePath != null)
				return false;
		} else if (!filePath.equals(other.filePath))
			return false;
		if (artwork == null) {
			if (other.artwork != null)
				return false;
		} else if (!artwork.equals(other.artwork))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	public String getDuration() {
		return duration;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the title unchanged; the adapters use it for the text shown in rows.
	 */
	public String getDisplayTitle() {
		return title;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	/**
	 * Combines the same four fields as equals with the usual 31 multiplier, counting null as 0, so
	 * equal tracks always get the same hash code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((trackId == null) ? 0 : trackId.hashCode());
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		result = prime * result + ((artwork == null) ? 0 : artwork.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}
}
