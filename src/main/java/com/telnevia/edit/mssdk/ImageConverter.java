/*
 * Converts a batch of image files into JPEG frames that fit a 1280x720 box, or a 720x1280 box for
 * portrait sources, using a pool of HandlerThread workers. startConversion copies the tasks into a
 * queue shared under m_conversionTaskMutex. Each worker drains that queue, decoding, scaling,
 * rotating by EXIF orientation and saving each image. Per-image results and per-worker completion
 * are posted to the Handler made on the constructing thread, so callbacks run there. stop empties
 * the queue and waits for every worker before a new batch; release also ends the threads.
 */
package com.telnevia.edit.mssdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;

import com.snail.commons.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/*
* 编辑界面内部的图片转帧一个类
*
* 图片帧尺寸的计算规则如下：
* 1、如果图片的宽放入视频的尺寸范围内（ <= 1280 && <= 720）：则直接放入到视频中的尺寸就用图片的原始宽高
* 2、如果图片的宽超过视频取景的尺寸范围内（ > 1280 || > 720）：则按照视频的尺寸等比例缩小图片
* */

public class ImageConverter
{
    private final String TAG = "Image Converter";
    private int m_threadCount = 1;
    /**
     * Target frame size; calcConvertedImageSize swaps the two for portrait sources.
     */
    private int m_videoEditWidth = 1280, m_videoEditHeight = 720;
    /**
     * One flag per worker, set when that worker finds the queue empty; onFinished fires once all
     * are set. Allocated only in parepareWorkers.
     */
    private boolean[] m_workDone;

    /**
     * Bound to the constructing thread's Looper, so Handler() requires a looper on that thread;
     * workers post their results here.
     */
    private Handler m_handler;

    private ConverterCallback m_callback;

    /**
     * FIFO queue shared by all workers; items are removed from the front.
     */
    private ArrayList<ImageConversionTask> m_pendingImageConversionTasks = new ArrayList<>();
    private Object m_conversionTaskMutex = new Object();
    /**
     * True from startConversion until every worker reports done or stop runs; posted results
     * arriving while false are dropped.
     */
    private boolean m_converting = false;

    /**
     * Created on the first startConversion and reused for later batches until release.
     */
    private ArrayList<ConverterWorker> m_workers = new ArrayList<>();

    public ImageConverter(int threadCount)
    {
        // A count of zero or less still gives one worker.
        m_threadCount = Math.max(threadCount, 1);

        m_handler = new Handler();
    }

    @Override
    protected void finalize() throws Throwable
    {
        release();

        super.finalize();
    }

    public void release()
    {
        // stop must come before quitting the workers, because its sync waits on markers that need
        // the loopers still running.
        stop();
        destoryWorkers();
    }

    public void setCallback(ConverterCallback callback)
    {
        m_callback = callback;
    }

    public void startConversion(int displayWidth, int displayHeight, ArrayList<ImageConversionTask> imageConversionTasks)
    {
        // Non-positive sizes and null or empty lists are ignored with no callback.
        if ( displayWidth <=0 || displayHeight <= 0 || imageConversionTasks == null || imageConversionTasks.size() == 0)
        {
            return;
        }

        // Workers must exist before stop, since stop's sync posts to their loopers; stop also ends
        // any batch still running.
        parepareWorkers();

        stop();

        synchronized (m_conversionTaskMutex) {
            m_pendingImageConversionTasks.clear();
            for(ImageConversionTask task : imageConversionTasks) {
                // Copies each task so later changes to the caller's objects do not reach the
                // queue.
                m_pendingImageConversionTasks.add(new ImageConversionTask(task.srcImageFilePath, task.dstImageFilePath));
            }
        }

        for (ConverterWorker worker : m_workers) {
            worker.startWork();
        }

        m_converting = true;
    }

    public void stop()
    {
        if (!m_converting) {
            return;
        }

        synchronized (m_conversionTaskMutex) {
            // Emptying the queue first makes each busy worker leave its loop after its current
            // image.
            m_pendingImageConversionTasks.clear();
        }

        for (ConverterWorker worker : m_workers) {
            // Blocks until each worker has run all work posted to it earlier, including a running
            // process loop.
            worker.sync();
        }

        // Drops results and done notices already posted back, so no callbacks from the stopped
        // batch arrive.
        m_handler.removeCallbacksAndMessages(null);

        for (int i = 0; i < m_threadCount; i++) {
            m_workDone[i] = false;
        }

        m_converting = false;
    }

