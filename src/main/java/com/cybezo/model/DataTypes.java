/*
 * Holds the bodies the server's REST calls return, plus a few value types those bodies contain.
 * The response classes extend SimpleResponse, so each carries the success flag next to its own
 * fields; CreateCommentResponse instead extends Comment. Gson fills the public fields by key and
 * leaves Java defaults for keys the JSON lacks, and fields declared as BaseItem are chosen by
 * "type" when read through the JSON class's Gson. A few classes derive values: URLs joined with
 * joinUrl, a count looked up with a fallback, item lists merged or converted.
 */
package com.cybezo.model;

import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.process.approval.ApprovalItem;
import com.cybezo.model.process.approval.ApprovalProcess;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.process.review.TinyFileItem;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.GroupContact;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Response bodies of the REST calls and a few value types. Fields carry the names the server
 * uses in its JSON, so Gson fills them by name.
 */
public class DataTypes {

    /**
     * Base of the response bodies: success as the server reports it.
     */
    public static class SimpleResponse implements Serializable {
        /**
         * A fixed id, so a subclass that declares none of its own still gets a computed one, while
         * this base keeps a stable one under Java serialization.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Gson leaves this false when the JSON has no "success" key, so an absent flag reads as
         * failure; AccountPageCallback, for one, stops there.
         */
        public boolean success;

        /**
         * Returns the same field, for callers that use a getter.
         */
        public boolean getSuccess() {
            return success;
        }
    }

    /**
     * Adds no fields; an error body is read for its success flag only.
     */
    public static class SimpleErrorResponse extends SimpleResponse {
    }

    // ---------------------------------------------------------------- session and device

    public static class LoginResponse extends SimpleResponse {
        /**
         * RefreshTokenBundle carries the same three fields, but the two classes share no base
         * beyond SimpleResponse, so code storing tokens reads each class on its own.
         */
        public String auth_token;
        public String refresh_token;
        public long expires_at;
    }

    public static class RefreshTokenBundle extends SimpleResponse {
        public String auth_token;
        public String refresh_token;
        public long expires_at;
    }

    public static class RegisterDeviceBundle extends SimpleResponse {
        /**
         * false when the server no longer accepts this app version.
         */
        public boolean is_available;
    }

    public static class CheckTwoStepResponse extends SimpleResponse {
        public boolean two_step_verification;
    }

    public static class UserIdentityResponse extends SimpleResponse {
    }

    /**
     * Its helper needs invite_link: a body without it throws NullPointerException in
     * getInviteLink.
     */
    public static class InviteLinkResponse extends SimpleResponse {
        public InviteLink invite_link;

        /**
         * The link others open to join: the host, "/invite/" and the link's code.
         */
        public String getInviteLink(String baseUrl) {
            // Traced through joinUrl: a baseUrl of "host" and a code of "abc" give
            // "host/invite/abc", and "host/" gives the same.
            return joinUrl(baseUrl, "invite/" + invite_link.code);
        }

        public static class InviteLink implements Serializable {
            private static final long serialVersionUID = 1L;
            public String code;
            /**
             * Seconds since the epoch.
             */
            public long due_time;
        }
    }

    // ---------------------------------------------------------------- users, departments, groups

    public static class UserDetailBundle extends SimpleResponse {
        public UserDetail user;
    }

    public static class ContactsItemBundle extends SimpleResponse {
        public ArrayList<Contact> contacts;
        public int contacts_count;
        public List<Department> departments;
        public List<Group> groups;
    }

    public static class UserMarkedListResponse extends SimpleResponse {
        public ArrayList<Contact> users;
    }

    public static class DepartmentContactsBundle extends SimpleResponse {
        public ArrayList<Contact> users;
        public boolean has_more;
    }

    public static class DepartmentInfoBundle extends SimpleResponse {
        public Department department;
    }

    /**
     * The root of the user's department tree.
     */
    public static class UserRootDepartmentBundle extends SimpleResponse {
        /**
         * One Department, not a list, even though the key is plural; Gson binds the single object
         * under "departments" to it.
         */
        public Department departments;
    }

    public static class UserDepartmentsResponse extends SimpleResponse {
        public List<Department> departments;
    }

    public static class DepartmentSearchBundle extends SimpleResponse {
        public List<Department> departments;
    }

