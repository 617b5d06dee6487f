/*
 * Read-only profile data: thumbnail URL, profile image URL and gender.
 */
package com.torsano.common;

public interface UserProfile2 {

	String getThumbnailUrl();

	String getProfileImageUrl();

	String getGender();
}
