package brasaria.android.channels.USLoginUi.uitls;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ImageUtil {
	
	private static final String TAG ="ImageUtil";
	/**
	 * load bitmap from resources
	 * @param resource
	 * @param id
	 * @return bitmap
	 */
	/*
	 * 从资源文件中加载Bitmap,不做Density缩放,避免图片大小拉伸.
	 */
	public static Bitmap loadBitmapFromResource(Resources resource, int id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resource, id, opt);
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return bitmap;
	}
	
	public static float sizeFitRatio(float objectWidth, float objectHeight, float maxWidth, float maxHeight){
		float ret = 1.0f; 
		if(objectWidth != 0 && objectHeight != 0){
	        float ratioWidth = maxWidth/objectWidth;
	        float ratioHeight = maxHeight/objectHeight;

	        if(ratioWidth < ratioHeight){
	        	ret = ratioWidth;
	        }else{
	        	ret = ratioHeight;
	        }
	        if(!(ret > 0)){
	        	ret = 1.0f;
	        }
		}
		return ret;
	}
	
	/**Scale image to fit the given frame.
	 * the aspect ratio of the original image won't change.
	 * @param bm: the image to scale
	 * @param maxWidth: Maximum allowed width
	 * @param maxHeight: Maximum allowed height
	 * @return the scaled image.
	 * */
	public static Bitmap scaleToFitFrame(Bitmap bm, float maxWidth, float maxHeight){
		int width = bm.getWidth();
		int height = bm.getHeight();
		float ratio = sizeFitRatio(width, height, maxWidth, maxHeight);
		
		return scaleImage(bm, ratio);
	}
	
	/**Downscale or Upscale the image.
	 * the aspect ratio will be kept.
	 * @param bm: the image to scale
	 * @param ratio: scale percent,the value of which is greater than 0.
	 * @return the scaled image.
	 * */
	public static Bitmap scaleImage(Bitmap bm, float ratio){
		if(ratio == 1.0f){
			return bm;
		}else{
			int newWidth = (int)(bm.getWidth() * ratio);
			int newHeight = (int)(bm.getHeight() * ratio);
			Bitmap scaledBitmap = null;
			
			try {
				scaledBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Illegal argument exception.");
				return null;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Out of memory error :(");
				System.gc();
				return null;
			}
			return scaledBitmap;
		}
	}
	
	/**Draw a round corner on a bitmap.
	 * @param input	             The bitmap whose round corner to be drawn
	 * @param pixels             The radius of the round corner
	 * @param w	                 The width of the output bitmap
	 * @param h	                 The height of the output bitmap
	 * @param isCornerTopLeft    if true,draw a round corner on the top-left corner
	 * @param isCornerTopRight   if true,draw a round corner on the top-right corner
	 * @param isCornerBottomLeft if true,draw a round corner on the bottom-left corner
	 * @param isCornerBottomRight  if true,draw a round corner on the bottom-right corner
	 * @return the bitmap with round corners on the specified corners.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap input, float pixels, float w, float h,
			boolean isCornerTopLeft,boolean isCornerTopRight,
			boolean isCornerBottomLeft,boolean isCornerBottomRight) {
		Bitmap output;
		int width = (int)w;
		int height = (int)h;
		try {
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Illegal argument exception.");
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Out of memory error :(");
			System.gc();
			return null;
		}
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final RectF rectF = new RectF(0,0,w,h);
		final float roundPx = pixels;

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		if(isCornerTopLeft == false){
			canvas.drawRect(0, 0, w/2, h/2, paint);
		}
		if(isCornerTopRight == false){
			canvas.drawRect(w/2, 0, w, h/2, paint);
		}
		if(isCornerBottomLeft == false){
			canvas.drawRect(0, h/2, w/2, h, paint);
		}
		if(isCornerBottomRight == false){
			canvas.drawRect(w/2, h/2, w, h, paint);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Matrix matrix = new Matrix();
		matrix.postScale(w/input.getWidth(), h/input.getHeight());
		canvas.drawBitmap(input, matrix, paint);

		return output;
	}
	/**
	 * Convert drawable to bitmap
	 * @param drawable drawable
	 * @return bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap newBitmap;
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        try {
            newBitmap = Bitmap.createBitmap(w, h, config);

            Canvas canvas = new Canvas(newBitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory error :(");
            return null;
        }

        return newBitmap;
    }
	
	/**
	 * copy file to destination
	 * @param sourcePath path of source
	 * @param destinationPath path of destination
	 * @return true if the file was copied
	 */
	/*
	 * 复制文件并指定复制路径
	 */
	public static boolean copyToLocation(String sourcePath,
			String destinationPath) {
		File fSourceFile = new File(sourcePath);
		if (fSourceFile.exists()) {
			File fNewFile = new File(destinationPath);
			FileInputStream fis = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			boolean copied = false;
			try {
				fis = new FileInputStream(fSourceFile);
				fos = new FileOutputStream(fNewFile);
				bos = new BufferedOutputStream(fos);
				byte[] bTemp = new byte[1024];
				int read = fis.read(bTemp);
				while (read != -1) {
					bos.write(bTemp, 0, read);
					bos.flush();
					read = fis.read(bTemp);
				}
				copied = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return copied;
		}
		return false;
	}
	
	/**
	 * get current  time
	 * @return current  time
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getImageTemTime() {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));	
		Date date = new Date();
		long time = date.getTime();	
		date.setTime(time);
		return mDateFormat.format(date);
	}
}
