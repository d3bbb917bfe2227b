/*
 * Walks an OfflineRecord through its transfer states and checks the converter that stores states
 * as text. A record built from a FileItem copies the file's id and version key. update,
 * onException and onOfflineSuccess each move the state, and equality does not follow the file.
 */
package com.cybezo.model.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import org.junit.Test;

public class TransferUpdateableTest {

    private static OfflineRecord record() {
        FileItem file = new FileItem();
        file.id = 7;
        file.setFile_version_key("v7");
        // Each call makes a new record from a fresh FileItem with id 7 and version key "v7".
        return new OfflineRecord(3, file, PreviewType.Category.pdf);
    }

    @Test
    public void statesFollowTheTransfer() {
        OfflineRecord record = record();
        assertEquals(7, record.file_id);
        assertEquals("v7", record.file_version_key);
        assertTrue(record.isWait());
        // update stores its second argument, 10, as current and moves the record from waiting to
        // in progress.
        record.update(100, 10);
        assertTrue(record.isInProgress());
        assertEquals(10, record.current);
        record.onException(new IllegalStateException());
        assertTrue(record.isFault());
        record.onOfflineSuccess("/tmp/a.pdf");
        assertTrue(record.isSucceed());
        assertEquals("/tmp/a.pdf", record.fileSaveIn);
        assertTrue(record.getUpdateTime() > 0);
        // A record set to repretation also counts as waiting.
        record.state = PreviewRecord.State.repretation;
        assertTrue(record.isWait());
    }

    @Test
    public void storedStatesEqualTheConstants() {
        TransferUpdateable.BaseStateConverter converter = new TransferUpdateable.BaseStateConverter();
        // The converter writes a state as the constant's name and reads that name back to the same
        // constant. States on PreviewRecord.State and BaseState with a shared name, such as start,
        // compare equal, and null text reads as null.
        String text = converter.convertToProperty(PreviewRecord.State.repretation_fault);
        assertEquals("repretation_fault", text);
        assertEquals(PreviewRecord.State.repretation_fault, converter.convertToValue(text));
        assertEquals(BaseState.cancel, converter.convertToValue("cancel"));
        assertEquals(BaseState.start, PreviewRecord.State.start);
        assertNotEquals(BaseState.start, BaseState.success);
        assertNull(converter.convertToValue((String) null));
    }

    @Test
    public void recordsAreEqualByIndexOnly() {
        OfflineRecord a = record();
        OfflineRecord b = record();
        // Two records built from identical arguments differ, while a copy made by the copy
        // constructor equals its source.
        assertFalse(a.equals(b));
        assertEquals(a, new OfflineRecord(a));
    }
}
