package com.minobex.uzlearning.event;

/**
 * Event with no fields; only its type is meaningful.
 */
public class Marker {
}
