package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import com.cybezo.baseutils.update.NewVersionDialog;
import com.cybezo.collab.CollaberDetailActivity;
import com.cybezo.collab.invite.CollabRoleListActivity;
import com.cybezo.collab.invite.InviterInsideCollaberActivity;
import com.cybezo.collab.invite.InviterOutsideCollabActivity;
import com.cybezo.comments.file.FileCommentListActivity;
import com.cybezo.contacts.HomeContactActivity;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.folderlist.folderpage.feed.FeedListActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.process.collection.CollectionListActivity;
import com.cybezo.process.collection.InitiateCollectionActivity;
import com.cybezo.review.EditReviewActivity;
import com.cybezo.preview.SimpleBrowserActivity;
import com.cybezo.router.RouterActivity;
import com.cybezo.search.SearchActivity;
import com.cybezo.security.lock.PasswordLockActivity;
import com.cybezo.register.UserInviteActivity;
import com.cybezo.security.realname.RealNameVerifyActivity;
import com.cybezo.settings.MyUserDetailActivity;
import com.cybezo.settings.SettingActivity;
import com.cybezo.settings.about.AboutActivity;
import com.cybezo.tools.label.LabelActivity;
import com.cybezo.tools.property.PropertyActivity;
import com.cybezo.tools.rename.RenameActivity;
import com.cybezo.transfer.TransportListActivity;

/**
 * Opens the app's pages.
 */
public class CybezoRedirector {

