package com.minobex.uzlearning.event;

/**
 * Posted after a recommended exercise is submitted, so the recommended practice reloads.
 */
public class UpdateRecommendPracticeEvent {
}
