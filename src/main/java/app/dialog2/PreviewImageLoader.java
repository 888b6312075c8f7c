/*
 * Builds preview bitmaps for camera images. A PreviewTask keeps only the newest queued
 * LoadRequest, shrinks that JPEG into a temporary file through the native resize call at a size
 * from computeTargetSize, decodes the result with out-of-memory retries, and in onPostExecute
 * hands the bitmap to the image pager adapter and its waiting view. The singleton INSTANCE holds
 * the state the task reads and clears: queue, listener and currentImage. computeTargetSize depends
 * on the current camera in EOSCore. decodeOrientedBitmap and resizeJpeg are separate helpers for
 * the same rotate and shrink work.
 */
package app.dialog2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.IntPair;
import com.fenrovex.eos.PropertyValue;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.image.ImagePagerView;
import jp.co.fenrovex.ic.eos.eosremote.MyUtilLib;

public final class PreviewImageLoader {

    /**
     * The single shared loader; PreviewTask instances bind to it through their loader field.
     */
    public static PreviewImageLoader INSTANCE = new PreviewImageLoader();

    /**
     * Set by markLoading.
     */
    public boolean loading = false;

    /**
     * Sets the shared loader's loading flag; calling it again changes nothing.
     */
    public static void markLoading() {
        PreviewImageLoader loader = INSTANCE;
        if( ! loader.loading ) {
            loader.loading = true;
        }
    }

