/*
 * Builds request descriptors for user endpoints: account info, invite links, user detail, token
 * refresh, device registration, identity checks, language and name settings, two-step checks,
 * deletion and contact lookups. Only getUserDetail sets the host explicitly. Every contact helper
 * ends in queryContacts. It maps its positional flags onto /user/contacts query parameters, then
 * appends each entry of a map supplied by the caller.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.scene.NetParams;
import com.cybezo.network.scene.NetParams.Get;
import com.cybezo.network.scene.NetParams.Post;
import com.serverconfig.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

public class UserApi {

    public static NetParams<UserInfo> getAccountInfo() {
        return NetParams.newBuilder().setBaseUrl("/user/account_info")
                .get().setResultType(UserInfo.class).build();
    }

    public static NetParams<DataTypes.InviteLinkResponse> createInviteLink(long expireTime) {
        return NetParams.newBuilder().setBaseUrl("/user/invite")
                .post().param("expire_time", expireTime)
                .setResultType(DataTypes.InviteLinkResponse.class).build();
    }

    /**
     * -1 means no folder, and then folder_id is not sent. Any other value, including 0, is sent.
     */
    public static NetParams<DataTypes.UserDetailBundle> getUserDetail(long mUserId, long FolderID) {
        Post.ParamsBuilder builder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/user/detail")
                .post().param("user_id", mUserId);
        if (FolderID != -1) {
            builder.param("folder_id", FolderID);
        }
        return builder.setResultType(DataTypes.UserDetailBundle.class).build();
    }

    public static NetParams<DataTypes.RefreshTokenBundle> refreshAuthToken(String refreshToken) {
        return NetParams.newBuilder().setBaseUrl("/user/refresh_auth_token")
                .post().param("refresh_token", refreshToken)
                .setResultType(DataTypes.RefreshTokenBundle.class).build();
    }

    /**
     * The arguments map by position onto queryContacts. isNeedOrganizationInfo fills the
     * include_users slot, contacts fills include_departments and groups fills include_groups.
     * exclude_inactive, exclude_self and include_user_departments_info are all sent as true, and
     * review_id goes in through the map.
     */
    public static NetParams<DataTypes.ContactsItemBundle> searchReviewContacts(String searchString, long review_id, boolean isNeedOrganizationInfo, boolean contacts, boolean groups, int pageNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("review_id", review_id);
        return queryContacts(params, isNeedOrganizationInfo, contacts, groups, true, true, searchString, pageNumber, true);
    }

    public static NetParams<DataTypes.RegisterDeviceBundle> registerDevice(String deviceToken, String currentAppVersion) {
        return NetParams.newBuilder().setBaseUrl("/user/device_register")
                .post().param("device_token", deviceToken)
                .param("current_app_version", currentAppVersion)
                .param("token_register_required", true).setResultType(DataTypes.RegisterDeviceBundle.class).build();
    }

    public static NetParams<DataTypes.UserIdentityResponse> verifyIdentity(String name, String number, String image) {
        return NetParams.newBuilder().setBaseUrl("/user/verify_identity")
                .post().param("identity_number", number).param("identity_name", name)
                .param("identity_image", image)
                .setResultType(DataTypes.UserIdentityResponse.class).build();
    }

    /**
     * This sends include_departments as true and the others as false. The boolean
     * isNeedOrganizationInfo lands in the exclude_inactive slot. exclude_self is true, and
     * include_user_departments_info is left out.
     */
    public static NetParams<DataTypes.ContactsItemBundle> getContactsByMap(HashMap<String, Object> params, String search, boolean isNeedOrganizationInfo, int page) {
        return queryContacts(params, false, true, false, isNeedOrganizationInfo, true, search, page, null);
    }

    /**
     * This uses the same flags as getContactsByMap, but with no search, page or exclude_self.
     */
    public static NetParams<DataTypes.ContactsItemBundle> getContactsByParams(Map<String, Object> params, boolean isNeedOrganizationInfo) {
        return queryContacts(params, false, true, false, isNeedOrganizationInfo, null, null, null, null);
    }

    /**
     * The four booleans are always sent. The parameter named isNeedOrganizationInfo goes out as
     * exclude_inactive. Each boxed argument is sent only when it is non-null, and search only when
     * it is non-empty.
     */
    public static NetParams<DataTypes.ContactsItemBundle> queryContacts(Map<String, Object> params, boolean users, boolean departments, boolean groups, boolean isNeedOrganizationInfo,
                                                                        Boolean exclude_self, String search, Integer page_number, Boolean include_user_departments_info) {
        Get.ParamsBuilder builder = NetParams.newBuilder().setBaseUrl("/user/contacts")
                .get().addParam("include_users", users)
                .addParam("include_departments", departments)
                .addParam("include_groups", groups)
                .addParam("exclude_inactive", isNeedOrganizationInfo);
        if (exclude_self != null) {
            builder.addParam("exclude_self", exclude_self);
        }
        if (!TextUtils.isEmpty(search)) {
            builder.addParam("search_string", search);
        }
        if (page_number != null)
            builder.addParam("page_number", page_number);
        if (include_user_departments_info != null)
            builder.addParam("include_user_departments_info", include_user_departments_info);
        // The caller's entries are added after the fixed parameters, with their values passed
        // unchanged, for example a long review_id. A null map adds nothing.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addParam(entry.getKey(), entry.getValue());
            }
        }
        return builder.setResultType(DataTypes.ContactsItemBundle.class).build();
    }

    /**
     * The empty map adds nothing, the same as passing null.
     */
    public static NetParams<DataTypes.ContactsItemBundle> getContactUsers(boolean isNeedOrganizationInfo) {
        Map<String, Object> param = new HashMap<>();
        return queryContacts(param, true, false, false, isNeedOrganizationInfo, null, null, null, null);
    }

    /**
     * The whole id array is sent as a single "users" parameter.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteUsers(long[] userIDS) {
        Post.ParamsBuilder builder = NetParams.newBuilder()
                .setBaseUrl("/user/delete").post()
                .param("users", userIDS);
        return builder.setResultType(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> disinvite() {
        return NetParams.newBuilder()
                .setBaseUrl("/user/disinvite").post()
                .setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Only include_users is true, exclude_inactive is true, and review_id is the only extra
     * parameter.
     */
    public static NetParams<DataTypes.ContactsItemBundle> getReviewContacts(long review_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("review_id", review_id);
        return queryContacts(params, true, false, false, true, null, null, null, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getItemContacts(String item_typed_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_typed_id", item_typed_id);
        // This requests users, departments and groups together, all with exclude_inactive true.
        return queryContacts(params, true, true, true, true, null, null, null, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getFileContacts(String searchString,
                                                                          long fileId, boolean isNeedOrganizationInfo, boolean contacts, boolean groups, int pageNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_typed_id", "file_" + fileId);
        // isNeedOrganizationInfo set to true turns on all three include flags. For example, false,
        // true and false for organization info, contacts and groups gives include_users false,
        // include_departments true and include_groups false.
        return queryContacts(params, isNeedOrganizationInfo, isNeedOrganizationInfo || contacts, isNeedOrganizationInfo || groups, true, true, searchString, pageNumber, true);
    }

    public static NetParams<DataTypes.SimpleResponse> setLanguage(String languageEn, String deviceToken) {
        Post.ParamsBuilder builder = NetParams.newBuilder()
                .setBaseUrl("/user/language_setting").post()
                .param("language", languageEn);
        // device_token is added only when it is non-empty.
        if (!TextUtils.isEmpty(deviceToken)) {
            builder.param("device_token", deviceToken);
        }
        return builder.setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * With the same arguments, this sends the same parameters as getContactsByMap.
     */
    public static NetParams<DataTypes.ContactsItemBundle> getDepartmentContacts(HashMap<String, Object> params, String search, boolean isNeedOrganizationInfo, int page) {
        // Only include_departments is true here; users and groups are not requested.
        return queryContacts(params, false, true, false, isNeedOrganizationInfo, true, search, page, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getGroupContacts(Map<String, Object> params, boolean isNeedOrganizationInfo) {
        return queryContacts(params, false, false, true, isNeedOrganizationInfo, null, null, null, null);
    }

    /**
     * This sends include_users true and include_departments false. isNeedOrganizationInfo decides
     * include_groups, exclude_inactive is always true, and no extra map is sent.
     */
    public static NetParams<DataTypes.ContactsItemBundle> getContactGroups(boolean isNeedOrganizationInfo) {
        return queryContacts(null, true, false, isNeedOrganizationInfo, true, null, null, null, null);
    }

    public static NetParams<DataTypes.CheckTwoStepResponse> checkTwoStep() {
        return NetParams.newBuilder().setBaseUrl("/user/check_two_step")
                .get().setResultType(DataTypes.CheckTwoStepResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> editUserName(String name) {
        return NetParams.newBuilder().setBaseUrl("/user/edit")
                .post().param("name", name)
                .setResultType(DataTypes.SimpleResponse.class).build();
    }
}
