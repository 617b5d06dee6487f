/*
 * Immutable peer profile of a name, location, gender and one thumbnail URL, which ChatRoomInfo
 * builds for its rooms.
 */
package com.torsano.model;

import com.dramezo.api.dto.Location;
import com.torsano.base.AzarSerializable;
import com.torsano.common.UserProfile2;

public class ProfileInfo implements AzarSerializable, UserProfile2 {

    private static final long serialVersionUID = 7462238121237796890L;

	private final String username;
	private final Location location;
	private final String gender;
	private final String thumbnailUrl;

	public ProfileInfo(String username, Location location, String gender, String thumbnail) {
		this.username = username;
		this.location = location;
		this.gender = gender;
		this.thumbnailUrl = thumbnail;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Returns the same thumbnail URL, since no separate full-size image is kept.
	 */
	@Override
	public String getProfileImageUrl() {
		return thumbnailUrl;
	}

	@Override
	public String getGender() {
		return gender;
	}

}
