/*
 * Tests FeedbackDialog for its link, star and thumb rating types. Each test builds a Feedback with
 * feedback and question, shows it over a plain Activity, then clicks its views and checks what is
 * visible, what the Send button allows, and when the dialog closes. Analytics events go through
 * MixpanelHelper to the "/track" path of StandInServer; awaitEvent flushes the queue and polls
 * what the server received. The dismiss callback passed to the dialog counts into dismissed.
 */
package com.renratro.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.renratro.android.obfuscated.FeedbackDialog;
import com.renratro.android.obfuscated.MixpanelHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest
{
    private StandInServer server;
    private Activity activity;
    /**
     * Incremented by the dismiss callback that show passes in; tests expect exactly 1 after the
     * dialog closes.
     */
    private int dismissed;

    @Before
    public void setUp() throws Exception
    {
        server = StandInServer.start();
        // Drops anything the server received earlier, so awaitEvent can only match events from
        // this test.
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * badRating is the threshold between bad and good: with 2, star 2 shows the bad question and
     * star 3 the good one, and with 1 for thumbs, thumbs down is bad. good is asked after a good
     * rating and bad after a bad one, and either may be null.
     */
    private static Feedback feedback(Feedback.RatingType type, int badRating, Feedback.FeedbackQuestion good, Feedback.FeedbackQuestion bad)
    {
        Feedback feedback = new Feedback();
        feedback.feedbackId = "fb-1";
        feedback.title = "How is the app?";
        feedback.buttonText = "Send";
        feedback.link = "https://survey.example/fb-1";
        feedback.feedbackSentTitle = "Thanks!";
        feedback.feedbackSentMessage = "Your feedback helps us.";
        feedback.ratingType = type;
        feedback.badRating = badRating;
        feedback.ratingQuestion = good;
        feedback.badRatingQuestion = bad;
        return feedback;
    }

    private static Feedback.FeedbackQuestion question(Feedback.FeedbackQuestionType type, String text, String... answers)
    {
        Feedback.FeedbackQuestion question = new Feedback.FeedbackQuestion();
        question.questionType = type;
        question.text = text;
        // For a checkbox question each answer becomes one CheckBox in order; a comment question
        // has no answers and shows an EditText instead.
        question.questions = Arrays.asList(answers);
        return question;
    }

    private FeedbackDialog show(Feedback feedback)
    {
        // The view and screen values tag the analytics events, and the lambda counts dismissals.
        // show() is called on a new instance, and the dialog is then taken back from Robolectric's
        // record of the latest shown dialog.
        new FeedbackDialog(activity, feedback, UIView.GiveFeedback, UIEventScreen.GiveFeedback, () -> dismissed++, null).show();
        return (FeedbackDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T view(FeedbackDialog dialog, int id)
    {
        return dialog.findViewById(id);
    }

    /** Waits, a bounded time, for the Mixpanel intake to receive an event of that kind and subject. */
    private JSONObject awaitEvent(String kind, String key, String subject) throws Exception
    {
        // Flushes so queued events are sent now rather than on MixpanelHelper's own schedule.
        MixpanelHelper.getInstance(activity).flush();
        // Up to 100 passes 100 ms apart, about ten seconds. Each pass scans every event received
        // on "/track" and returns the properties of the first whose event name equals kind and
        // whose key property equals subject; on timeout the error lists everything received.
        for(int i = 0; i < 100; i++)
        {
            for(JSONObject event : server.received("/track"))
            {
                JSONObject properties = event.getJSONObject("properties");
                if(kind.equals(event.optString("event")) && subject.equals(properties.optString(key)))
                {
                    return properties;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(kind + " " + subject + " never reached the intake: " + server.received("/track"));
    }

    @Test
    public void linkOpensTheSurveyInTheWebViewWithoutTitleBar()
    {
        FeedbackDialog dialog = show(feedback(Feedback.RatingType.link, 0, null, null));
        // The link type hides the star row, and Send closes the dialog and opens the link.
        assertEquals(View.GONE, view(dialog, R.id.feedback_dialog_star_layout).getVisibility());
        view(dialog, R.id.feedback_dialog_send_button).performClick();

        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Building the web activity from the started intent shows that it hides its header and
        // loads the feedback's link.
        LaunchWebViewActivity web = Robolectric.buildActivity(LaunchWebViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.activity_web_view_header).getVisibility());
        WebView webView = web.findViewById(R.id.activity_web_view);
        assertEquals("https://survey.example/fb-1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void starsPickARatingAndShowTheBadOrGoodQuestions()
    {
        FeedbackDialog dialog = show(feedback(Feedback.RatingType.star, 2,
                question(Feedback.FeedbackQuestionType.checkbox, "What do you like?", "Fast", "Easy"),
                question(Feedback.FeedbackQuestionType.comment, "What went wrong?")));
        ViewGroup good = view(dialog, R.id.feedback_dialog_good_rating_layout);
        ViewGroup bad = view(dialog, R.id.feedback_dialog_bad_rating_layout);
        // Send stays disabled until a rating is picked.
        assertFalse(view(dialog, R.id.feedback_dialog_send_button).isEnabled());
        assertEquals(View.GONE, good.getVisibility());

        // Star 2 is at the bad threshold of 2, so the bad layout shows its comment question with
        // an EditText as the last child, and star 3 stays unselected.
        view(dialog, R.id.feedback_dialog_star_2).performClick();
        assertTrue(view(dialog, R.id.feedback_dialog_star_2).isSelected());
        assertFalse(view(dialog, R.id.feedback_dialog_star_3).isSelected());
        assertEquals(View.VISIBLE, bad.getVisibility());
        assertEquals(View.GONE, good.getVisibility());
        assertEquals("What went wrong?", ((TextView) view(dialog, R.id.feedback_dialog_bad_rating_message)).getText().toString());
        assertTrue(bad.getChildAt(bad.getChildCount() - 1) instanceof EditText);
        assertTrue(view(dialog, R.id.feedback_dialog_send_button).isEnabled());

        // Star 3 is above the threshold, so the layouts swap and the good checkboxes appear in
        // answer order, with "Easy" last.
        view(dialog, R.id.feedback_dialog_star_3).performClick();
        assertEquals(View.GONE, bad.getVisibility());
        assertEquals(View.VISIBLE, good.getVisibility());
        assertEquals("Easy", ((CheckBox) good.getChildAt(good.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void thumbsPickARatingAndShowTheBadOrGoodQuestions()
    {
        FeedbackDialog dialog = show(feedback(Feedback.RatingType.thumb, 1,
                question(Feedback.FeedbackQuestionType.comment, "Tell us more"),
                question(Feedback.FeedbackQuestionType.checkbox, "What went wrong?", "Slow", "Crashes")));
        ViewGroup good = view(dialog, R.id.feedback_dialog_good_rating_layout);
        ViewGroup bad = view(dialog, R.id.feedback_dialog_bad_rating_layout);
        assertEquals(View.GONE, view(dialog, R.id.feedback_dialog_star_layout).getVisibility());

        // Thumbs down is the bad rating here, so the bad checkbox question shows, with "Crashes"
        // as its last answer.
        view(dialog, R.id.feedback_dialog_thumbs_down).performClick();
        assertEquals(View.VISIBLE, bad.getVisibility());
        assertEquals(View.GONE, good.getVisibility());
        assertEquals("Crashes", ((CheckBox) bad.getChildAt(bad.getChildCount() - 1)).getText().toString());

        view(dialog, R.id.feedback_dialog_thumbs_up).performClick();
        assertEquals(View.GONE, bad.getVisibility());
        assertEquals(View.VISIBLE, good.getVisibility());
        assertTrue(good.getChildAt(good.getChildCount() - 1) instanceof EditText);
        assertTrue(view(dialog, R.id.feedback_dialog_send_button).isEnabled());
    }

    @Test
    public void sendLogsTheRatingAndAnswersThenThanksAndClosesAfterTheDelay() throws Exception
    {
        FeedbackDialog dialog = show(feedback(Feedback.RatingType.star, 2,
                question(Feedback.FeedbackQuestionType.checkbox, "What do you like?", "Fast", "Easy"), null));
        // Star 5 is a good rating, and clicking the good layout's last child checks "Easy".
        view(dialog, R.id.feedback_dialog_star_5).performClick();
        ViewGroup good = view(dialog, R.id.feedback_dialog_good_rating_layout);
        good.getChildAt(good.getChildCount() - 1).performClick();
        // Back does not close the dialog while a rating is being given.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Send replaces the content with the thank-you title and message and hides the stars.
        view(dialog, R.id.feedback_dialog_send_button).performClick();
        assertEquals("Thanks!", ((TextView) view(dialog, R.id.feedback_dialog_title)).getText().toString());
        TextView message = view(dialog, R.id.feedback_dialog_close_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Your feedback helps us.", message.getText().toString());
        assertEquals(View.GONE, view(dialog, R.id.feedback_dialog_star_layout).getVisibility());
        // Still showing after 2000 ms but gone by 2600 ms, so the close comes between the two, and
        // the callback runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed);

        JSONObject sent = awaitEvent("Action", "action", "FeedbackSubmitted");
        // The star rating is logged as the string "5", and the checked answers as a JSON string
        // under advancedProperties.
        assertEquals("5", sent.getString("5StarRating"));
        assertEquals("{\"ratingBoxChecked\":[\"Easy\"]}", sent.getString("advancedProperties"));
        assertEquals("fb-1", sent.getString("feedbackId"));
    }

    @Test
    public void sendLogsTheTrimmedCommentOfABadRating() throws Exception
    {
        FeedbackDialog dialog = show(feedback(Feedback.RatingType.thumb, 1, null,
                question(Feedback.FeedbackQuestionType.comment, "What went wrong?")));
        view(dialog, R.id.feedback_dialog_thumbs_down).performClick();
        ViewGroup bad = view(dialog, R.id.feedback_dialog_bad_rating_layout);
        ((EditText) bad.getChildAt(bad.getChildCount() - 1)).setText(" Too slow ");
        view(dialog, R.id.feedback_dialog_send_button).performClick();

        JSONObject sent = awaitEvent("Action", "action", "FeedbackSubmitted");
        // A thumbs-down rating is logged as "Bad".
        assertEquals("Bad", sent.getString("rating"));
        assertEquals("Too slow", sent.getString("badRatingComment"));
    }

    @Test
    public void closeLogsTheCancel() throws Exception
    {
        FeedbackDialog dialog = show(feedback(Feedback.RatingType.star, 2, null, null));
        view(dialog, R.id.feedback_dialog_close).performClick();
        // Lets work posted by the close run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed);
        // Closing logs a GiveFeedback view carrying the feedback id and a FeedbackCancelled action
        // tagged with the screen.
        assertEquals("fb-1", awaitEvent("View", "view", "GiveFeedback").getString("feedbackId"));
        assertEquals("GiveFeedback", awaitEvent("Action", "action", "FeedbackCancelled").getString("screen"));
    }
}
