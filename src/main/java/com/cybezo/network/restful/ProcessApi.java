/*
 * Static factories that each describe one request against the collection process endpoints, plus a
 * presigned upload. Each sets the shared net config from ServiceConfig, a path, GET query params
 * via addParam or POST params via param, and the class the response is parsed into. Nothing here
 * sends a request; callers receive the built NetParams. Collections are addressed by long ids,
 * while folders are addressed by typed ids such as "folder_15". Optional arrays are left out of
 * the request when null rather than sent empty.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes.CollectionActorsWithItems;
import com.cybezo.model.DataTypes.CollectionInfoResponse;
import com.cybezo.model.DataTypes.CollectionListResponse;
import com.cybezo.model.DataTypes.CollectionUploadResponse;
import com.cybezo.model.DataTypes.EditCollectionResponse;
import com.cybezo.model.DataTypes.InitiateCollectionResponse;
import com.cybezo.model.DataTypes.PreUploadResponse;
import com.cybezo.model.DataTypes.ProcessActorsResponse;
import com.cybezo.model.DataTypes.SimpleResponse;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

public class ProcessApi {

    /**
     * Lists one page of collections in a folder. The type is fixed at 1, and typed_id joins the
     * prefix and the id, so folderId 15 gives "folder_15".
     */
    public static NetParams<CollectionListResponse> getCollectionList(int pageNumber, long folderId) {
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/get_list")
                .get()
                .addParam("page_number", pageNumber)
                .addParam("type", 1)
                .addParam("typed_id", "folder_" + folderId)
                .setResultType(CollectionListResponse.class)
                .build();
    }

    /**
     * Fetches a single collection, sending its id as the "id" query parameter.
     */
    public static NetParams<CollectionInfoResponse> getCollectionInfo(long collectionId) {
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/get_info")
                .get()
                .addParam("id", collectionId)
                .setResultType(CollectionInfoResponse.class)
                .build();
    }

    public static NetParams<CollectionActorsWithItems> getCollectionActors(long collectionId, long[] actorIds) {
        // A null array omits process_actor_ids entirely, so no actor filter is sent.
        if (actorIds == null) { //All actors
            return NetParams.newBuilder()
                    .setConfig(ServiceConfig.getNetConfig())
                    .setBaseUrl("/process/get_actor_item_list")
                    .get()
                    .addParam("process_id", collectionId)
                    .setResultType(CollectionActorsWithItems.class)
                    .build();
        } else {
            // Joins the ids with commas and no trailing comma: {3, 8, 11} appends "3," and "8," in
            // the loop, then "11" after it. The array must be non-empty, since an empty one makes
            // the final index -1 and throws.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < actorIds.length - 1; i++) {
                builder.append(actorIds[i]).append(",");
            }
            builder.append(actorIds[actorIds.length - 1]);
            return NetParams.newBuilder()
                    .setConfig(ServiceConfig.getNetConfig())
                    .setBaseUrl("/process/get_actor_item_list")
                    .get()
                    .addParam("process_id", collectionId)
                    .addParam("process_actor_ids", builder.toString())
                    .setResultType(CollectionActorsWithItems.class)
                    .build();
        }
    }

    /**
     * Posts the uploaded file ids as one array parameter, along with the collection id and the
     * copy flag.
     */
    public static NetParams<CollectionUploadResponse> submitCollection(long collectionId, long[] uploadedFileIds, boolean is_copy) {
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/collection_submit")
                .post()
                .param("id", collectionId)
                .param("file_ids", uploadedFileIds)
                .param("is_copy", is_copy)
                .setResultType(CollectionUploadResponse.class)
                .build();
    }

    public static NetParams<InitiateCollectionResponse> addCollection(CollectionProcess collectionProcess, long[] processActors, long[] processGroup) {
        // collectionProcess.item must be non-null, as its id builds the folder typed_id. The type
        // is fixed at 1, as in getCollectionList.
        final NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/add")
                .post()
                .param("description", collectionProcess.description)
                .param("expired", collectionProcess.expired)
                .param("is_anonymous", collectionProcess.is_anonymous)
                .param("name", collectionProcess.name)
                .param("type", 1)
                .param("typed_id", "folder_" + collectionProcess.item.id);
        // Invitees and groups are optional and are left out when null.
        if (processActors != null)
            builder.param("invited_user_ids", processActors);
        if (processGroup != null)
            builder.param("group_ids", processGroup);
        return builder.setResultType(InitiateCollectionResponse.class).build();
    }

    public static NetParams<EditCollectionResponse> updateCollection(CollectionProcess collectionProcess,
                                                                     long[] added_group_ids,
                                                                     long[] added_user_ids,
                                                                     long[] deleted_user_ids) {
        // Sends the edited collection fields together with add and delete lists for groups and
        // users; the same path also serves closeCollection.
        final NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/update")
                .post();
        // Each change list is included only when non-null, so callers pass null for any list with
        // no change.
        if (added_group_ids != null)
            builder.param("added_group_ids", added_group_ids);
        if (added_user_ids != null)
            builder.param("added_user_ids", added_user_ids);
        if (deleted_user_ids != null)
            builder.param("deleted_user_ids", deleted_user_ids);
        builder.param("expired", collectionProcess.expired);
        // The server field closed is filled from is_closed, so the closed state is sent on every
        // update.
        builder.param("closed", collectionProcess.is_closed);
        builder.param("description", collectionProcess.description);
        builder.param("id", collectionProcess.id);
        builder.param("name", collectionProcess.name);
        return builder.setResultType(EditCollectionResponse.class).build();
    }

    public static NetParams<SimpleResponse> closeCollection(com.cybezo.model.process.Process process) {
        // Reuses the update path with just the id and closed set to true; name, description and
        // expiry are not sent.
        final NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/update")
                .post();
        builder.param("id", process.id);
        builder.param("closed", true);
        return builder.setResultType(SimpleResponse.class).build();
    }

    public static NetParams<ProcessActorsResponse> getCollectionActorList(long collectionId) {
        // Lists the actors of a collection from get_actor_list, unlike getCollectionActors, which
        // uses get_actor_item_list.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/get_actor_list")
                .get()
                .addParam("process_id", collectionId)
                .setResultType(ProcessActorsResponse.class)
                .build();
    }

    public static NetParams<SimpleResponse> deleteCollectionActors(long collectionId, long[] actors) {
        // Removes several actors in one POST by sending their ids as an array under
        // process_actor_ids.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/delete_actor")
                .post()
                .param("process_id", collectionId)
                .param("process_actor_ids", actors)
                .setResultType(SimpleResponse.class)
                .build();
    }

    public static NetParams<PreUploadResponse> presignUpload(long collectionId) {
        // Asks the file endpoint to presign an upload tied to this collection through
        // from_process_id.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/file/presign_upload")
                .post()
                .param("from_process_id", collectionId)
                .setResultType(PreUploadResponse.class)
                .build();
    }

}