    private void parepareWorkers()
    {
        if (m_workers.size() != 0) {
            return;
        }
        // Sized by m_threadCount, which never changes after construction.
        m_workDone = new boolean[m_threadCount];
        for (int i = 0; i < m_threadCount; i++) {
            m_workDone[i] = false;
            ConverterWorker worker = new ConverterWorker(i);
            // init starts the thread and gets its looper before the worker is used.
            worker.init();
            m_workers.add(worker);
        }
    }

    private void destoryWorkers()
    {
        if (m_workers.size() == 0) {
            return;
        }
        for (ConverterWorker worker : m_workers) {
            // quit stops the looper; join then waits for the thread to end.
            worker.quit();
            try
            {
                worker.join();
            }catch (Exception e)
            {
            	Logger.d(TAG, "" + e.getMessage());
            	e.printStackTrace();
            }
        }
        m_workers.clear();
    }

    // 转换一张图片到ImageClip - 该方法运行在子线程
    private boolean convertImage(String srcImageFilePath, String dstImageFilePath)
    {
        // Runs on a worker thread; returns false for null paths, undecodable images or a failed
        // save.
        if (srcImageFilePath == null || dstImageFilePath == null)
            return false;

        int degree = 0;

        //检测图片是否损坏
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels; a zero size means the
        // file could not be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImageFilePath, options);
        if(options.outWidth == 0 || options.outHeight == 0)
        {
            return false;
        }

        // 计算转换图片尺寸
        Point convertedImageSize = calcConvertedImageSize(options.outWidth, options.outHeight);

        // Example: a 4000x3000 source targets 960x720; halves are 2000x1500, sampling doubles to 2
        // and then 4, stops since 500 < 960, and the decode is 1000x750.
        options.inSampleSize = calculateInSampleSize(options,convertedImageSize.x,convertedImageSize.y);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcImageFilePath,options);
        if(bitmap == null)
            return false;

        //如果图片是jpg格式，检查是否有旋转
        if(options.outMimeType.equals("image/jpeg"))
            degree = detectImageRotation(srcImageFilePath);

        Matrix matrix = new Matrix();
        // Exact scaling is still needed because sampling only gives powers of two, e.g. 1000x750
        // scaled to 960x720.
        if (convertedImageSize.x != bitmap.getWidth() || convertedImageSize.y != bitmap.getHeight()) {
            matrix.postScale((float)convertedImageSize.x/bitmap.getWidth(), (float)convertedImageSize.y/bitmap.getHeight());
        }
        if (degree != 0) {
            // Rotation is applied after scaling, so 90 or 270 degrees swaps the saved width and
            // height.
            matrix.postRotate(degree);
        }

        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (convertedBitmap == null) {
            return false;
        }

        // 把图片保存为jpeg格式
        boolean result = saveBitmap(convertedBitmap, dstImageFilePath);