    // 画像を読み込み、向きに合わせて回転させる
    public static Bitmap decodeOrientedBitmap(CameraItem item) {
        // Returns null when item or its label is null, when the file cannot be decoded, or when
        // memory runs out.
        Bitmap bitmap = null;
        if( item != null && item.getLabel() != null ) {
            try {
                // The label is used as a file path, and the full image is decoded at its original
                // size.
                Bitmap tmpBmp = BitmapFactory.decodeFile( item.getLabel() );
                if( tmpBmp != null ) {
                    int orientation = item.getOrientation();
                    // 3:180度, 6:90度, 8:270度
                    if( orientation == 3 ||
                            orientation == 6 ||
                            orientation == 8
                    ) {
                        // 回転処理
                        Matrix matrix = new Matrix();
                        switch( orientation ) {
                            case 6:
                                matrix.postRotate( 90 );
                                break;
                            case 3:
                                matrix.postRotate( 180 );
                                break;
                            case 8:
                                matrix.postRotate( 270 );
                                break;
                        }
                        // This builds a new bitmap rotated through the matrix; filtering is on to
                        // smooth the rotated pixels.
                        bitmap = Bitmap.createBitmap( tmpBmp, 0, 0, tmpBmp.getWidth(), tmpBmp.getHeight(), matrix, true );
                    } else {
                        bitmap = tmpBmp;
                    }

                    // The original is recycled only when a rotated copy replaced it; for other
                    // orientations the same object is returned and must stay alive.
                    if( tmpBmp != bitmap ) {
                        tmpBmp.recycle();
                    }
                }
            } catch( OutOfMemoryError e ) {
                //　メモリーあふれ対応
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //
    public PreviewTask queue = null;
    /**
     * onPostExecute casts this to ImagePagerView.ImagePagerAdapter, so only an adapter of that
     * type may be stored here; it is cleared after a non-null result arrives.
     */
    public PreviewTarget listener = null;

    // 処理中のイメージ
    public CameraItem currentImage = null;

    // -----------------------------------------------------------------------------------
    // プレビュー画像の縮小先サイズを取得する
    public static ImageSize computeTargetSize() {
        // EOSCore.INSTANCE.camera must be non-null here. The width is picked by model code with 1920
        // as the default, and a remote-capture model other than 1042 falls back to 1920.
        EOSCamera camera = EOSCore.INSTANCE.camera;
        int width = 1920;
        switch( camera.modelCode ) {
            case -2147482840:
                width = 2736;
                break;
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case 1042:
                width = 2400;
                break;
            case 57933824:
            case 58982400:
                width = 2304;
                break;
        }

        if( camera.supportsRemoteCapture() &&
                ( camera.modelCode != 1042 )
        ) {
            width = 1920;
        }

        // Each width maps to a 3:2 height, for example 2400 to 1600 and 1920 to 1280.
        int height = 0;
        switch( width ) {
            case 1920:
                height = 1280;
                break;
            case 2304:
                height = 1536;
                break;
            case 2736:
                height = 1824;
                break;
            case 2400:
                height = 1600;
                break;
        }

        // A size found among the camera's available image data replaces both the model-based width
        // and the height.
        IntPair detected = findAvailableImageSize( EOSCore.INSTANCE.camera.getImageSizeCode() );
        if( detected != null ) {
            width = detected.first;
            height = detected.second;
        }

        ImageSize imageSize = new ImageSize(width, height);
        return imageSize;
    }

    // カメラの利用可能な画像サイズから一致するものを探す
    private static IntPair findAvailableImageSize( int target ) {
        // Returns null when there is no camera, no available-image property, or no list, or when
        // no entry matches target.
        IntPair detected = null;

        EOSCamera camera = EOSCore.INSTANCE.camera;
        if( camera != null ) {
            PropertyValue value = null;
            if( camera.availableImageProperty != null ) {
                value = camera.availableImageProperty;
            }

            if( value != null ) {
                // The property value holds a list of available image data.
                @SuppressWarnings("unchecked") ArrayList<EOSData.EOSAbailableImageData> list = (ArrayList<EOSData.EOSAbailableImageData>) value.getValue();
                if( list != null ) {
                    for( EOSData.EOSAbailableImageData data : list ) {
                        // When the low 16 bits equal 0xFF0F, the code is taken from the top byte;
                        // otherwise it is taken from the second byte. For example, 0x0200FF0F
                        // gives 2, and 0x00000300 gives 0x0300 >> 8 = 3.
                        int code = ((data.imageQuality & 0xFFFF) == 0xFF0F) ?
                                (data.imageQuality & 0xFF000000) >> 24 :
                                (data.imageQuality & 0x0000FF00) >> 8 ;
                        // The first matching entry wins.
                        if( code == target ) {
                            detected = data.imageSize;
                            break;
                        }
                    }
                }
            }
        }

        return detected;
    }

    /**
     * A marker interface with no methods; the loader depends on the concrete adapter cast in
     * onPostExecute.
     */
    public interface PreviewTarget {
    }

    public static final class ImageSize {
        public int width, height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    // デコード結果
    public static final class DecodeResult {
        /**
         * success reflects only the native resize step; bitmap and image are filled in afterwards
         * by PreviewTask.
         */
        public CameraItem      image = null;
        public Bitmap          bitmap = null;
        public boolean         success = false;

        /**
         * Held weakly so a pending preview does not keep a discarded view alive; get() may return
         * null by delivery time.
         */
        public WeakReference<View>  target = null;
    }

    public static final class LoadRequest {
        public String path;
        public CameraItem image;
        /**
         * An orientation code (3, 6 or 8 means rotate), which doInBackground turns into degrees
         * before resizing.
         */
        public int orientation;

        public WeakReference<View>  target;

        public LoadRequest( String path, CameraItem item, int orientation, WeakReference<View> target ) {
            this.path = path;
            this.image = item;
            this.orientation = orientation;
            this.target = target;
        }
    }

    public static DecodeResult resizeJpegTo( String srcPath, ImageSize rect, int orientation, String resizePath ) {
        // Always returns a non-null result; success is true only when a readable source was found
        // and the native resize returned 0.
        DecodeResult result = new DecodeResult();
        result.success = false;

        // rect must be non-null whenever srcPath is, because its fields are read right after the
        // path check.
        if( srcPath != null &&
                rect.width > 0 && rect.height > 0
        ) {
            int targetWidth  = rect.width ;
            int targetHeight = rect.height;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is read to get its size; an unreadable file gives a width or
            // height of 0 or -1, and the check below then skips the resize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( srcPath, options );

            // 画像サイズ取得
            int srcWidth  = options.outWidth;
            int srcHeight = options.outHeight;

            // ソースサイズがない場合は何もしない
            if( srcWidth > 0 && srcHeight > 0 ) {
                // 計算
                int outWidth  = targetWidth;
                int outHeight = targetHeight;

                // 縮小する場合だけ比率を合わせる、それ以外は元のサイズ
                if( (srcWidth > targetWidth) || (srcHeight > targetHeight) ) {
                    // This keeps the aspect ratio inside the target box. Example: a 6000x3000
                    // source with a 1920x1280 target gives 6000*1280 = 7,680,000 > 3000*1920 =
                    // 5,760,000, so the height becomes 1920*3000/6000 = 960 and the output is
                    // 1920x960.
                    if( (srcWidth * outHeight) > (srcHeight * outWidth) ) {
                        outHeight = outWidth * srcHeight / srcWidth;
                    } else {
                        outWidth = outHeight * srcWidth / srcHeight;
                    }
                } else {
                    // A source that already fits is never enlarged; it keeps its own size, for
                    // example 1000x800 stays 1000x800.
                    outWidth  = srcWidth;
                    outHeight = srcHeight;
                }

                // The native call writes the resized JPEG to resizePath, with orientation passed
                // through unchanged.
                int ret = MyUtilLib.resizeJpegJNI( srcPath, resizePath, outWidth, outHeight, orientation );
                if( ret == 0 ) {
                    result.success = true;
                }
            }
        }

        return result;
    }

    /**
     * The parameter order here differs from resizeJpegTo: the output path sits between the target
     * width and the height. The sizing rules are the same, but the caller gets no success or
     * failure result.
     */
    public static void resizeJpeg( String srcPath, int targetWidth, String resizePath, int targetHeight, int orientation ) {
        if( srcPath != null &&
                targetWidth > 0 && targetHeight > 0
        ) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( srcPath, options );

            // 画像サイズ取得
            int srcWidth  = options.outWidth;
            int srcHeight = options.outHeight;

            // ソースサイズがない場合は何もしない
            if( srcWidth > 0 && srcHeight > 0 ) {
                // 計算
                int outWidth  = targetWidth;
                int outHeight = targetHeight;

                // 縮小する場合だけ比率を合わせる、それ以外は元のサイズ
                if( (srcWidth > targetWidth) || (srcHeight > targetHeight) ) {
                    if( (srcWidth * outHeight) > (srcHeight * outWidth) ) {
                        outHeight = outWidth * srcHeight / srcWidth;
                    } else {
                        outWidth = outHeight * srcWidth / srcHeight;
                    }
                } else {
                    outWidth  = srcWidth;
                    outHeight = srcHeight;
                }

                MyUtilLib.resizeJpegJNI( srcPath, resizePath, outWidth, outHeight, orientation );
            }
        }
    }

    public static final class PreviewTask extends CameraTask {

        /**
         * Binds the task to the shared loader, whose queue, listener and currentImage it updates.
         */
        public final PreviewImageLoader loader = PreviewImageLoader.INSTANCE;

        /**
         * Access is guarded by the list's own lock, so requests can be added while a decode runs
         * and are picked up on the next loop pass.
         */
        public ArrayList<LoadRequest> requests = new ArrayList<>();
        public LoadRequest pendingRequest;

        public PreviewTask( String imagePath, CameraItem item, int orientation, WeakReference<View> handleView ) {
            synchronized( this.requests ) {
                this.requests.add( new LoadRequest(imagePath, item, orientation, handleView) );
            }
        }

        @Override
        public final Object doInBackground( Object params ) {
            // Decoding runs at the lowest thread priority so it takes less CPU from other work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            DecodeResult result = null;

            CameraItem image;
            String imagePath;

            // Keeps looping until no new request arrived during the last pass.
            while( this.requests.size() > 0 ) {
                // 最後に追加された要求だけを処理する
                synchronized( this.requests ) {
                    // Only the most recent request is kept, and the rest are dropped. Taking it
                    // and clearing the list together under the lock means a request added
                    // meanwhile is not lost.
                    this.pendingRequest = (this.requests.size() > 0) ? this.requests.get( this.requests.size() - 1 ) : null;
                    this.requests.clear();
                }

                if( this.pendingRequest != null ) {
                    image = this.pendingRequest.image;
                    if( image != null ) {
                        // Records which image is being processed; onPostExecute clears it.
                        loader.currentImage = image;

                        imagePath = this.pendingRequest.path;
                        if( imagePath != null ) {
                            Bitmap bitmap;

                            String resizePath;

                            // 前回のビットマップを消す.
                            if( result != null ) {
                                if( result.bitmap != null ) {
                                    result.bitmap = null;
                                }
                            }

                            int orientation = this.pendingRequest.orientation;

                            // 縮小先サイズを計算する
                            ImageSize rect = computeTargetSize();

                            // 幅が 1920 を超えていたなら幅を 1920 にする
                            if( rect.width > 1920 ) {
                                // Width is capped at 1920 with the height scaled to match.
                                // Example: 2400x1600 gives 1920*1600/2400 = 1280, so the box
                                // becomes 1920x1280.
                                int fixedHeight = (1920 * rect.height) / rect.width;
                                rect = new ImageSize( 1920, fixedHeight );
                            }

                            // The orientation code becomes degrees for the native resize: 6 gives
                            // 90, 3 gives 180, 8 gives 270, and any other code gives 0.
                            int orient = 0;
                            switch ( orientation ) {
                                case 6:
                                    orient = 90;
                                    break;
                                case 3:
                                    orient = 180;
                                    break;
                                case 8:
                                    orient = 270;
                                    break;
                            }

                            // 縮小画像を一時ファイルに作成する
                            resizePath = CCApp.getInstance().getApplicationContext().getFilesDir() + "/cc_preview.jpg";

                            // If resizing fails, the original file is decoded instead.
                            result = resizeJpegTo( imagePath, rect, orient, resizePath );
                            // 縮小に成功したらそれを使う
                            imagePath = result.success ? resizePath : imagePath;

                            if( imagePath != null ) {
                                // A second header read makes sure the chosen file is readable
                                // before a full decode is attempted.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile( imagePath, options );

                                // ソースサイズがない場合は読み込まない
                                if( options.outWidth > 0 && options.outHeight > 0 ) {
                                    options.inJustDecodeBounds = false;
                                    // On out-of-memory the sample size doubles from 1 to 2 and
                                    // then to 4; after a third failure the bitmap stays null.
                                    options.inSampleSize = 1;
                                    try {
                                        bitmap = BitmapFactory.decodeFile( imagePath, options );
                                    } catch( OutOfMemoryError e ) {
                                        // メモリー不足時は縮小率を上げて再試行
                                        try {
                                            options.inSampleSize *= 2;
                                            bitmap = BitmapFactory.decodeFile( imagePath, options );
                                        } catch( OutOfMemoryError e2 ) {
                                            try {
                                                options.inSampleSize *= 2;
                                                bitmap = BitmapFactory.decodeFile( imagePath, options );
                                            } catch( OutOfMemoryError e3 ) {
                                                e3.printStackTrace();
                                                bitmap = null;
                                            }
                                        }
                                    }
                                } else {
                                    bitmap = null;
                                }
                            } else {
                                bitmap = null;
                            }

                            if( result != null ) {
                                if( result.success ) {
                                    // The temporary file has a fixed name and is overwritten on
                                    // each pass, so it is deleted once its contents have been
                                    // decoded.
                                    new File( resizePath ).delete(); // クリーンアップ
                                }
                                // The item and the target view travel with the bitmap so
                                // onPostExecute can check that the view still wants this image.
                                result.image  = image;
                                result.bitmap = bitmap;
                                result.target = this.pendingRequest.target;
                            }
                        }
                    }
                } // pendingRequest
            }

            // Only the result of the last pass is returned; earlier passes are replaced.
            return result;
        }

        @Override
        public final void onPostExecute( Object result ) {
            // Clears the loader's queue reference, so the loader no longer points at this finished
            // task.
            loader.queue = null;

            if( result != null ) {
                if( loader.listener != null ) {
                    DecodeResult decodeResult = (DecodeResult) result;
                    // The listener must be the pager adapter, or this cast throws.
                    ImagePagerView.ImagePagerAdapter adapter = (ImagePagerView.ImagePagerAdapter) loader.listener;
                    Bitmap bitmap = decodeResult.bitmap;
                    if( bitmap != null ) {
                        // A bitmap that is not delivered stays in the adapter's previewBitmap and previewItem.
                        adapter.previewBitmap = bitmap;
                        adapter.previewItem = decodeResult.image;
                        Reference<View> targetRef = decodeResult.target;
                        if( targetRef != null ) {
                            // The view gets the bitmap only when it is still alive and its tag is
                            // the same object as the decoded item, so a view reused for another
                            // image is left untouched.
                            ZoomImageView imageView = (ZoomImageView) targetRef.get();
                            // 表示先のビューが同じ画像を待っている場合のみ反映する
                            if( imageView != null && adapter.previewItem == imageView.getTag() ) {
                                Bitmap preview = adapter.previewBitmap;
                                if( preview == null ) {
                                    imageView.dispImageType = ZoomImageView.DispImageType.NONE;
                                } else {
                                    imageView.dispImageType = ZoomImageView.DispImageType.PREVIEW;
                                }
                                // After applying the bitmap, the adapter's copies are cleared so
                                // the same preview is not handed out again.
                                imageView.applyBitmap( preview, true );
                                adapter.previewBitmap = null;
                                adapter.previewItem = null;
                            }
                        }
                    }
                    // The listener is cleared after any non-null result, whether or not a bitmap
                    // was delivered.
                    loader.listener = null;
                }
            }

            this.pendingRequest = null;

            // No image is in progress any more once the result has been handled.
            loader.currentImage = null;
        }
    }
}