    public static class SpaceItemCountResponse extends SimpleResponse {
        /**
         * Item count per department id; 0 is the personal space and -1 the collaboration space.
         */
        public Map<Long, Integer> item_counts;

        /**
         * -1 when the server sent no count for the id.
         */
        public int get(long departmentId) {
            // The long argument is boxed to Long, which matches the map's key type. For example,
            // with {"0": 5}, get(0) gives 5, get(7) gives -1, and a null map gives -1.
            Integer count = item_counts == null ? null : item_counts.get(departmentId);
            return count == null ? -1 : count;
        }
    }

    public static class GroupListResponse extends SimpleResponse {
        public List<Group> groups;
    }

    public static class GroupMemberListBundle extends SimpleResponse {
        public ArrayList<GroupContact> users;
    }

    // ---------------------------------------------------------------- external collaboration

    /**
     * An enterprise or a single user outside the own enterprise that shares folders with the
     * user. When both are set the enterprise stands for the coactor.
     */
    public static class ExternalCoactor implements Serializable {
        private static final long serialVersionUID = 1L;
        public Enterprise enterprise;
        public User user;
        public int folder_count;

        /**
         * No-argument constructor, which Gson uses when it builds an instance from JSON.
         */
        public ExternalCoactor() {
        }

        /**
         * For coactors built in the app; folder_count stays 0.
         */
        public ExternalCoactor(Enterprise enterprise, User user) {
            this.enterprise = enterprise;
            this.user = user;
        }

        public Enterprise getEnterprise() {
            return enterprise;
        }

        public User getUser() {
            return user;
        }

        public int getFolderCount() {
            return folder_count;
        }

        /**
         * Enterprise first, then user; with neither set the result is null.
         */
        public String getName() {
            if (enterprise != null) {
                return enterprise.name;
            }
            return user != null ? user.getName() : null;
        }

        /**
         * Same precedence as getName; with neither set the result is 0.
         */
        public long getId() {
            if (enterprise != null) {
                return enterprise.id;
            }
            return user != null ? user.getId() : 0;
        }

        /**
         * Same precedence; with neither set the result is false.
         */
        public boolean isMarked() {
            if (enterprise != null) {
                return enterprise.isMarked();
            }
            return user != null && user.isMarked();
        }
    }

    public static class CollabEnterpriseBundle extends SimpleResponse {
        public List<ExternalCoactor> list;

        public List<ExternalCoactor> getList() {
            return list;
        }
    }

    public static class CollabFolderItemBundle extends SimpleResponse {
        /**
         * Greater than 0 once the user has joined the folder.
         */
        public int accepted;
        public FolderItem item;
    }

    public static class CollabMsgBundle extends SimpleResponse {
        public List<Message.CollabItemBundle> lists;
    }

    public static class FolderInsideCollaberBundle extends SimpleResponse {
        public int invited_successed_count;
        public int accepted_collaborated_count;
        public List<String> accepted_collaborated_list;
        public List<Contact> reduce_coowner_permission_users;
    }

    public static class CollabEditResponse extends SimpleResponse {
    }

    // ---------------------------------------------------------------- files and folders

    /**
     * A page of items.
     */
    public static class BaseItems extends SimpleResponse {
        public int children_count;
        /**
         * With the JSON class's Gson, each element is read as FileItem or FolderItem according to
         * its "type".
         */
        public List<BaseItem> items;
    }

    public static class FolderItemBundle extends BaseItems {
        /**
         * Returns the list itself, not a copy, so changes made through it show in this bundle.
         */
        public List<BaseItem> getItems() {
            return items;
        }
    }

    /**
     * Adds nothing to BaseItems.
     */
    public static class CollaberItemBundle extends BaseItems {
    }

    public static class TrashListResponse extends SimpleResponse {
        /**
         * The same per-element choice by "type" applies to every BaseItem list in these classes.
         */
        public List<BaseItem> items;
    }

    public static class RestoreFromTrashResponse extends SimpleResponse {
        public List<BaseItem> restored_items;
        public List<BaseItem> failed_items;
    }

    public static class DeleteFromTrashResponse extends SimpleResponse {
        public List<BaseItem> delete_items;
        public List<BaseItem> failed_items;
    }

