/*
 * Builds NetParams requests to list, create and delete comments on a file. Listing and deleting
 * pass the id through setId. Creation sends form fields and can attach a recorded voice file.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.io.File;

public class CommentApi {
    /**
     * Always unpaginated. message_id is added only for positive ids, so 0 or a negative value
     * fetches without it.
     */
    public static NetParams<DataTypes.CommentItemBundle> getComments(long file_id,long messageId) {
        NetParams.Get.ParamsBuilder builder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/file/comments")
                .setId(file_id)
                .get()
                .addParam("no_pagination", true);
        if (messageId > 0) {
            builder.addParam("message_id", messageId);
        }
        return builder.setResultType(DataTypes.CommentItemBundle.class)
                .build();
    }

    /**
     * A comment counts as voice when voicePath is neither null nor empty. Then is_voice is 1, and
     * voice_length plus the file at voicePath are attached; otherwise is_voice is 0 and
     * voiceLength is ignored. A null comment is sent as empty content, and the File is only
     * wrapped here, not checked for existence.
     */
    public static NetParams<DataTypes.CreateCommentResponse> createComment(long file_id, String comment, String voicePath, long voiceLength) {
        boolean isVoice = !TextUtils.isEmpty(voicePath);
        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setBaseUrl("/comment/create")
                .post()
                .addFormField("item_id", file_id)
                .addFormField("item_type", "file")
                .addFormField("content", comment == null ? "" : comment)
                .addFormField("is_voice", isVoice ? 1 : 0);

        if (isVoice) {
            builder.addFormField("voice_length", "" + voiceLength)
                    .addFormField("voice_data", new File(voicePath));
        }
        return builder
                .setResultType(DataTypes.CreateCommentResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteComment(long comment_id) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/comment/delete")
                .setId(comment_id)
                .post()
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }
}
