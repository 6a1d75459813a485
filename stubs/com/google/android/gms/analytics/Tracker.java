// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics-impl, not served): a tracker
// that sends nothing; the app only holds it.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
