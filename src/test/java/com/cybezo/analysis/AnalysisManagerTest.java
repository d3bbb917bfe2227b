/*
 * Robolectric test that AnalysisManager counts events and uploaded files in SharedPreferences on
 * the device.
 */
package com.cybezo.analysis;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalysisManagerTest {

    @Test
    public void eventsAndUploadedFilesAreCountedOnTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        AnalysisManager.onEvent(context, EventType.Click_Search);
        AnalysisManager.onEvent(context, EventType.Click_Search);
        AnalysisManager.trackUploadFiles(context, Arrays.asList("a.pdf", "b.png", "c.doc"));

        android.content.SharedPreferences events = context.getSharedPreferences(AnalysisManager.PREFERENCES, Context.MODE_PRIVATE);
        // Two Click_Search events are stored as 2 under the event's name.
        assertEquals(2, events.getInt("Click_Search", 0));
        // A list of 3 file names adds 3 to the upload counter, so one call counts every file in
        // the list.
        assertEquals(3, events.getInt(AnalysisManager.UPLOAD_FILES, 0));
    }
}
