/*
 * Wraps failed network calls in one checked exception whose details sit in an ErrorMsg, either
 * parsed from a server error body or built from a NetExcep constant. The text shown to the user is
 * the server's message when one is present. Otherwise it comes from a shared map from constant
 * name to localized string, which initExceptionMessage fills on a background thread from Android
 * string resources. NetExcep lists the error names the server sends in its "error" field plus
 * client-side codes, and ErrorMsg maps a name back to a constant. Callers read the kind of failure
 * with getExceptionType and the text with getMessage.
 */
package com.cybezo.network;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.json.JSON;
import com.cybezo.utils.AppDebug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetworkException extends Exception implements Serializable {
    public final static String TAG = "NetworkException";
    private ErrorMsg errorMsg;
    /**
     * Keyed by NetExcep name. Every lookup and the whole refill run under this map's lock, so a
     * reader never sees a half-filled map, but it can find the map empty before the loader thread
     * has run.
     */
    static final HashMap<String, String> messageMap = new HashMap<String, String>();
    /**
     * Set when the first load starts, so later calls without the force flag do nothing.
     */
    private static boolean initialized = false;

    public NetworkException() {
        this(NetExcep.exception_local_unknown);
    }

    public NetworkException(NetExcep exceptionType) {
        errorMsg = new ErrorMsg(exceptionType);
    }

    public NetworkException(NetExcep exceptionType, String message) {
        errorMsg = new ErrorMsg(exceptionType);
        // Passing true means the given text replaces any message already present.
        errorMsg.setMessage(message, true);
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
        try {
            // Treats the detail text as a JSON error body of the shape described on ErrorMsg.
            errorMsg = JSON.fromJson(detailMessage, ErrorMsg.class);
            AppDebug.debug(TAG, " ======>>>>>> exception: status_code " + errorMsg.status_code + " error " + errorMsg.error);
        } catch (Exception e) {
            // Reached when parsing throws, or when it yields no object so that reading its fields
            // throws. The raw text becomes the message and no error name is set, so the type reads
            // as exception_unknow.
            setMessage(detailMessage);
        }
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        // Parsing errors are not caught here, unlike in the single-argument constructor.
        errorMsg = JSON.fromJson(detailMessage, ErrorMsg.class);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
        // The cause's own message is not copied, so getMessage returns the loaded text for
        // exception_local_unknown.
        errorMsg = new ErrorMsg(NetExcep.exception_local_unknown);
    }

    static String lookupMessage(NetExcep excep) {
        synchronized (messageMap) {
            // Returns the loaded text for the constant and null when none was loaded for it. An
            // empty string is returned only when the constant itself is null.
            return excep != null ? messageMap.get(excep.name()) : "";
        }
    }

    /**
     * 初始化异常文案
     *
     * @param inited 为true时强制重新初始化
     */
    public static void initExceptionMessage(final Context ctx, final HashMap<String, Integer> idMap, boolean inited) {
        // Runs when nothing has been loaded yet or when a reload is forced. The flag is set even
        // when idMap is empty, and in that case nothing is loaded. The map is cleared first, so a
        // forced reload drops names that are missing from the new idMap. Entries with an empty key
        // or a resource id not above zero are skipped. Because loading happens on a new thread,
        // getMessage may return fallback text or null until it finishes.
        if (!initialized || inited) {
            AppDebug.debug(TAG, "初始化异常报错文案");
            initialized = true;
            if (idMap != null && idMap.size() > 0) {
                final Context context = ctx;
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (messageMap) {
                            messageMap.clear();
                            for (Map.Entry<String, Integer> entry : idMap.entrySet()) {
                                String excep = entry.getKey();
                                Integer parentId = entry.getValue();
                                if (!TextUtils.isEmpty(excep) && parentId > 0) {
                                    String msg = context.getString(parentId);
                                    messageMap.put(excep, msg);
                                }
                            }
                        }
                    }
                }.start();
            }

        }
    }

    public NetExcep getExceptionType() {
        // An unknown or absent error name yields exception_unknow.
        return this.errorMsg.getExceptionType();
    }

    @Override
    public String getMessage() {
        // Uses two levels of fallback: ErrorMsg already falls back from the server message to the
        // text for its own type, and if that is empty as well, the text loaded for
        // exception_not_found is used.
        String message = errorMsg.getMessage();
        if (TextUtils.isEmpty(message)) {
            return lookupMessage(NetExcep.exception_not_found);
        } else {
            return message;
        }
    }

    public int getStatusCode() {
        // Zero when the exception was built from a constant or from raw text, because none of
        // those paths set it.
        return errorMsg.status_code;
    }

    public void setMessage(String msg) {
        // Needed by the constructor's fallback, where parsing left errorMsg unset. The field is
        // written directly, so any existing message is replaced.
        if (errorMsg == null) {
            errorMsg = new ErrorMsg();
        }
        errorMsg.message = msg;
    }

    @Override
    public String toString() {
        // Example: a parsed body {"status_code": 401, "message": "x"} prints "401 x"; an exception
        // built from a constant prints "0 " followed by the loaded text.
        return getStatusCode() + " " + getMessage();
    }

    /**
     * The body of a non-200 answer: {"status_code": 401, "error": "auth_token_expired", "message":
     * "..."}; error names a NetExcep constant.
     */
    public static class ErrorMsg implements Serializable {
        /**
         * The field names match the body's JSON keys, so the parser fills them directly.
         */
        public int status_code;
        public String error;
        public String message;

        public ErrorMsg() {
        }

        public ErrorMsg(NetExcep exceptionType) {
            // Stores only the constant's name; status_code stays 0 and message stays null.
            this.error = exceptionType.name();
        }

        /**
         * An error name the client does not know gives exception_unknow.
         */
        public NetExcep getExceptionType() {
            if (error != null) {
                // Compares names exactly, including case, and returns a fallback instead of
                // throwing as Enum.valueOf would.
                for (NetExcep excep : NetExcep.values()) {
                    if (excep.name().equals(error)) {
                        return excep;
                    }
                }
            }
            return NetExcep.exception_unknow;
        }

        /**
         * Without override a message already there is kept.
         */
        public void setMessage(String message, boolean override) {
            // Example: with message "a", setMessage("b", false) keeps "a". An empty message counts
            // as absent, so it is replaced even without override.
            if (override || TextUtils.isEmpty(this.message)) {
                this.message = message;
            }
        }

        /**
         * The server's message, else the text loaded for the error type.
         */
        public String getMessage() {
            // Can return null when no text was loaded for the type.
            return !TextUtils.isEmpty(message) ? message : lookupMessage(getExceptionType());
        }
    }

    /**
     * Constant names must match the server's error strings exactly, because ErrorMsg matches on
     * the name and the loaded-text map is keyed by it. Renaming a constant breaks both lookups.
     */
    public enum NetExcep {
        department_not_found,
        service_not_found,
        invalid_login_info,
        invalid_request_data,
        invalid_refresh_token,

        resource_not_found,
        resource_access_denied,
        register_device_token_denied,
        service_error,//服务端内部服务错误
        refresh_auth_token_denied,//refresh_token属于后台异常
        bad_api_resource,
        bad_api_resource_action,
        bad_resource_id,

        authentication_failed,//auth_token属于后台异常
        auth_token_expired,//auth_token属于后台异常
        bad_api_query_param,
        failed_to_process_request,

        user_input_validation_error,

        item_name_conflicted,
        action_permission_denied,
        nothing_to_update,
        action_validation_error,

        share_link_alias_exists,
        share_link_invalid_due_time,

        comment_invalid_mentioned_users,
        user_profile_pic_upload_failure,
        user_profile_pic_invalid_type,
        commend_invalid_voice_data,
        preview_not_supported,
        review_name_too_long,
        item_parent_missing,

        share_link_not_found,
        share_link_expired,
        share_link_invalid_password,
        share_link_password_required,
        share_link_access_denied,

        collab_invitation_already_answered,
        invalid_share_link_verification_code,

        //非api中出现的错误码 以是异常的含义
        exception_unknow,
        exception_upload_access_denied,

        email_not_verified,
        exception_know_host,
        exception_parse_json,

        refresh_token_error,

        item_not_found,
        share_link_item_not_found,
        share_link_access_denied_in_other_company,
        share_link_not_found_from_item,

        upload_wify_only,//仅限wify环境下上传
        enterprise_expired,//企业到期
        collab_operation_denied,//没有协作权限
        failed_to_fetch_unused_demo_user,
        cannot_invite_item_owner,
        demo_user_login_disallowed_from_normal_login,
        invalid_demo_account,
        demo_aentication_failed,
        demo_need_gegister,
        generate_timeout,
        upload_file_has_error,
        invalid_email,
        user_email_not_empty,
        user_password_not_empty,
        user_registered,
        registered_as_personal_user,
        enterprise_seats_used_up,
        invite_link_not_exist,
        user_already_deleted,
        invalid_password,
        invalid_user_name,
        incorrect_mobile_number,
        invalid_enterprise_name,
        exceed_receiver_space_limit,
        enterprise_has_been_frozen,//企业冻结
        account_not_exist,
        enterprise_external_collab_used_up,//外部协作用户数量超过限制
        file_locked,
        api_version_notsupport,//版本过于陈旧
        special_service_error,

        file_not_deleted,
        nomore_free_space,
        cannot_delete_union_admin,
        cannot_delete_department_director,
        cannot_delete_admin,
        item_not_deleted,
        folder_not_deleted,

        copy_to_itself,
        copy_to_subfolders,
        move_item_out_of_collab_boundary,
        items_belong_to_different_folders,
        cross_storage_copy_move_is_forbidden,
        copy_many_items_in_diff_enterprises,
        move_not_allowed_between_two_enterprises,
        exceed_user_space_limit,
        exceed_enterprise_space_limit,
        exceed_collab_user_space_limit,
        exceed_collab_enterprise_space_limit,
        action_exception_copy_to_itself,
        action_exception_copy_to_subfolders,
        action_exception_move_to_subfolders,
        action_exception_move_to_itself,
        action_exception_move_to_current_folder,
        not_support,
        empty,
        extension_not_correct,
        too_large,
        unknown,
        repretation_need_long_times,
        not_up_to_date,
        special_file_format_download_not_allowed,
        action_not_allowed_between_multi_enterprises,//对多人进行操作的时候如果多人不在同一个企业中将会返回这个错误.
        cannot_add_more_frequently_used_user,
        need_to_open_two_step_verification,
        force_to_open_two_step_verification,

        cannot_invite_more_external_collab,
        cannot_invite_more_collab,

        share_is_disabled,
        share_link_not_found_or_deleted,
        share_link_delete_not_allowed,
        media_not_support,//Transcoding is not supported for this file type

        server_error,

        real_name_authentication_not_completed,//用户实名认证未完成
        invalid_identity_card_number,//身份证号不是合法号码
        only_admin_user_can_verify_identity,//只有企业管理员才能提交身份证件信息
        same_identity_card_number_verify_too_many_users,//同一身份证件下认证的用户过多
        identity_verify_too_many_times,//单个用户实名认证次数超过最大次数
        already_verified_successfully,//用户已经验证过
        invalid_identity_card_number_from_service_provider,//服务商验证返回身份证验证失败
        inconsistent_identity_card_number_and_name,//身份证件号与姓名不符合
        inconsistent_identity_card_number_and_image,//身份证件号与图片中身份证件号不一致
        invalid_identity_image,//身份证图片中读取身份证信息失败或者图片中并未包含身份证信息
        service_provider_fatal_error,

        external_item_parent_missing,
        //data restore
        restore_folder_without_permission,
        restore_folder_space_limit,
        restore_enterprise_space_limit,

        // exception
        exception_local_unknown,
        exception_not_found,

        feed_access_denied_with_uploader,

        //special for review
        process_is_stopped,
        process_invalid,
        host_not_suitable,
        item_is_deleted,
        process_review_access_deny,

        item_is_accessable_without_shared,
        item_is_encrypted;


        /**
         * Compares by identity and returns false when no arguments are given. Example:
         * auth_token_expired.in(authentication_failed, auth_token_expired) is true.
         */
        public boolean in(NetExcep... excep){
            boolean result = false;
            for (NetExcep e : excep) {
                if (e == this){
                    result = true;
                    break;
                }
            }
            return result;
        }
    }
}
