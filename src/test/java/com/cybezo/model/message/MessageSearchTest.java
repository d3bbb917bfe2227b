/*
 * Parses message JSON with Gson. Search hits become the BaseMessage subclass that their type field
 * names, and a Message reads its most_recent_message as whichever bundle class the caller asks
 * for.
 */
package com.cybezo.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class MessageSearchTest {

    @Test
    public void hitsParseIntoTheClassOfTheirType() {
        // The deserializer is registered for BaseMessage, so each element of the BaseMessage array
        // passes through it and is built by its "type".
        Gson gson = new GsonBuilder().registerTypeAdapter(MessageSearch.BaseMessage.class,
                new MessageSearch.MessageSearchJsonDeserializer()).create();
        MessageSearch.BaseMessage[] hits = gson.fromJson("[{\"type\":\"collab\",\"message_collab_id\":5},"
                + "{\"type\":\"comment\",\"typed_item_id\":\"file_9\"},{\"type\":\"new_kind\",\"unread_count\":2}]",
                MessageSearch.BaseMessage[].class);
        assertEquals(5, ((MessageSearch.CollabMessage) hits[0]).message_collab_id);
        assertEquals("file_9", ((MessageSearch.CommentMessage) hits[1]).typed_item_id);
        // A type with no known class still parses, as a plain BaseMessage that keeps shared fields
        // such as unread_count.
        assertEquals(MessageSearch.BaseMessage.class, hits[2].getClass());
        assertEquals(2, hits[2].unread_count);
    }

    @Test
    public void contentIsReadAsTheBundleOfTheType() {
        Message message = new Gson().fromJson("{\"type\":\"review\",\"object_typed_id\":\"review_42\","
                + "\"most_recent_message\":{\"review_id\":42,\"review_name\":\"R\"}}", Message.class);
        assertTrue(message.isType(MessageType.review));
        assertEquals(42, message.getReviewID());
        // The bundle class is picked at the call, not stored in the message, so the same content
        // could be read as another bundle.
        assertEquals("R", message.getMessageContent(Message.ReviewBundle.class).review_name);
    }
}
