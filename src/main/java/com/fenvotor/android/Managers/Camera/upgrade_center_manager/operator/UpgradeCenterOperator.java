/*
 * Runs firmware and SDK downloads and uploads for an upgrade item on a fixed-size thread pool that
 * is created on first use, and passes each operation's progress callbacks on to one weakly held
 * listener. Each request builds an operation and skips it if an operation with the same key is
 * already tracked; otherwise it starts the operation on the pool and records its key. Success and
 * failure callbacks drop that key so an equal operation can be queued again, while start, percent
 * and data callbacks only forward. cleanup shuts the pool down and discards it, so the next
 * request builds a fresh one.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import static com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD;
import static com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterOperation_Task_Type;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator.UpgradeCenterOperation_Upload.UpgradeCenterOperation_Upload_Object;
import com.fenvotor.android.utilities.CCObjectUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpgradeCenterOperator implements
UpgradeCenterOperation_Download_Listener,
UpgradeCenterOperation_Upload_Listener{
    
    /**
     * Read only when the pool is created, so a new value takes effect only after cleanup has
     * discarded the current pool.
     */
    public static int MAX_QUABLE_OPERATION_COUNT = 5;
    
    /**
     * Download events name the operation by its file() value and upload events by the item, so a
     * receiver can tell parallel firmware and SDK transfers apart only through the type argument.
     */
    public interface UpgradeCenterOperatorListener {
        void onDownloadFailure(String filePath, UpgradeCenterOperation_Task_Type type);
        void onDownloadPercentUpdated(String filePath, UpgradeCenterOperation_Task_Type type, int percent);
        void onDownloadStart(String filePath, UpgradeCenterOperation_Task_Type type);
        void onDownloadSuccess(String filePath, UpgradeCenterOperation_Task_Type type);
        
        void onUploadDataRecieved(UpgradeCenterItem upgradeItem, UpgradeCenterOperation_Task_Type type, List<String> responseStrings);
        void onUploadFailure(UpgradeCenterItem upgradeItem, UpgradeCenterOperation_Task_Type type);
        void onUploadPercentUpdated(UpgradeCenterItem upgradeItem, UpgradeCenterOperation_Task_Type type, int percent);
        void onUploadStart(UpgradeCenterItem upgradeItem, UpgradeCenterOperation_Task_Type type);
        void onUploadSuccess(UpgradeCenterItem upgradeItem, UpgradeCenterOperation_Task_Type type);
    }
    
    /**
     * Executor that also remembers the key of every operation handed to addOperation, which the
     * operator uses to refuse duplicate requests.
     */
    public static class UpgradeThreadPoolExecutor extends ThreadPoolExecutor
    {
        /**
         * AbortPolicy throws on rejection; with the unbounded queue from newFixedThreadPool, that
         * happens only once the pool is shut down.
         */
        public final static RejectedExecutionHandler defaultHandler = new AbortPolicy();
        /**
         * One entry per addOperation call; remove drops only the first matching entry, and nothing
         * here limits its size.
         */
        public ArrayList<String> keys = new ArrayList<String>();        
        
        public UpgradeThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, Executors.defaultThreadFactory(), defaultHandler);
        }

        /**
         * Core and maximum sizes are equal and the queue is unbounded, so with 5 threads and 7
         * requests, 5 run and 2 wait in the queue.
         */
        public static UpgradeThreadPoolExecutor newFixedThreadPool(int nThreads) {
            return new UpgradeThreadPoolExecutor(nThreads, nThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        }
        
        /**
         * The operation is started with this executor before its key is recorded.
         */
        public void addOperation(UpgradeCenterOperation operation){
            UpgradeCenterOperation op = CCObjectUtil.uncheckedCast(operation);
            op.executeOnExecutor(this, null);
            keys.add(operation.getKey());
        }
        
        /**
         * Matches by key string, so two separate operation objects with the same key count as the
         * same work.
         */
        public boolean containsOperation(UpgradeCenterOperation operation){
            return keys.contains(operation.getKey());
        }
        
        public void removeOperation(UpgradeCenterOperation operation){
            keys.remove(operation.getKey());
        }
        
        /**
         * Clears the tracked keys as well, because tasks dropped by shutdownNow never reach the
         * success or failure callbacks that would remove them.
         */
        @Override
        public List<Runnable> shutdownNow()
        {
            keys.clear();
            return super.shutdownNow();
        }
    }
    
    /**
     * Null until the first request, and set back to null by cleanup.
     */
    public UpgradeThreadPoolExecutor threadPool = null;
    /**
     * Held weakly so the operator does not keep its listener alive; once it is collected, every
     * callback is dropped without notice.
     */
    public WeakReference<UpgradeCenterOperatorListener> listener;
    
    public UpgradeCenterOperator(UpgradeCenterOperatorListener listener) {
        this.listener = new WeakReference<>(listener);
    }
    
    public boolean downloadFirmware(UpgradeCenterItem item) {
        return this.downloadFromURL(item.firmwareURL(), item.firmwareFilePath(), item, UpgradeCenterOperation_Task_Type.FIRMWARE);
    }
    
    public boolean downloadSDK(UpgradeCenterItem item) {
        return this.downloadFromURL(item.sdkURL(), item.sdkFilePath(), item, UpgradeCenterOperation_Task_Type.SDK);
    }
    
    /**
     * Returns true only when a new operation was queued, and false when one with the same key is
     * still tracked. The pool is never null here because getOperationQueue creates it on demand.
     */
    private boolean downloadFromURL(String source, String destination, UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type) {
        UpgradeThreadPoolExecutor pool = this.getOperationQueue();
        if (pool != null) {
            UpgradeCenterOperation_Download op = new UpgradeCenterOperation_Download(source, destination, this, type);
            if (!pool.containsOperation(op)) {
                pool.addOperation(op);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Builds the upload descriptor from the item's firmware fields, then queues it like any other
     * upload.
     */
    public boolean uploadFirmware(UpgradeCenterItem item) {
        UpgradeCenterOperation_Upload_Object obj = this.createUploadObject(item, UpgradeCenterOperation_Task_Type.FIRMWARE);
        return this.uploadWithObject(obj, item, UpgradeCenterOperation_Task_Type.FIRMWARE);
    }
    
    public boolean uploadSDK(UpgradeCenterItem item) {
        UpgradeCenterOperation_Upload_Object obj = this.createUploadObject(item, UpgradeCenterOperation_Task_Type.SDK);
        return this.uploadWithObject(obj, item, UpgradeCenterOperation_Task_Type.SDK);
    }
    
    /**
     * Same deduplication rule as downloadFromURL, keyed on the upload operation's key.
     */
    private boolean uploadWithObject(UpgradeCenterOperation_Upload_Object obj, UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type) {
        UpgradeThreadPoolExecutor pool = this.getOperationQueue();
        if (pool != null) {
            UpgradeCenterOperation_Upload op = new UpgradeCenterOperation_Upload(obj, item, this, type);
            if (!pool.containsOperation(op)) {
                pool.addOperation(op);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Creates the pool lazily, so callbacks that use threadPool directly rely on a request having
     * created it first.
     */
    private UpgradeThreadPoolExecutor getOperationQueue() {
        if (threadPool == null) {
            threadPool = UpgradeThreadPoolExecutor.newFixedThreadPool(MAX_QUABLE_OPERATION_COUNT);
        }

        return threadPool;
    }
    
    
    // UpgradeCenterOperation_Download_Listener
    @Override
    public void onDownloadFailure(UpgradeCenterOperation_Download op, UpgradeCenterOperation_Task_Type type)
    {
        // Removing the key lets a retry of the same download be accepted.
        this.threadPool.removeOperation(op);
        
        if(this.listener.get() != null) {
            this.listener.get().onDownloadFailure(op.file(), type);
        }
    }

    /**
     * Progress is forwarded only; the key stays tracked while the download is still running.
     */
    @Override
    public void onDownloadPercentUpdated(UpgradeCenterOperation_Download op, UpgradeCenterOperation_Task_Type type, int percent)
    {
        if(this.listener.get() != null) {
            this.listener.get().onDownloadPercentUpdated(op.file(), type, percent);
        }
    }

    @Override
    public void onDownloadStart(UpgradeCenterOperation_Download op, UpgradeCenterOperation_Task_Type type)
    {
        if(this.listener.get() != null) {
            this.listener.get().onDownloadStart(op.file(), type);
        }
    }

    @Override
    public void onDownloadSuccess(UpgradeCenterOperation_Download op, UpgradeCenterOperation_Task_Type type)
    {
        // Success also frees the key, so the same file can be downloaded again later.
        this.threadPool.removeOperation(op);
        
        if(this.listener.get() != null) {
            this.listener.get().onDownloadSuccess(op.file(), type);
        }
    }

    // UpgradeCenterOperation_Upload_Listener
    @Override
    public void onUploadDataRecieved(UpgradeCenterOperation_Upload op, UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type, List<String> responseStrings)
    {
        if(this.listener.get() != null) {
            this.listener.get().onUploadDataRecieved(item, type, responseStrings);
        }
    }

    @Override
    public void onUploadFailure(UpgradeCenterOperation_Upload op, UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type)
    {
        // Frees the key so a failed upload can be requested again.
        this.threadPool.removeOperation(op);
        
        if(this.listener.get() != null) {
            this.listener.get().onUploadFailure(item, type);
        }
    }

    @Override
    public void onUploadPercentUpdated(UpgradeCenterOperation_Upload op, UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type, int percent)
    {
        if(this.listener.get() != null) {
            this.listener.get().onUploadPercentUpdated(item, type, percent);
        }
    }

    @Override
    public void onUploadStart(UpgradeCenterOperation_Upload op, UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type)
    {
        if(this.listener.get() != null) {
            this.listener.get().onUploadStart(item, type);
        }
    }

    @Override
    public void onUploadSuccess(UpgradeCenterOperation_Upload op, UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type)
    {
        // The key is released before the listener is told, so a listener that starts a new upload
        // from this callback is not rejected as a duplicate.
        this.threadPool.removeOperation(op);
        
        if(this.listener.get() != null) {
            this.listener.get().onUploadSuccess(item, type);
        }
    }
    
    /**
     * shutdownNow interrupts running operations, discards queued ones and clears the keys; nulling
     * the field makes the next request build a new pool.
     */
    public void cleanup() {
        if (this.threadPool != null) {
            this.threadPool.shutdownNow();
            this.threadPool = null;
        }
    }
    
    /**
     * Counts only threads that are running an operation at this moment; queued operations that
     * have not started do not make this true.
     */
    public boolean isBusy() {
        return this.threadPool.getActiveCount() > 0;
    }

    /**
     * Every type other than FIRMWARE takes the SDK path and name, and the same rule chooses which
     * upload state the command and HTTP method are looked up for.
     */
    public UpgradeCenterOperation_Upload_Object createUploadObject(UpgradeCenterItem item, UpgradeCenterOperation_Task_Type type)
    {
        String filePath = type == UpgradeCenterOperation_Task_Type.FIRMWARE ? item.firmwareFilePath() : item.sdkFilePath();
        String fileName = type == UpgradeCenterOperation_Task_Type.FIRMWARE ? item.firmwareFileName() : item.sdkFileName();
        
        // get upgrade center constants
        String entityFileName = "UploadedFile";
        // Fixed 300 ms value passed through to the upload object as its byte stream write delay.
        long byteStreamWriteDelayMillis = 300;
        // The command and HTTP method come from the item, looked up by the upload state that
        // matches the requested type.
        String uploadCommand = item.obtainCommandFor(type == UpgradeCenterOperation_Task_Type.FIRMWARE ? UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD : UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);
        String method = item.obtainHTTPMethodFor(type == UpgradeCenterOperation_Task_Type.FIRMWARE ? UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD : UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);
        
        UpgradeCenterOperation_Upload_Object result = new UpgradeCenterOperation_Upload_Object(
                item.upgradeId(),
                filePath, 
                item.ip_address(), 
                byteStreamWriteDelayMillis, 
                entityFileName, 
                fileName, 
                uploadCommand, 
                method,
                item.isUploadMultipart(), 
                item.isUploadStreamed(),
                item.parseByteStreamForType(type));
        
        return result;
    }

}
