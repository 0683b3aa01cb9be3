/*
 * Runs one QueueModel job on an AsyncTask worker thread and reports each stage as an
 * AsynTaskThreadObserverableModel to a single Observer registered at construction. A blockable
 * task first waits in lock until unlock clears isBlockable. Then it asks the model for an adapter
 * and runs the adapter's execute synchronously. If unlock reported an error, the task sends a
 * Y4M_ENC_ERROR message instead of running the adapter. Both onCancelled and onPostExecute remove
 * every observer, so no messages follow either of them.
 */
package com.zalrano.queue;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.zalrano.queue.ex.UploadStepOneModel;

import java.lang.ref.WeakReference;
import java.util.Observer;

public final class AsynTaskThread extends AsyncTask<QueueModel, Integer, QueueModel> {

    private final String id;
    private final String url;

    /**
     * isBlock is true only while a thread sits in LOCK.wait. isBlockable keeps doInBackground
     * looping, and isGLError records the flag passed to unlock.
     */
    private boolean isBlock;
    private boolean isBlockable;
    private boolean isExectude;
    private boolean isGLError;
    
    private WeakReference<ProgressBar> weakBar;
    private AsynTaskThreadObserverable observable;
    private AsynTaskThreadAdapter adapter;

    /**
     * LOCK is static and so shared by every instance. notifyAll in any unlock wakes every waiting
     * task, but only a task whose own isBlockable is false leaves its loop; the others wait again.
     */
    private static final Object LOCK = new Object();
    
    private AsynTaskThread(String id, String url, Observer o, boolean blockable) {
        this.id = id;
        this.url = url;
        isBlockable = blockable;

        observable = new AsynTaskThreadObserverable(id);
        observable.addObserver(o);
    }

    public static AsynTaskThread newInstance(String id, String url, Observer o, boolean blockable) {
        return new AsynTaskThread(id, url, o, blockable);
    }

    @Override
    protected QueueModel doInBackground(QueueModel... params) {
        if (null != params) {
            // Only the first argument is used.
            QueueModel model = params[0];
            // Blockable tasks wait here until unlock; the 30-second wait timeout only sends the
            // loop round again. cancel(true) interrupts the wait, and a cancelled task leaves
            // without running its adapter.
            while (isBlockable) {
                lock();
                // A cancelled task returns without creating or running an adapter.
                if (isCancelled()) {
                    return params[0];
                }
                
                // After an unlock with error, an UPLOAD_STEP_1 model is rebuilt from itself with
                // setFilter(100). The loop then ends, because unlock has already cleared
                // isBlockable.
                if (isGLError && model.getType() == TYPE.UPLOAD_STEP_1) {
                    UploadStepOneModel uploadModel = (UploadStepOneModel) model;
                    model = new UploadStepOneModel.Builder(uploadModel)
                        .setFilter(100)
                        .build();
                }
            }

            // The adapter is kept in a field so that onCancelled can reach it.
            adapter = model.newAdapter();
            if (null == adapter) {
                throw new NullPointerException("Adapter instance is null.");
            }

            // isExectude is true only for the duration of adapter.execute, and isRunning reports
            // it.
            isExectude = true;
            if (!isGLError) {
                adapter.execute(this, model);
            } else {
                // On a GL error the adapter is never run. Observers get code Y4M_ENC_ERROR with
                // progress Integer.MIN_VALUE.
                this.notifyObservers(new AsynTaskThreadObserverableModel
                        .Builder(id, "GL Error")
                        .setCode(CODE.Y4M_ENC_ERROR)
                        .setProgress(Integer.MIN_VALUE)
                        .build());
            }
            isExectude = false;

            // Returns the original argument, not the model rebuilt for a GL error.
            return params[0];
        }

        // Null params produce an error message and a null result, which onPostExecute reports as
        // UNKNOW.
        notifyObservers(new AsynTaskThreadObserverableModel
                .Builder(id, "NullPointExpetion - ")
                .setProgress(Integer.MIN_VALUE)
                .build());

        return null;
    }

    @Override
    protected void onCancelled() {
        // Observers hear CANCELLED first, then the adapter is told, then all observers are
        // removed.
        notifyObservers(new AsynTaskThreadObserverableModel
                .Builder(id, "On Cancelled")
                .setProgress(Integer.MIN_VALUE)
                .setCode(CODE.CANCELLED)
                .build());

        super.onCancelled();

        if (null != adapter) {
            adapter.cancelled();
        }

        observable.clearChanged();
        observable.deleteObservers();
    }

    @Override
    protected void onPostExecute(QueueModel result) {
        // Only a null result sends a message from here; a non-null result just calls super.
        if (null == result) {
            notifyObservers(new AsynTaskThreadObserverableModel
                    .Builder(id, "Completed - ")
                    .setData(result)
                    .setProgress(Integer.MIN_VALUE)
                    .setCode(CODE.UNKNOW)
                    .build());
        } else {
            super.onPostExecute(result);
        }

        observable.clearChanged();
        observable.deleteObservers();
    }

    @Override
    protected void onPreExecute() {
        notifyObservers(new AsynTaskThreadObserverableModel
                .Builder(id, "Ready!")
                .setProgress(0)
                .setCode(CODE.READY)
                .build());

        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // The bar is held weakly so the task does not keep the view alive, and indeterminate bars
        // are left alone.
        if (null != weakBar) { 
            ProgressBar bar = weakBar.get();
            if (null != bar) {
                if (!bar.isIndeterminate()) {
                    bar.setProgress(progress[0]);
                    bar.postInvalidate();
                }
            }
        }

        notifyObservers(new AsynTaskThreadObserverableModel
                .Builder(id, "Progressing")
                .setProgress(progress[0])
                .setCode(CODE.RUNNING)
                .build());

        super.onProgressUpdate(progress);
    }

    /**
     * Called both on the worker thread, from doInBackground, and on the main thread, from the
     * lifecycle callbacks.
     */
    public final void notifyObservers(Object data) {
        observable.setChanged();
        observable.notifyObservers(data);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public final void setProgressBar(ProgressBar bar) {
        weakBar = new WeakReference<ProgressBar>(bar);
    }
    
    /**
     * Waits at most 30,000 ms. A return can come from a timeout or a notify, so the loop in
     * doInBackground rechecks isBlockable each time.
     */
    public void lock() {
        synchronized (LOCK) {
            try {
                isBlock = true;
                LOCK.wait(30 * 1000);
                isBlock = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The flags are set before notifyAll, so a woken task leaves its loop on the next check. If
     * unlock runs before the task starts, doInBackground skips the wait entirely.
     */
    public void unlock(boolean isError) {
        isBlockable = false;
        isGLError = isError;
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }
    
    public boolean isBlock() {
        return isBlock && isBlockable;
    }

    public boolean isRunning() {
        return isExectude;
    }

}