    /**
     * The main tabs; an open main page is brought to the front with the pages above it closed.
     */
    public static void gotoMainPage(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The main tabs, opening the location in the current tab (MainActivity reads "spaceLocation");
     * folderDetailDefaultType names the folder page's first tab.
     */
    public static void gotoSpaceLocation(Context context, SpaceLocation location, String folderDetailDefaultType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("spaceLocation", location);
        intent.putExtra("folder_detail_default_type", folderDetailDefaultType);
        context.startActivity(intent);
    }

    /**
     * Starts the app again from its launcher in a new task, as after a change of language.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, RouterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Offers a newer version; the user may put it off.
     */
    public static void showUpdateDialog(Activity activity, UpdateResponse updateResponse) {
        Intent intent = new Intent(activity, NewVersionDialog.class);
        intent.putExtra("updateResponse", updateResponse);
        intent.putExtra("canBeCanceled", true);
        activity.startActivity(intent);
    }

    /**
     * The user's own profile page; isSelf tells the page it shows the signed-in user.
     */
    public static void toUserDetail(Fragment fragment, UserInfo user, boolean isSelf) {
        Intent intent = new Intent(fragment.getContext(), MyUserDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("is_self", isSelf);
        fragment.startActivity(intent);
    }

    public static void toContacts(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), HomeContactActivity.class));
    }

    /**
     * The album picker, for one picture; it comes back to request 1 (ImageSelectedActivity.getSelectedImages).
     */
    public static void selectImages(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ImageSelectedActivity.class), 1);
    }

    /**
     * The real-name verification page; its result comes back to request 35.
     */
    public static void gotoRealNameVerify(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), RealNameVerifyActivity.class), 35);
    }

    /**
     * The enterprise's invite link, to share.
     */
    public static void openInviteLink(Activity activity, boolean skip, DataTypes.InviteLinkResponse inviteLink) {
        Intent intent = new Intent(activity, UserInviteActivity.class);
        intent.putExtra("invite_link", inviteLink);
        intent.putExtra("skip", skip);
        activity.startActivity(intent);
    }

    /**
     * The transfer list: uploads and downloads.
     */
    public static void toTransportList(Activity activity) {
        activity.startActivity(new Intent(activity, TransportListActivity.class));
    }

    public static void toSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /**
     * The screen lock page (password or gesture lock).
     */
    public static void toPasswordLock(Activity activity) {
        activity.startActivity(new Intent(activity, PasswordLockActivity.class));
    }

    public static void toAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    public static void openLabel(Activity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, LabelActivity.class).putExtra("ItemInfo", item));
    }

    /**
     * Invites colleagues to a folder; self is the signed-in user's own collaborator entry.
     */
    public static void gotoInviteInternalCollaber(BasePageInterface page, BaseItem folder, Collaber self) {
        Intent intent = new Intent(page.getContext(), InviterInsideCollaberActivity.class);
        intent.putExtra("ItemInfo", folder);
        intent.putExtra("collaber_current", self);
        page.startActivityForResult(intent, 17);
    }

    /**
     * A folder's collaborator (request 19): change their role, remove them, or leave the folder
     * when it is the user's own entry (self); isOutside: not in the owner's enterprise.
     */
    public static void gotoCollaberDetail(BasePageInterface page, Collaber collaber, Collaber self, BaseItem folder, boolean isOutside) {
        Intent intent = new Intent(page.getContext(), CollaberDetailActivity.class);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("collaber_current", self);
        intent.putExtra("ItemInfo", folder);
        intent.putExtra("is_outside", isOutside);
        page.startActivityForResult(intent, 19);
    }

    /**
     * Searches a folder's collaborators; self is the user's own collaborator entry.
     */
    public static void gotoCollaberSearch(Activity activity, BaseItem folder, Collaber self) {
        activity.startActivity(new Intent(activity, SearchActivity.class).setAction("fangcloud.action.search.folder.collaber")
                .putExtra("ItemInfo", folder).putExtra("collaber_current", self));
    }

    /**
     * Invites someone outside the enterprise to a folder by phone or email (request 18); the page
     * hands the folder back under ItemInfo.
     */
    public static void gotoInviteExternalCollaber(BasePageInterface page, BaseItem folder, Collaber self) {
        Intent intent = new Intent(page.getContext(), InviterOutsideCollabActivity.class);
        intent.putExtra("ItemInfo", folder);
        intent.putExtra("collaber_current", self);
        page.startActivityForResult(intent, 18);
    }

    /**
     * The role an invitee gets, picked from the fragment; it comes back to request 16 under
     * "collaber_roles". self is the inviting user's own collaborator entry.
     */
    public static void openCollaberRoleSelect(Fragment fragment, CollaberRole role, Collaber self, boolean outside) {
        Intent intent = new Intent(fragment.getContext(), CollabRoleListActivity.class);
        intent.putExtra("collaber_roles", role.name());
        intent.putExtra("collaber_current", self);
        intent.putExtra("is_outside", outside);
        fragment.startActivityForResult(intent, 16);
    }

    /**
     * The rename page hands the renamed item back under ItemInfo (request 38).
     */
    public static void openRename(BasePageInterface page, BaseItem item) {
        page.startActivityForResult(new Intent(page.getContext(), RenameActivity.class).putExtra("ItemInfo", item), 38);
    }

    public static void openProperty(Activity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, PropertyActivity.class).putExtra("ItemInfo", item));
    }

    /**
     * Saves a picture into the device's photo album: the preview page saves the picture it shows;
     * from another page the picture's preview opens, to save it from there.
     */
    public static void saveToAlbum(Activity activity, BaseItem item) {
        if (activity instanceof PreviewBrowserActivity) {
            ((PreviewBrowserActivity) activity).saveToAlbum((FileItem) item);
        } else {
            activity.startActivity(new Intent(activity, PreviewBrowserActivity.class).putExtra("ItemInfo", item));
        }
    }

    public static void initiateCollection(Activity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, InitiateCollectionActivity.class).putExtra("ItemInfo", item));
    }

    public static void manageCollections(Activity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, CollectionListActivity.class).putExtra("ItemInfo", item));
    }

    /**
     * A folder in the main tabs, as the user sees it there; reviewId (empty: none) is not read.
     */
    public static void openFolder(Context context, SpaceLocation location, String reviewId) {
        gotoSpaceLocation(context, location, null);
    }

    /**
     * The detail page of a process actor's user; the other arguments (false, null, null from every
     * caller) are not read.
     */
    public static void openActorDetail(Activity activity, ProcessActor actor, boolean flag, Object extra, Object options) {
        openContactDetail(activity, actor.actor);
    }

    public static void openFeeds(Activity activity, BaseItem item, boolean fromPreview, boolean animation) {
        activity.startActivity(new Intent(activity, FeedListActivity.class).putExtra("ItemInfo", item)
                .putExtra("from_preview", fromPreview).putExtra("animation", animation));
    }

    public static void openComments(Activity activity, long itemId, boolean showKeyboard) {
        activity.startActivity(new Intent(activity, FileCommentListActivity.class)
                .putExtra("item_id", itemId).putExtra("show_keyboard", showKeyboard));
    }

    /**
     * A contact's detail page.
     */
    public static void openContactDetail(Activity activity, Contact contact) {
        activity.startActivity(new Intent(activity, ContactDetailActivity.class).putExtra(ContactDetailActivity.USER, contact));
    }

    /**
     * The preview of a review's file (review_id grants the access); previewable lists the review's
     * files the preview can go through, null when this file has no preview.
     */
    public static void openReviewFile(Activity activity, FileItem fileItem, ArrayList<FileItem> previewable, long reviewId) {
        activity.startActivity(new Intent(activity, SimpleBrowserActivity.class).putExtra("ItemInfo", fileItem)
                .putExtra("review_id", reviewId).putExtra("item_list", previewable));
    }

    /**
     * The edit page of a review, given the review as the detail page shows it; it answers
     * request 8.
     */
    public static void editReview(Activity activity, long reviewId, DataTypes.ReviewInfoBundle reviewInfo) {
        activity.startActivityForResult(new Intent(activity, EditReviewActivity.class)
                .putExtra("review_id", reviewId).putExtra("review_info", reviewInfo), 8);
    }

    /**
     * The preview page: the file, whether its offline copy is used, the files of an opened zip and
     * the local path of the file when it has one.
     */
    public static void previewFile(Activity activity, FileItem fileItem, boolean isOffline, ArrayList<FileItem> zipFileItems, String filePath) {
        activity.startActivity(new Intent(activity, PreviewBrowserActivity.class).putExtra("ItemInfo", fileItem)
                .putExtra("is_offline", isOffline).putExtra("zip_items", zipFileItems).putExtra("file_path", filePath));
    }

    /**
     * The preview page of a file seen through a review (review_id), which grants the access.
     */
    public static void previewFileForReview(Activity activity, FileItem fileItem, String filePath, long reviewId) {
        activity.startActivity(new Intent(activity, PreviewBrowserActivity.class).putExtra("ItemInfo", fileItem)
                .putExtra("file_path", filePath).putExtra("review_id", reviewId));
    }
}
