package com.torsano.event;

/**
 * Marker event: the favourite state of the shown friend was toggled elsewhere; the profile popup toggles its button.
 */
public class FavoriteToggleEvent { }
