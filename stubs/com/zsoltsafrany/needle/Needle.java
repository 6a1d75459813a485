// Stand-in for com.zsoltsafrany.needle.Needle (Needle under the package name the app imports): hands on to the
// served needle.Needle (com.zsoltsafrany:needle:1.0.0), whose executors run tasks on pooled background threads.
package com.zsoltsafrany.needle;

import needle.BackgroundThreadExecutor;

public final class Needle {
    private Needle() {
    }

    public static BackgroundThreadExecutor onBackgroundThread() {
        return needle.Needle.onBackgroundThread();
    }
}
