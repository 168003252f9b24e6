/*
 * Sends feedback through the database callback of the main screen started by the StandIn rule and
 * checks the result code and the text the host stores.
 */
package com.dorvatro.editor.rating;

import static org.junit.Assert.*;

import com.dorvatro.editor.key.StandIn;
import com.dorvatro.editor.rating.SendFeedbackDBTask.FeedbackResult;
import com.dorvatro.editor.reversevideo.ReverseVideoEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback sent through the activity's database callback reaches the feedback host. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public StandIn standIn = new StandIn();

    FeedbackResult send(ReverseVideoEditor e, String feedback) throws Exception {
        FeedbackResult[] result = new FeedbackResult[1];
        // The callback stores the result in a one-element array that the test then polls for.
        e.createFeedbackDatabaseCallback("reverse", r -> result[0] = r).onFeedbackObtained(feedback, 2);
        StandIn.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void feedbackIsStoredByTheFeedbackHost() throws Exception {
        ReverseVideoEditor e = standIn.start();
        assertEquals(FeedbackResult.SUCCESS, send(e, "Too slow & no 4K, sorry: ąę"));
        // Ampersands, punctuation and non-ASCII letters arrive unchanged, stored as
        // feedback/1.txt.
        assertEquals("Too slow & no 4K, sorry: ąę", standIn.stored("feedback.example/feedback/1.txt"));
    }

    @Test
    public void emptyFeedbackIsAnInputErrorAndAnUnreachableHostAConnectionError() throws Exception {
        ReverseVideoEditor e = standIn.start();
        // Empty feedback gives INPUT_ERROR while the server is still running.
        assertEquals(FeedbackResult.INPUT_ERROR, send(e, ""));
        standIn.server.stop();
        // Once the server is stopped, the same call gives CONNECTION_ERROR.
        assertEquals(FeedbackResult.CONNECTION_ERROR, send(e, "hello"));
    }
}
