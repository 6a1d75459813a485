// Stand-in for com.zsoltsafrany.needle.UiRelatedProgressTask (Needle under the package name and the short method
// names the app uses): extends the served needle.UiRelatedProgressTask; a() is doWork on a background thread,
// b(result) thenDoUiRelatedWork and c(progress) onProgressUpdate on the main thread, d(progress) publishProgress.
package com.zsoltsafrany.needle;

public abstract class UiRelatedProgressTask extends needle.UiRelatedProgressTask<Object, Object> {
    protected abstract Object a();

    protected abstract void b(Object result);

    protected abstract void c(Object progress);

    protected void d(Object progress) {
        publishProgress(progress);
    }

    @Override
    protected final Object doWork() {
        return a();
    }

    @Override
    protected final void thenDoUiRelatedWork(Object result) {
        b(result);
    }

    @Override
    protected final void onProgressUpdate(Object progress) {
        c(progress);
    }
}