        // createBitmap can return the source itself when the matrix is identity, so the second
        // check avoids recycling twice.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (!convertedBitmap.isRecycled()) {
            convertedBitmap.recycle();
        }

        return result;
    }

    /**
     * Square sources count as landscape.
     */
    private Point calcConvertedImageSize(int srcImageWidth, int srcImageHeight) {
        int videoEditWidth = m_videoEditWidth;
        int videoEditHeight = m_videoEditHeight;

        // Orients the box like the source: a 1080x1920 image is fitted against 720x1280.
        if ((srcImageWidth >= srcImageHeight && videoEditWidth < videoEditHeight) ||
                (srcImageWidth < srcImageHeight && videoEditWidth > videoEditHeight)) {
            int temp = videoEditWidth;
            videoEditWidth = videoEditHeight;
            videoEditHeight = temp;
        }

        double widthScale = 1.0, heightScale = 1.0;
        // Only a side larger than the box gets a scale below 1; smaller images keep their size.
        if (srcImageWidth > videoEditWidth) {
            widthScale = videoEditWidth / (double) srcImageWidth;
        }

        if (srcImageHeight > videoEditHeight) {
            heightScale = videoEditHeight / (double) srcImageHeight;
        }

        double scale = 1.0;
        int convertWidth = srcImageWidth;
        int convertHeight = srcImageHeight;
        if (widthScale < 1.0 || heightScale < 1.0) {
            // The smaller scale fits both sides and keeps the aspect ratio; adding 0.5 rounds.
            // Example: 1080x1920 in 720x1280 scales by 0.667 to 720x1280.
            scale = Math.min(widthScale, heightScale);
            convertWidth = (int) (srcImageWidth * scale + 0.5);
            convertHeight = (int) (srcImageHeight * scale + 0.5);
        }
        return new Point(convertWidth, convertHeight);
    }

    // 采样率计算
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Finds the largest power of two that keeps both decoded sides at least the requested
        // size; 1 if the image already fits.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // 检测图片旋转
    private int detectImageRotation(String filePath) {
        ExifInterface exifInfo = null;
        try {
            // Any failure reading EXIF yields 0 degrees.
            exifInfo = new ExifInterface(filePath);
        } catch (Exception e) {
            Logger.d(TAG, "" + e.getMessage());
        	e.printStackTrace();
        }
        if (exifInfo == null) {
            return 0;
        }
        String orientationTag = "Orientation";
        int rotatedDegree = 0;
        // Only the three pure rotations map to degrees; mirrored, normal or missing orientations
        // give 0.
        switch (exifInfo.getAttributeInt(orientationTag, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedDegree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedDegree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedDegree = 270;
                break;
        }
        return rotatedDegree;
    }

    // 保存图片为JPEG格式
    private boolean saveBitmap(Bitmap bitmap, String filePath) {
        boolean done = false;
        File file = new File(filePath);
        try {
            // createNewFile leaves an existing file in place, and FileOutputStream then overwrites
            // it.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 90; an exception at any step returns false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); // 保存图片为JPEG格式
            fos.flush();
            fos.close();

            done = true;
        } catch (Exception e) {
            Logger.d(TAG, "" + e.getMessage());
        	e.printStackTrace();
        }
        return done;
    }

    private void imageConversionDone(ImageConversionTask task, boolean succeeded) {
        // Runs on the owner thread; results from a stopped batch are dropped.
        if (!m_converting) {
            return;
        }

        if (m_callback != null) {
            m_callback.onImageConversionFinished(task.srcImageFilePath, task.dstImageFilePath, succeeded);
        }
    }

    private void workDone(int workerIndex) {
        if (!m_converting) {
            return;
        }

        // The batch ends only when every worker's slot is set.
        m_workDone[workerIndex] = true;
        boolean allDone = true;
        for (int i = 0; i < m_threadCount; i++) {
            if (!m_workDone[i]) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            if (m_callback != null) {
                m_callback.onFinished();
            }
            // Flags are reset before m_converting is cleared so the next batch starts fresh.
            for (int i = 0; i < m_threadCount; i++) {
                m_workDone[i] = false;
            }
            m_converting = false;
        }
    }


    /**
     * Both methods are called on the thread that owns m_handler.
     */
    public interface ConverterCallback
    {
        void onFinished();
        void onImageConversionFinished(String srcImageFilePath, String dstImageFilePath, boolean succeeded);
    }

    public static class ImageConversionTask {
        public String srcImageFilePath;
        public String dstImageFilePath;

        public ImageConversionTask(String srcImageFilePath, String dstImageFilePath) {
            this.srcImageFilePath = srcImageFilePath;
            this.dstImageFilePath = dstImageFilePath;
        }
    }

    /**
     * Each worker owns a looper thread whose posted runnables run in order, which sync relies on.
     */
    private class ConverterWorker extends HandlerThread {

        private Handler m_handler;
        private int m_workerIndex;
        /**
         * Starts at zero so acquire blocks until the posted marker runs.
         */
        private Semaphore m_syncSem = new Semaphore(0);

        public ConverterWorker(int index) {
            super("Image Converter worker " + index);
            m_workerIndex = index;
        }

        public void init() {
            start();
            // getLooper blocks until the started thread has made its looper.
            m_handler = new Handler(getLooper());
        }

        public void startWork() {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    process();
                }
            });
        }

        /**
         * The marker runs only after earlier posted work, so returning means this worker has left
         * its process loop.
         */
        public void sync() {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_syncSem.release();
                }
            });
            try {
                m_syncSem.acquire();
            } catch (Exception e) {
                Logger.d(TAG, "" + e.getMessage());
            	e.printStackTrace();
            }
        }

        private void process() {
            ImageConversionTask task;
            while (true) {
                task = fetchNextTask();
                if (task == null) {
                    // Posts one done notice when the queue is empty; each image result is posted
                    // separately below.
                    ImageConverter.this.m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            workDone(m_workerIndex);
                        }
                    });
                    return;
                }

                final boolean succeeded = convertImage(task.srcImageFilePath, task.dstImageFilePath);
                // task is reassigned each pass, so the Runnable captures a final copy.
                final ImageConversionTask finalTask = task;
                ImageConverter.this.m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageConversionDone(finalTask, succeeded);
                    }
                });
            }
        }

        private ImageConversionTask fetchNextTask() {
            ImageConversionTask task = null;
            synchronized (m_conversionTaskMutex) {
                if (m_pendingImageConversionTasks.size() != 0) {
                    // Taking from the front under the lock means no two workers get the same task.
                    task = m_pendingImageConversionTasks.get(0);
                    m_pendingImageConversionTasks.remove(0);
                }
            }
            return task;
        }
    }
}
