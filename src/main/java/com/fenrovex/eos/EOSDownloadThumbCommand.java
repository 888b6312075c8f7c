/*
 * Downloads a camera item's thumbnail through the SDK and stores it as a file under a shared
 * thumbnail directory, usually as a full-quality JPEG and sometimes as the raw 16-bit data. The
 * constructor makes sure the static directory exists. doWork then fetches, decodes, optionally
 * HDR-converts and crops the image, writes it, and turns SDK errors into result. The cancelled
 * container is the shared state. It is passed into each SDK download, set by accepts under the
 * object's lock and read by shouldAbort. Direct mode only records thumbnail properties and writes
 * no file.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EnumSet;

class EOSDownloadThumbCommand
  extends CameraCommand
{
  /**
   * Static and shared by every instance. The constructor resets it to null and recreates it
   * whenever the directory has been removed.
   */
  public static String thumbDir;
  /**
   * When set, code 97 is reported as 268436226. Nothing sets it.
   */
  public static boolean suppressErrors = false;
  /**
   * Holds a Boolean cancel flag that starts false. It is handed to the SDK download, set to true
   * by accepts and read by shouldAbort.
   */
  public SDK.ObjectContainer cancelled;
  public boolean directThumb;
  public CameraItem item;
  public String outputPath;
  public Bitmap resultBitmap = null;
  public boolean preferLarge = false;
  /**
   * Passed unchanged, together with preferLarge, only to the non-direct download call.
   */
  public int[] dimensions = null;
  
  public EOSDownloadThumbCommand(EOSCamera camera, CameraItem cameraItem)
  {
    this(camera, cameraItem, false);
  }
  
  public EOSDownloadThumbCommand(EOSCamera camera, CameraItem cameraItem, boolean direct)
  {
    super(camera, EnumSet.of(AsyncCommand2.CommandType.CameraCommand, AsyncCommand2.CommandType.DownloadThumbCommand));
    item = cameraItem;
    directThumb = direct;
    cancelled = new SDK.ObjectContainer(Boolean.valueOf(false));
    // A cached directory that no longer exists is dropped, so the block below recreates it under
    // the app's files directory.
    if ((thumbDir != null) && (!new File(thumbDir).exists())) {
      thumbDir = null;
    }
    if (thumbDir == null)
    {
      File dir = new File(EOSCore.INSTANCE.context.getFilesDir(), "EOSThumbImage");
      if (!dir.exists()) {
        dir.mkdirs();
      }
      thumbDir = dir.getPath();
    }
  }
  
  /**
   * Draws the source shifted by (-left, -top) onto a new width×height ARGB bitmap, so only that
   * rectangle lands in the result. For example, left=8 and width=100 copy source columns 8 to 107.
   */
  public static Bitmap cropBitmap(Bitmap source, int left, int top, int width, int height)
  {
    Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    new Canvas(cropped).drawBitmap(source, -left, -top, null);
    return cropped;
  }
  
  @Override
  public void doWork()
  {
    SDK.ObjectContainer kindContainer = new SDK.ObjectContainer();
    try
    {
      SDK.ObjectContainer propertyContainer = new SDK.ObjectContainer();
      // Only the properties and kind are fetched here, so outputPath stays unset.
      if (directThumb)
      {
        SdkException.checkResult(SDK.DownloadThumbnailEx(item.dataRef, camera.cameraHandle, false, null, null, null, propertyContainer, kindContainer, null, cancelled));
        item.applyThumbnailProperties(propertyContainer.get());
        return;
      }
      SDK.ObjectContainer dataContainer = new SDK.ObjectContainer();
      SDK.ObjectContainer infoContainer = new SDK.ObjectContainer();
      SDK.ObjectContainer convertContainer = new SDK.ObjectContainer();
      item.setPriority(3);
      SdkException.checkResult(SDK.DownloadThumbnailEx(item.dataRef, camera.cameraHandle, preferLarge, dimensions, dataContainer, infoContainer, propertyContainer, kindContainer, convertContainer, cancelled));
      // Image ref and fileName are joined with no separator. The extension from fileName is
      // rewritten further down by replaceFirst.
      String path = thumbDir + "/" + item.getImageRef() + item.fileName;
      byte[] data = (byte[])dataContainer.get();
      if (data != null)
      {
        SDK.ImageInfo info = (SDK.ImageInfo)infoContainer.get();
        boolean writeRaw = false;
        FileOutputStream fileStream = null;
        ByteArrayOutputStream jpegStream = null;
        Bitmap bitmap = null;
        boolean failed = false;
        boolean retried = false;
        // runs again after the garbage collector was asked to free memory
        for (;;)
        {
          try
          {
            // Three cases are handled: data that is not 16-bit is an encoded image for
            // BitmapFactory, unconverted 16-bit data is written as-is, and converted 16-bit data
            // is read as raw ARGB pixels of mWidth×mHeight.
            if (info.mComponentDepth != 16)
            {
              bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
              SdkException.requireNonNull(bitmap);
              CameraItem.ItemFormat format = item.format;
              if ((format == CameraItem.ItemFormat.EOS_FORMAT_CRM) || (format == CameraItem.ItemFormat.EOS_FORMAT_MP4))
              {
                int maxDRL;
                boolean hdr;
                // The HDR path runs only when the properties report gamma setting 1. A maxDRL of 0
                // is turned into an SDK error through checkResult(80).
                if ((propertyContainer.get() != null) && (((SDK.ThumbnailImagePropertyEx)propertyContainer.get()).mHdrGammaSetting == 1))
                {
                  maxDRL = ((SDK.ThumbnailImagePropertyEx)propertyContainer.get()).mMaxDRL;
                  if (maxDRL == 0) {
                    SdkException.checkResult(80);
                  }
                  hdr = true;
                }
                else
                {
                  hdr = false;
                  maxDRL = 0;
                }
                if (hdr)
                {
                  int width = bitmap.getWidth();
                  int height = bitmap.getHeight();
                  // Four bytes per pixel match ARGB_8888, so 640×360 needs 921600 bytes. The
                  // assist bytes are read back as pixels of the same size, which means they must
                  // be at least that long.
                  ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
                  bitmap.copyPixelsToBuffer(buffer);
                  ((Buffer)buffer).flip();
                  SDK.ObjectContainer assistContainer = new SDK.ObjectContainer();
                  SdkException.checkResult(SDK.GetViewAssistByte(camera.cameraHandle, buffer.array(), width, height, maxDRL, assistContainer));
                  if (assistContainer.get() != null)
                  {
                    data = (byte[])assistContainer.get();
                    // A ".mp4" suffix in any case becomes ".JPG". CRM names are left for the later
                    // rename.
                    path = path.replaceFirst("(?i:\\.(mp4))", ".JPG");
                    Bitmap assistBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    assistBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                    bitmap = assistBitmap;
                  }
                }
              }
            }
            else if ((convertContainer.get() == null) || (!((Boolean)convertContainer.get()).booleanValue()))
            {
              // 16-bit data that is not converted is stored as it came
              path = path.replaceFirst("(?i:\\.cr3)", ".HIF");
              writeRaw = true;
            }
            else
            {
              // For example, "IMG_0001.CR3" or "IMG_0001.hif" becomes "IMG_0001.JPG".
              path = path.replaceFirst("(?i:\\.(hif|cr3))", ".JPG");
              Bitmap pixels = Bitmap.createBitmap(info.mWidth, info.mHeight, Bitmap.Config.ARGB_8888);
              pixels.copyPixelsFromBuffer(ByteBuffer.wrap(data));
              int code = SdkException.DEFAULT_CODE;
              bitmap = pixels;
            }
            if (!writeRaw)
            {
              Bitmap output;
              // Cropping happens only when the effective rect differs from the full size. For
              // example, 160×120 with rect (0,15,160,105) gives a 160×90 output, and the uncropped
              // bitmap is then recycled.
              if ((info.mWidth == info.mEffectiveRect.width()) && (info.mHeight == info.mEffectiveRect.height()))
              {
                output = bitmap;
              }
              else
              {
                Rect effectiveRect = info.mEffectiveRect;
                output = cropBitmap(bitmap, effectiveRect.left, effectiveRect.top, effectiveRect.width(), info.mEffectiveRect.height());
                bitmap.recycle();
                bitmap = null;
              }
              jpegStream = new ByteArrayOutputStream();
              // The JPEG bytes are both written to the file and decoded again into resultBitmap,
              // so the bitmap matches what was stored.
              output.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream);
              byte[] jpeg = jpegStream.toByteArray();
              // Turns .CR2 or .CR3 into .JPG. Paths already renamed above do not match and stay as
              // they are.
              path = path.replaceFirst("(?i:\\.(cr2|cr3))", ".JPG");
              output.recycle();
              fileStream = new FileOutputStream(path);
              fileStream.write(jpeg);
              fileStream.flush();
              resultBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            }
            else
            {
              fileStream = new FileOutputStream(path);
              fileStream.write(data);
              fileStream.flush();
            }
          }
          catch (OutOfMemoryError oom)
          {
            // The held bitmap is released and a collection is requested, then the whole body runs
            // once more from the decode. A second out-of-memory error throws ERROR_FAILED.
            if (bitmap != null)
            {
              bitmap.recycle();
              bitmap = null;
            }
            System.gc();
            if (retried) {
              throw new SdkException(ResultCode.ERROR_FAILED);
            }
            retried = true;
            continue;
          }
          catch (FileNotFoundException fnf)
          {
            throw new SdkException(new ResultCode(3, 34));
          }
          catch (IOException io)
          {
            throw new SdkException(new ResultCode(1, 268435973));
          }
          catch (SdkException se)
          {
            // An SDK error with no bitmap held marks the item as failed; any other is passed on.
            failed = bitmap == null;
            if (!failed) {
              throw se;
            }
          }
          finally
          {
            // This runs on every exit from the body, including the retry continue, so streams are
            // closed before a new attempt opens them.
            if (fileStream != null) {
              try
              {
                fileStream.close();
              }
              catch (IOException ignored) {}
            }
            if (jpegStream != null) {
              try
              {
                jpegStream.close();
              }
              catch (IOException ignored) {}
            }
          }
          // Leaves the loop after a successful write or after an SDK error that was swallowed as a
          // failure.
          break;
        }
        if (failed)
        {
          // Kind 2 is stored so that, if an SdkException reaches the outer handler, setKind
          // applies it unless the code is 129.
          kindContainer.set(Integer.valueOf(2));
          SdkException.requireNonNull(null);
        }
      }
      // Reached on success or when the SDK returned no data. outputPath receives the final,
      // possibly renamed path.
      item.applyThumbnailProperties(propertyContainer.get());
      outputPath = path;
      return;
    }
    catch (SdkException e)
    {
      result = e.error;
      int code = result.code;
      // When errors are not suppressed and the code is not 129, any kind reported by the SDK is
      // still applied to the item.
      if ((code == 97) && (suppressErrors)) {
        result = new ResultCode(1, 268436226);
      } else if ((code != 129) && (kindContainer.get() != null)) {
        item.setKind(kindContainer.getInt());
      }
      int resultCode = result.code;
      // Some codes are remapped. Code 41222 keeps its result but pauses for 200 ms and calls
      // requestWait.
      if (resultCode == 268435974)
      {
        result = new ResultCode(1, 268435974);
      }
      else if ((resultCode == 34) || (resultCode == 40))
      {
        result = new ResultCode(1, 268435973);
      }
      else if (resultCode == 41222)
      {
        try
        {
          Thread.sleep(200L);
        }
        catch (InterruptedException interrupted)
        {
          interrupted.printStackTrace();
        }
        requestWait();
      }
    }
    catch (Exception e)
    {
      // Any other exception, including runtime ones, becomes ERROR_FAILED.
      result = ResultCode.ERROR_FAILED;
    }
  }
  
  @Override
  public final synchronized boolean shouldAbort()
  {
    return ((Boolean)cancelled.get()).booleanValue();
  }
  
  @Override
  public final boolean accepts(CameraItem cameraItem)
  {
    // A null or equal item cancels the running download and sets priority 4 if the item has a
    // label, else 1, then returns true. A different item returns false and changes nothing.
    if ((cameraItem != null) && (!item.equals(cameraItem))) {
      return false;
    }
    synchronized (this)
    {
      cancelled.set(Boolean.valueOf(true));
      cameraItem = item;
      cameraItem.setPriority(cameraItem.getLabel() != null ? 4 : 1);
      return true;
    }
  }
}