    public static class ItemChildPermissionResponse extends SimpleResponse {
        public boolean permission_validate;
    }

    /**
     * The items a move or copy produced.
     */
    public static class ItemMoveResponse extends SimpleResponse {
        /**
         * Typed as FolderItem and FileItem directly, so the BaseItem factory does not apply: each
         * list is bound to its declared class whatever "type" says.
         */
        public List<FolderItem> folders;
        public List<FileItem> files;

        /**
         * Folders first, then files; an absent list adds nothing.
         */
        public List<BaseItem> toItemList() {
            // For example, 2 folders and 3 files give a list of 5, with the folders at indexes 0
            // and 1; a fresh list is built on each call.
            List<BaseItem> list = new ArrayList<>();
            if (folders != null) {
                list.addAll(folders);
            }
            if (files != null) {
                list.addAll(files);
            }
            return list;
        }
    }

    public static class PreUploadResponse extends SimpleResponse {
        public String url;
        public String original_file_version_key;
    }

    public static class RecentItemResponse extends SimpleResponse {
    }

    public static class FeedListResponse extends SimpleResponse {
        public List<Feed> feeds;
    }

    /**
     * This class and MessageSearchResponse both answer ISearchResult through the same five
     * methods, each mapping its own differently named fields.
     */
    public static class SearchResultBundle extends SimpleResponse implements ISearchResult<SearchItem> {
        public List<SearchItem> items;
        /**
         * Set by the caller: the server does not echo the search words.
         */
        public String keywords;
        /**
         * Sent again with the next page of the same search.
         */
        public String uuid;
        public int page_number;
        public int page_count;
        public int total_count;

        @Override
        public List<SearchItem> items() {
            return items;
        }

        @Override
        public String keywords() {
            // Null until the caller sets the field, since Gson has no key to fill it from.
            return keywords;
        }

        @Override
        public int pageNumber() {
            return page_number;
        }

        @Override
        public int pageCount() {
            return page_count;
        }

        @Override
        public int totalNumber() {
            return total_count;
        }
    }

    public static class FileVersion implements Serializable {
        private static final long serialVersionUID = 1L;
        public long id;
        public long file_id;
        public int version;
        public String file_version_key;
        public String name;
        public long size;
        public String preview_category;

        /**
         * The file as it was at this version, for previewing it.
         */
        public FileItem convertItem() {
            // The fields not set here keep their defaults.
            FileItem item = new FileItem();
            // The item takes the file's id, not this version's own id; the version is told apart
            // only by file_version_key.
            item.id = file_id;
            // Marked as a file so code that branches on type treats it as one.
            item.type = BaseItem.FILE;
            item.name = name;
            item.size = size;
            item.setFile_version_key(file_version_key);
            item.setPreview_category(preview_category);
            return item;
        }
    }

    /**
     * A file's versions, newest first (GET /file/versions).
     */
    public static class FileVersionBundle extends SimpleResponse {
        public List<FileVersion> versions;
    }

    public static class FileVersionListResponse extends SimpleResponse {
        public List<TinyFileItem> items;
    }

    // ---------------------------------------------------------------- preview

    public enum Repertation_Status {
        /**
         * Statuses are stored as strings and compared with name(), so a constant must match the
         * server's text exactly; renaming one breaks the match.
         */
        generating, generated, generating_failed, file_not_in_final_storage
    }

    public enum Representation_Media_Sattus {
        analysing, waiting
    }

    /**
     * A rendition of a file for preview, as /file/representation_info reports it.
     */
    public static class Representation implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * One of Repertation_Status.
         */
        public String status;
        /**
         * Holds the preview category passed to newFaultRepresentation.
         */
        public String kind;
        public String download_url;
        public String embedded_url;
        /**
         * Password of an encrypted pdf rendition.
         */
        public String password;
        public String representation_fail_reason;
        /**
         * One of Representation_Media_Sattus, or null.
         */
        public String media_status;
        /**
         * Media files queued before this one.
         */
        public int media_left;
        public boolean has_2048;

        /**
         * Stands in for a missing response: generation failed, with no reason given.
         */
        public static Representation newFaultRepresentation(String category) {
            Representation representation = new Representation();
            // Stored through name(), so isGenerated is false and a comparison with
            // generating_failed.name() matches.
            representation.status = Repertation_Status.generating_failed.name();
            representation.kind = category;
            representation.representation_fail_reason = "";
            return representation;
        }

