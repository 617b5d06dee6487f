package com.torsano.common;

import com.dramezo.api.dto.SimpleFriendInfo;
import com.dramezo.api.event.broker.PeerProfile;

public final class UserProfiles {

	/**
	 * Create a new user profile which replaces the thumbnail url and profile image url with
	 * singleUrl,
	 * leaving the remaining properties intact.
	 *
	 * @param basedOn   the original user profile
	 * @param singleUrl both url
	 * @return the result
	 */
	public static UserProfile2 ofSingleUrl(UserProfile2 basedOn, String singleUrl) {
		// Both image getters return the same singleUrl. Returns null when basedOn is null.
		return ofUrls(basedOn, singleUrl, singleUrl);
	}

	/**
	 * create a user profile based on the passed in one, who has a different thumbnail url and
	 * profile image url
	 *
	 * @param basedOn         user profile
	 * @param thumbnailUrl    thumbnail; small profile
	 * @param profileImageUrl large profile
	 * @return the new profile
	 */
	public static UserProfile2 ofUrls(UserProfile2 basedOn, String thumbnailUrl,
			String profileImageUrl) {
		// Null in gives null out, so callers must handle a null profile.
		if(basedOn == null) {
			return null;
		}
		return new UserProfile2() {
			@Override
			public String getThumbnailUrl() {
				return thumbnailUrl;
			}

			@Override
			public String getProfileImageUrl() {
				return profileImageUrl;
			}

			@Override
			public String getGender() {
				// Gender is read from basedOn on every call, not copied when the wrapper is
				// created.
				return basedOn.getGender();
			}
		};
	}

	/**
	 * Adapts a PeerProfile. Each getter reads from profile at call time. Null in gives null out.
	 */
	public static UserProfile2 fromPeerProfile(PeerProfile profile) {
		if(profile == null) {
			return null;
		}
		return new UserProfile2() {
			@Override
			public String getThumbnailUrl() {
				return profile.getThumbnailImageUrl();
			}

			@Override
			public String getProfileImageUrl() {
				return profile.getProfileImageUrl();
			}

			@Override
			public String getGender() {
				return profile.getGender();
			}
		};
	}

	/**
	 * The small image maps to the thumbnail and the large image to the profile image. Null in
	 * gives null out.
	 */
	public static UserProfile2 fromFriendInfo(SimpleFriendInfo info) {
		if(info == null) {
			return null;
		}
		return new UserProfile2() {
			@Override
			public String getThumbnailUrl() {
				return info.getSmallProfileImageUrl();
			}

			@Override
			public String getProfileImageUrl() {
				return info.getLargeProfileImageUrl();
			}

			@Override
			public String getGender() {
				return info.getGender();
			}
		};
	}
}
