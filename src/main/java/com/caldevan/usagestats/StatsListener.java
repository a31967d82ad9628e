/*
 * Callbacks for the app moving to the foreground or background, and for page start and stop with
 * the duration as text.
 */
package com.caldevan.usagestats;

/**
 * Page and app state changes reported by PageTracker.
 */
public interface StatsListener {

    void onForeground();

    void onPageStart(String pageName, String lastName);

    void onPageStop(String pageName, String lastName, String duration);

    void onBackground();
}
