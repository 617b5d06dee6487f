package com.dramezo.api.service;

import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.LocaleInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.LocationUpdateRequest;
import com.dramezo.api.dto.LocationUpdateResponse;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.dto.ProfileImage;
import com.dramezo.api.dto.UserAttractionHistoryResponse;
import com.dramezo.api.dto.UserProfile;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.FileNotFoundException;
import com.dramezo.api.exception.PrivilegedActionException;
import com.dramezo.api.exception.ProfileImageBannedException;

import java.io.IOException;
import java.util.List;

/**
 * 사용자의 프로파일 조회 및 변경과 관련한 API
 */
public interface UserProfileService {

    /**
     * 사용자 프로파일 이미지를 새로 추가한다.
     */
    void addUserProfileImage(FileInfo image) throws AuthenticationException, IOException, FileNotFoundException, ProfileImageBannedException;

    /**
     * 닉네임을 업데이트 한다.
     * @param newNickname 새로운 닉네임
     * @return 사용자 프로파일
     */
    UserProfile changeNickname(String newNickname) throws AuthenticationException, IllegalArgumentException, PrivilegedActionException;

    /**
     * 대표 프로파일 이미지를 변경한다.
     *
     * @param  imageId 이미지 ID
     */
    void changeRepresentUserProfileImage(Long imageId) throws AuthenticationException;

    /**
     * 장소 정보를 업데이트한다.
     */
    @Deprecated
    Location updateLocation(LocationUpdateRequest request) throws AuthenticationException, IllegalArgumentException;

    /**
     * 장소 정보를 업데이트한다.
     */
    LocationUpdateResponse updateLocationV2(LocationUpdateRequest request) throws AuthenticationException, IllegalArgumentException;

    /**
     * 상대 사용자의 추가 프로파일 이미지들을 불러온다.
     */
    List<ProfileImage> getAdditionalPeerProfileImages(String userId) throws AuthenticationException;


    /**
     * 사용자 어트랙션 히스토리 정보를 불러온다.
     */
    UserAttractionHistoryResponse getUserAttractionHistoryList(PagedListRequest request) throws AuthenticationException, IllegalArgumentException;


    /**
     * 사용자의 프로파일을 불러온다.
     */
    UserProfile getUserProfile() throws AuthenticationException, IOException;

    /**
     * 지정한 이미지가 허용된 이미지인지 체크한다.
     */
    boolean checkAdmissibleImage(String imageUrl) throws AuthenticationException;

    /**
     * 기존 userProfileImage 를 삭제한다.
     */
    void deleteUserProfileImage(Long imageId) throws AuthenticationException;

    /**
     * 로그인 제공자의 프로필 사진으로 프로파일 이미지를 다시 불러온다.
     */
    UserProfile reloadUserProfileImageFromLoginProvider() throws AuthenticationException, IOException;

    /**
     * 쿨포인트를 초기화한다.
     */
    UserProfile resetCoolPoint() throws AuthenticationException, IOException;

    /**
     * 상대가 내 프로필을 보았다는 알림을 보내도록 요청한다.
     */
    void sendNotificationForProfileViewed(String peerUserId) throws AuthenticationException, IllegalArgumentException;

    /**
     * 사용자가 지정한 이름을 Simple name 으로 설정한다.
     */
    @Deprecated
    void updateSimpleName(String simpleName) throws AuthenticationException, IllegalArgumentException;

    /**
     * 사용자가 지정한 유니크 프로파일 설정 여부를 변경한다.
     */
    UserProfile updateUniqueProfileState(boolean active) throws AuthenticationException, PrivilegedActionException;

    /**
     * 사용자 프로파일 전체를 backend 에 업데이트한다.
     *
     * @see #changeNickname(String)
     * @see #updateUniqueProfileState(boolean)
     */
    @Deprecated
    void updateUserProfile(UserProfile userProfile) throws AuthenticationException, IOException;

    /**
     * 사용자가 지정한 언어에 대한 상태를 업데이트한다.
     */
    void updateUserLanguage(LocaleInfo localeInfo) throws AuthenticationException;

    /**
     * 사용자 프로파일 이미지를 변경한다.
     */
    void updateUserProfileImage(FileInfo image) throws AuthenticationException, IOException;

    /**
     * 사용자의 상태 메시지를 업데이트한다.
     */
    void updateUserProfileMessage(String newMessage) throws AuthenticationException, IOException;

    /**
     * 사용자가 지정한 장소를 설정한다.
     */
    Location updateSelectedLocation(Location selectedLocation) throws AuthenticationException, IllegalArgumentException;
}
