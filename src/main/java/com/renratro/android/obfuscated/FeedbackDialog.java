/*
 * Shows a modal feedback prompt built from a Feedback model in one of three modes: a link that
 * opens a web view, a five-star rating, or a thumbs up or down choice. onCreate binds the views
 * and wires the listeners. selectStar or selectThumb then records the rating, switches the
 * follow-up question layouts and enables send. showSentMessage gathers the answers through
 * collectAdvancedProperties, logs the submission and schedules an automatic dismissal. Every
 * analytics event shares the properties map, which gathers the feedback id, the rating and the
 * answers as the user moves through the dialog. The view fields stay null until onCreate runs, so
 * the selection and submission methods depend on it having run first.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackDialog extends Dialog {
    public final Activity activity;
    public final Feedback feedback;
    public final UIEventScreen screen;
    public final UIView uiView;
    public Button sendButton;
    public ViewGroup starLayout;
    public ImageView firstStar;
    public ImageView secondStar;
    public ImageView thirdStar;
    public ImageView fourthStar;
    public ImageView fifthStar;
    public ViewGroup thumbsLayout;
    public ImageView thumbsUp;
    public ImageView thumbsDown;
    public View closeButton;
    public ViewGroup goodRatingLayout;
    public ViewGroup badRatingLayout;
    /**
     * A copy of the caller's map plus feedbackId; later steps add rating and answer keys here, so
     * the caller's own map is left untouched.
     */
    public final HashMap<String, String> properties;
    public TextView titleView;
    /**
     * The last chosen rating: the tag string of the chosen star, or "Good" or "Bad" from the
     * thumbs; null until a choice is made.
     */
    public String ratingValue;
    /**
     * Bound to the looper of the thread that builds the dialog; it is used only to post and cancel
     * dismissRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * The isShowing check makes a delayed post that fires after the dialog has already closed do
     * nothing.
     */
    public final Runnable dismissRunnable;

    public FeedbackDialog(@NonNull Activity activity, @NonNull Feedback feedback, @NonNull UIView uiView,
                          @NonNull UIEventScreen screen, @Nullable FeedbackManager.DismissListener dismissListener,
                          @Nullable HashMap<String, String> dataMap) {
        super(activity, 0);
        // The dialog cannot be cancelled while a rating is pending; showSentMessage turns
        // cancelling back on once the confirmation is shown.
        setCancelable(false);
        this.activity = activity;
        this.uiView = uiView;
        this.screen = screen;
        this.feedback = feedback;
        // Registering the listener here makes onDismissed fire on every way out: the close button,
        // the link launch or the timed dismissal.
        setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismissed();
            }
        });

        properties = dataMap == null ? new HashMap<>() : new HashMap<>(dataMap);
        properties.put("feedbackId", this.feedback.feedbackId);
        dismissRunnable = () -> {
            if (isShowing()) {
                dismiss();
            }
        };
    }

    @Override
    public void dismiss() {
        // Cancels a pending timed dismissal so it cannot run after a manual close.
        handler.removeCallbacks(dismissRunnable);
        super.dismiss();
    }

    /**
     * Selects every star up to and including the tapped one. For example, tapping the third star
     * marks stars one to three and clears four and five. Any other view returns early and changes
     * nothing.
     */
    public final void selectStar(View view) {
        if (view == firstStar) {
            firstStar.setSelected(true);
            secondStar.setSelected(false);
            thirdStar.setSelected(false);
            fourthStar.setSelected(false);
            fifthStar.setSelected(false);
        } else if (view == secondStar) {
            firstStar.setSelected(true);
            secondStar.setSelected(true);
            thirdStar.setSelected(false);
            fourthStar.setSelected(false);
            fifthStar.setSelected(false);
        } else if (view == thirdStar) {
            firstStar.setSelected(true);
            secondStar.setSelected(true);
            thirdStar.setSelected(true);
            fourthStar.setSelected(false);
            fifthStar.setSelected(false);
        } else if (view == fourthStar) {
            firstStar.setSelected(true);
            secondStar.setSelected(true);
            thirdStar.setSelected(true);
            fourthStar.setSelected(true);
            fifthStar.setSelected(false);
        } else if (view == fifthStar) {
            firstStar.setSelected(true);
            secondStar.setSelected(true);
            thirdStar.setSelected(true);
            fourthStar.setSelected(true);
            fifthStar.setSelected(true);
        } else {
            return;
        }
        // Each star's tag must hold its rating as a numeric string, or parseInt throws. The rating
        // counts as good only when it is above feedback.badRating: with badRating 2, three stars
        // is good and two is bad.
        ratingValue = (String) view.getTag();
        properties.put("5StarRating", ratingValue);
        updateBadRatingVisibility(Integer.parseInt(ratingValue) > feedback.badRating);
        sendButton.setEnabled(true);
    }

    /**
     * Tints the chosen thumb with the main color and the other with the disabled color, using
     * SRC_ATOP filters on their drawables.
     */
    public final void selectThumb(View view) {
        boolean goodRating = false;
        ColorFilter selectedColor = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(activity.getColor(R.color.main_color), BlendModeCompat.SRC_ATOP);
        ColorFilter unselectedColor = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(activity.getColor(R.color.button_disabled_color), BlendModeCompat.SRC_ATOP);
        if (view == thumbsUp) {
            goodRating = true;
            ratingValue = "Good";
            thumbsUp.getDrawable().setColorFilter(selectedColor);
            thumbsDown.getDrawable().setColorFilter(unselectedColor);
        } else if (view == thumbsDown) {
            ratingValue = "Bad";
            thumbsDown.getDrawable().setColorFilter(selectedColor);
            thumbsUp.getDrawable().setColorFilter(unselectedColor);
        }
        // If the view is neither thumb, ratingValue keeps its previous value and goodRating stays
        // false, so the rating is treated as bad.
        properties.put("rating", ratingValue);
        updateBadRatingVisibility(goodRating);
        sendButton.setEnabled(true);
    }

    /**
     * The view ids come from the vault package's R, while the layouts, colors and dimensions come
     * from the sprint R. The fields assigned here are what every other method relies on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.sync_dialog_background);
        }

        setContentView(R.layout.feedback_dialog);
        sendButton = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_send_button);
        closeButton = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_close);
        badRatingLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_bad_rating_layout);
        goodRatingLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_good_rating_layout);
        starLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_layout);
        thumbsLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_thumbs_layout);
        thumbsUp = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_thumbs_up);
        thumbsDown = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_thumbs_down);
        firstStar = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_1);
        secondStar = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_2);
        thirdStar = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_3);
        fourthStar = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_4);
        fifthStar = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_5);
        titleView = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_title);
        TextView goodRatingMessage = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_good_rating_message);
        TextView badRatingMessage = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_bad_rating_message);
        sendButton.setText(feedback.buttonText);
        closeButton.setOnClickListener(view -> {
            Analytics.logAction(activity, UIEventAction.FeedbackCancelled, screen, properties);
            dismiss();
        });
        // Before any rating, the good-rating layout shows only when there is no bad-rating
        // threshold (badRating 0), or when a rating question exists and no bad-rating question
        // does. Lines further down still hide it if ratingQuestion is null.
        goodRatingLayout.setVisibility(feedback.badRating != 0 && (feedback.ratingQuestion == null ||
                feedback.badRatingQuestion != null) ? View.GONE : View.VISIBLE);
        badRatingLayout.setVisibility(View.GONE);
        titleView.setText(feedback.title);
        // Link mode needs no rating, so send is enabled at once and every rating and question
        // layout is hidden.
        if (feedback.ratingType == Feedback.RatingType.link) {
            sendButton.setEnabled(true);
            starLayout.setVisibility(View.GONE);
            thumbsLayout.setVisibility(View.GONE);
            goodRatingLayout.setVisibility(View.GONE);
            badRatingLayout.setVisibility(View.GONE);
            sendButton.setOnClickListener(view -> {
                // "surveyLink" is put into the map before this event is logged.
                properties.put("surveyLink", feedback.link);
                Analytics.logAction(activity, UIEventAction.FeedbackSubmitted, screen, properties);
                Intent intent = new Intent(activity, LaunchWebViewActivity.class);
                intent.putExtra(LaunchWebViewActivity.EXTRA_HIDE_TITLE_BAR, true);
                // FLAG_ACTIVITY_NEW_TASK lets the web view activity start in a new task; the link
                // goes in as the intent data.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(feedback.link));
                activity.startActivity(intent);
                dismiss();
            });
        } else if (feedback.ratingType == Feedback.RatingType.star) {
            // Send stays disabled until selectStar handles a tap on one of the five stars.
            sendButton.setEnabled(false);
            starLayout.setVisibility(View.VISIBLE);
            thumbsLayout.setVisibility(View.GONE);
            firstStar.setOnClickListener(this::selectStar);
            secondStar.setOnClickListener(this::selectStar);
            thirdStar.setOnClickListener(this::selectStar);
            fourthStar.setOnClickListener(this::selectStar);
            fifthStar.setOnClickListener(this::selectStar);
            sendButton.setOnClickListener(view -> showSentMessage());
        } else if (feedback.ratingType == Feedback.RatingType.thumb) {
            // As in star mode, send is enabled only after selectThumb records a choice.
            sendButton.setEnabled(false);
            thumbsDown.setOnClickListener(this::selectThumb);
            thumbsUp.setOnClickListener(this::selectThumb);
            starLayout.setVisibility(View.GONE);
            thumbsLayout.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(view -> showSentMessage());
        }
        // Questions are built in link mode too, but their layouts stay hidden there because the
        // selection methods never run to reveal them.
        if (feedback.ratingQuestion != null) {
            addQuestion(goodRatingLayout, goodRatingMessage, feedback.ratingQuestion);
        } else {
            goodRatingLayout.setVisibility(View.GONE);
        }
        if (feedback.badRatingQuestion != null) {
            addQuestion(badRatingLayout, badRatingMessage, feedback.badRatingQuestion);
        } else {
            badRatingLayout.setVisibility(View.GONE);
        }
        // Logged once per creation, with feedbackId and any caller data already in properties.
        Analytics.logView(activity, uiView, screen, properties);
    }

    /**
     * collectAdvancedProperties runs first so the submitted event carries the comments and checked
     * boxes. Afterwards every input is hidden, the close button turns invisible but keeps its
     * space, and the dialog becomes cancelable.
     */
    public final void showSentMessage() {
        collectAdvancedProperties();
        Analytics.logAction(activity, UIEventAction.FeedbackSubmitted, screen, properties);
        titleView.setText(feedback.feedbackSentTitle);
        titleView.setGravity(Gravity.CENTER);
        TextView closeMessage = findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_close_message);
        closeMessage.setVisibility(View.VISIBLE);
        closeMessage.setText(feedback.feedbackSentMessage);
        starLayout.setVisibility(View.GONE);
        thumbsLayout.setVisibility(View.GONE);
        badRatingLayout.setVisibility(View.GONE);
        goodRatingLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.INVISIBLE);
        setCancelable(true);
        // Close the dialog automatically after the confirmation has been shown
        handler.postDelayed(dismissRunnable, 2500);
    }

    /**
     * A non-empty list of type checkbox inflates one checkbox per entry. Otherwise, including a
     * checkbox type with no entries, a single edit box is added.
     */
    public final void addQuestion(ViewGroup ratingLayout, TextView ratingMessage, Feedback.FeedbackQuestion ratingQuestion) {
        ratingMessage.setText(ratingQuestion.text);
        if (ratingQuestion.questions != null && !ratingQuestion.questions.isEmpty() &&
                ratingQuestion.questionType == Feedback.FeedbackQuestionType.checkbox) {
            for (int i = 0; i < ratingQuestion.questions.size(); i++) {
                CheckBox checkbox = (CheckBox) activity.getLayoutInflater().inflate(R.layout.feedback_checkbox, null);
                checkbox.setText(ratingQuestion.questions.get(i));
                // A checked box is drawn bold, or in the configured medium style when the app uses
                // a medium font; an unchecked box goes back to normal.
                checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    int style = Typeface.BOLD;
                    if (AppHelper.usesMediumFont(getContext())) {
                        style = getContext().getResources().getInteger(R.integer.font_style_medium);
                    }
                    checkbox.setTypeface(FontUtils.getTypeface(getContext(), isChecked ? style : Typeface.NORMAL));
                });
                ratingLayout.addView(checkbox);
                // Layout params exist only after addView and must be LinearLayout params for this
                // cast to work; they are changed in place.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) checkbox.getLayoutParams();
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.feedback_checkbox_bottom_margin);
            }
        } else {
            // The height is a fixed dimension.
            ratingLayout.addView(activity.getLayoutInflater().inflate(R.layout.feedback_editbox, null), ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelOffset(R.dimen.feedback_edit_box_height));
        }
    }

    /**
     * Bad-rating questions show only for a rating that is not good, when a threshold above zero is
     * set and a bad-rating question exists. Good-rating questions show whenever a rating question
     * exists and either there is no threshold or the rating is good. For example, with threshold 2
     * and both questions set, one star shows only the bad layout and four stars shows only the
     * good one.
     */
    public final void updateBadRatingVisibility(boolean isGoodRating) {
        badRatingLayout.setVisibility(feedback.badRating > 0 && !isGoodRating &&
                feedback.badRatingQuestion != null ? View.VISIBLE : View.GONE);
        goodRatingLayout.setVisibility(feedback.badRating == 0 && feedback.ratingQuestion != null ||
                isGoodRating && feedback.ratingQuestion != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Scans both question layouts and skips children that are neither EditText nor CheckBox. A
     * non-empty edit box becomes "comment" or "badRatingComment", and the labels of checked boxes
     * are gathered. On the good side the checkbox labels are trimmed and the comment is kept as
     * typed; on the bad side the comment is trimmed and the labels are kept as they are.
     */
    public final void collectAdvancedProperties() {
        List<String> checkedItems = new ArrayList<>(goodRatingLayout.getChildCount());
        for (int i = 0; i < goodRatingLayout.getChildCount(); i++) {
            View child = goodRatingLayout.getChildAt(i);
            if (child instanceof EditText) {
                Editable editable = ((EditText) child).getText();
                if (!TextUtils.isEmpty(editable)) {
                    properties.put("comment", editable.toString());
                }
            } else if (child instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) child;
                if (checkBox.isChecked()) {
                    checkedItems.add(checkBox.getText().toString().trim());
                }
            }
        }
        List<String> badCheckedItems = new ArrayList<>(badRatingLayout.getChildCount());
        for (int j = 0; j < badRatingLayout.getChildCount(); j++) {
            View child = badRatingLayout.getChildAt(j);
            if (child instanceof EditText) {
                Editable editable = ((EditText) child).getText();
                if (!TextUtils.isEmpty(editable)) {
                    properties.put("badRatingComment", editable.toString().trim());
                }
            } else if (child instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) child;
                if (checkBox.isChecked()) {
                    badCheckedItems.add(checkBox.getText().toString());
                }
            }
        }
        // Checked labels are packed into one JSON object, for example
        // {"ratingBoxChecked":["Fast"]}. The advancedProperties key is added only when at least
        // one box on either side is checked.
        JsonObject propertyJson = new JsonObject();
        boolean hasCheckedBoxes = false;
        if (!checkedItems.isEmpty()) {
            JsonArray jsonArray = new JsonArray();
            for (String text : checkedItems) {
                jsonArray.add(text);
            }
            propertyJson.add("ratingBoxChecked", jsonArray);
            hasCheckedBoxes = true;
        }
        if (!badCheckedItems.isEmpty()) {
            JsonArray badJsonArray = new JsonArray();
            for (String text : badCheckedItems) {
                badJsonArray.add(text);
            }
            propertyJson.add("badRatingBoxChecked", badJsonArray);
            hasCheckedBoxes = true;
        }
        if (hasCheckedBoxes) {
            properties.put("advancedProperties", propertyJson.toString());
        }
    }
}
