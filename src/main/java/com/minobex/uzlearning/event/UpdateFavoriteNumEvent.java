package com.minobex.uzlearning.event;

/**
 * Posted after an item is removed from a wrong-answer or favourite list, so the list's counts
 * reload.
 */
public class UpdateFavoriteNumEvent {
}
