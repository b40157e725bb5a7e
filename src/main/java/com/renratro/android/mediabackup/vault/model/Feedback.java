package com.renratro.android.mediabackup.vault.model;

import java.util.List;

/**
 * A feedback prompt as the server describes it (read from JSON, hence the lower-case constants):
 * a rating by link, stars or thumbs, and follow-up questions for a good and for a bad rating.
 */
public class Feedback
{
	public String feedbackId;
	/** Ratings up to and including this are bad; 0 means every rating is good. */
	public int badRating;
	public String title;
	public String buttonText;
	public String link;
	public String feedbackSentTitle;
	public String feedbackSentMessage;
	public RatingType ratingType;
	public FeedbackQuestion ratingQuestion;
	public FeedbackQuestion badRatingQuestion;

	public enum RatingType
	{
		link, star, thumb
	}

	public enum FeedbackQuestionType
	{
		checkbox, comment
	}

	/** A question with checkbox answers, or, for any other type, a comment box. */
	public static class FeedbackQuestion
	{
		public String text;
		public List<String> questions;
		public FeedbackQuestionType questionType;
	}
}