        public boolean isGenerated() {
            // Calling equals on the constant makes a null status give false instead of throwing.
            return Repertation_Status.generated.name().equals(status);
        }
    }

    public static class YiqixieResponse extends SimpleResponse {
        public String url;
    }

    /**
     * The online document made, as a file.
     */
    public static class YiqixieFileBundle extends SimpleResponse {
        public FileItem file;
    }

    // ---------------------------------------------------------------- comments and messages

    public static class CommentItemBundle extends SimpleResponse {
        public List<Comment> comments;
        public boolean is_collaber_file;

        public boolean isCollaberFile() {
            return is_collaber_file;
        }
    }

    /**
     * The new comment, plus the mentioned users and groups that did not get the message for lack
     * of access.
     */
    public static class CreateCommentResponse extends Comment {
        /**
         * This class extends Comment, not SimpleResponse, so it has no success flag; the new
         * comment's fields are read at the top level next to these two lists.
         */
        public List<User> filtered_out_message_receivers;
        public List<Group> filtered_out_message_groups;

        public boolean hasAccessException() {
            // Null and empty lists both count as none. For example, one filtered-out user and a
            // null group list give true.
            return (filtered_out_message_receivers != null && !filtered_out_message_receivers.isEmpty())
                    || (filtered_out_message_groups != null && !filtered_out_message_groups.isEmpty());
        }
    }

    public static class MessageBundle extends SimpleResponse {
        /**
         * Newest first.
         */
        public List<Message> messages;
        public int page_number;
        public int page_count;
        public int total_count;
    }

    public static class FollowChildListResponse extends SimpleResponse {
    }

    public static class MessageSearchResponse extends SimpleResponse implements ISearchResult<MessageSearch.BaseMessage> {
        public List<MessageSearch.BaseMessage> messages;
        /**
         * The search words, as sent.
         */
        public String query_words;
        public int page_number;
        public int page_count;
        public int total_count;

        @Override
        public List<MessageSearch.BaseMessage> items() {
            return messages;
        }

        @Override
        public String keywords() {
            // Taken from the server's body, unlike SearchResultBundle, where the caller fills
            // keywords.
            return query_words;
        }

        @Override
        public int pageNumber() {
            return page_number;
        }

        @Override
        public int pageCount() {
            return page_count;
        }

        @Override
        public int totalNumber() {
            return total_count;
        }
    }

    // ---------------------------------------------------------------- bookmarks

    public static class BookMarkSpaceInfoResponse extends SimpleResponse {
        public boolean has_own;
        public boolean has_collab;
    }

    public static class BookMarkListResponse extends SimpleResponse {
        /**
         * In the user's order: pinned ones first.
         */
        public List<BookMarkItem> frequently_used_items;
    }

    public static class BookMarkAddResponse extends SimpleResponse {
    }

    // ---------------------------------------------------------------- reviews

    public static class ReviewInfoBundle extends SimpleResponse implements Cloneable {
        public long id;
        public String title;
        public long target_id;
        public Contact inviter;
        public boolean is_complete;
        public boolean is_expired;
        /**
         * Seconds since the epoch; 0 for none.
         */
        public long due_time;
        public Contact[] reviewers;
        public List<FileItem> items;
        /**
         * The steps of a review started with steps; null for a review without.
         */
        public ReviewProcess process;

        public List<BaseItem> getBaseItems() {
            // Java does not treat List<FileItem> as a List<BaseItem>, so the items are copied into
            // a new list of the wider type. The elements are the same objects, but adding to or
            // removing from the result leaves items unchanged.
            return items == null ? null : new ArrayList<BaseItem>(items);
        }

        /**
         * A shallow copy: lists and contacts are shared with the original.
         */
        @Override
        public ReviewInfoBundle clone() {
            // super.clone succeeds because the class implements Cloneable, and the inherited
            // success flag is copied too, so the AssertionError branch is not reached.
            try {
                return (ReviewInfoBundle) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class ReviewInfoComments extends SimpleResponse {
        public List<Comment> review_comments;
    }

    public static class ReviewInfoFeeds extends SimpleResponse {
    }

    public static class ReviewInfoResponse extends SimpleResponse {
    }

    public static class ReviewListResponse extends SimpleResponse {
        public List<ReviewProcess> items;
        public boolean has_more;
    }

    public static class ReviewFileListResponse extends SimpleResponse {
    }

    public static class ReviewFileHistoryListResponse extends SimpleResponse {
    }

    public static class ReviewResponse extends SimpleResponse {
    }

    /**
     * Body of the deprecated /item/review call.
     */
    public static class SendReviewAction implements Serializable {
        /**
         * Has no fields, so it serializes as an empty object.
         */
        private static final long serialVersionUID = 1L;
    }

    public static class ApprovalFileListResponse extends SimpleResponse {
        public List<ApprovalItem> items;
    }

    public static class ApprovalInfoResponse extends SimpleResponse {
        public ApprovalProcess process;
    }

    // ---------------------------------------------------------------- share links

    public static class SharedLink implements Serializable {
        private static final long serialVersionUID = 1L;
        public String unique_name;
        /**
         * Read as FileItem or FolderItem by "type" through the JSON class's Gson.
         */
        public BaseItem item;
        /**
         * The shared version; 0 or less follows the newest version.
         */
        public int item_version;
        /**
         * An Access value.
         */
        public String access;
        public boolean disable_download;
        /**
         * Seconds since the epoch; 0 for none.
         */
        public long due_time;
        public boolean password_protected;
        public String password;
        public String share_link_verification_code;
        public String customized_page_title;
        public int view_count;
        public int preview_count;
        public int download_count_total;

        /**
         * The page the link opens: the server address, "/s/" and the link's unique name.
         */
        public String getUrl(String serverUrl) {
            // For example, "host" or "host/" with unique_name "abc" gives "host/s/abc". A null
            // unique_name is joined as the text "null", since string concatenation writes null
            // that way.
            return joinUrl(serverUrl, "s/" + unique_name);
        }
    }

    public static class ShareProcesses extends SimpleResponse {
        public List<ShareProcess> items;
    }

    /**
     * Adds nothing; its items come from ShareProcesses.
     */
    public static class ShareListResponse extends ShareProcesses {
    }

    public static class ShareProcessInfoResponse extends SimpleResponse {
        public ShareProcess process;
    }

    /**
     * Adds nothing; its process comes from ShareProcessInfoResponse.
     */
    public static class ShareLinkInfoResponse extends ShareProcessInfoResponse {
    }

    public static class EditShareProcessResponse extends SimpleResponse {
        public ShareProcess process;
        public List<ProcessActor> add_actors;
        public List<ProcessActor> delete_actors;
    }

    // ---------------------------------------------------------------- file collections

    public static class CollectActorsResponse extends SimpleResponse {
        public List<ProcessActor> actors;
    }

    /**
     * Adds nothing; its actors list comes from CollectActorsResponse.
     */
    public static class ProcessActorsResponse extends CollectActorsResponse {
    }

    /**
     * The files one actor has handed in.
     */
    public static class ActorWithItems implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The process actor's id.
         */
        public long id;
        public Contact actor;
        public List<CollectionItem> process_items;
    }

    public static class CollectionActorsWithItems extends SimpleResponse {
        public List<ActorWithItems> actors;
    }

    public static class CollectionListResponse extends SimpleResponse {
        public List<CollectionProcess> items;
    }

    public static class CollectionInfoResponse extends SimpleResponse {
        public CollectionProcess process;
    }

    public static class InitiateCollectionResponse extends SimpleResponse {
        public CollectionProcess process;
    }

    public static class EditCollectionResponse extends SimpleResponse {
        public CollectionProcess process;
        public List<ProcessActor> add_actors;
        public List<ProcessActor> delete_actors;
    }

    public static class CollectionUploadResponse extends SimpleResponse {
    }

    /**
     * base and path joined by exactly one "/".
     */
    static String joinUrl(String base, String path) {
        // Only base's last character is checked, and a null base throws NullPointerException. The
        // callers in this class pass paths without a leading slash ("invite/…", "s/…"), so "host"
        // and "host/" both give "host/s/abc".
        if (base.endsWith("/")) {
            return base + path;
        }
        return base + "/" + path;
    }
}
