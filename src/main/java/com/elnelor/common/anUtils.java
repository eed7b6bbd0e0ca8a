/*
 * Static helpers shared across the app cover screen and density metrics, locale checks, looking up
 * drawable and raw resources by file name, and loading, sampling, scaling and saving bitmaps. They
 * also copy resources out to files, extract zip archives and build a device identifier.
 * setResources must run first, because the resource lookups and getPx read the Resources, package
 * name and app path it stores. Names are turned into ids by dropping the extension, so a name with
 * or without its extension finds the same resource. Several loaders try a file first and fall back
 * to a packaged resource.
 */
package com.elnelor.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class anUtils {
    public static boolean tablet = false;
    protected static Resources res;
    public static String AppPath;
    public static int dpHeight;
    public static int dpWidth;
    public static String osVer;
    public static String sdkVer;
    public static String appName;
    public static float pxRate;
    public static String packName;
    public static boolean chinese = true;
    public static String imei;
    public static int ScreenHeight = 0;
    public static int ScreenWidth = 0;
    public static int winWidth;
    public static int winHeight;
    public static int reference;
    public static int OPEN_URL = 10001;
    public static int SYSTEM_EXIT = 10000;
    public static int COPYTO_CLIP = 10002;
    public static int PASTEFROM_CLIP = 10003;
    public static int MSG_DLG = 10004;
    public static int CALL_ACTIVITY = 10005;

    /**
     * Posts Type with s as the message obj; a null handler drops the message.
     */
    public static void sendMessage(Handler handler, int Type, String s) {
        if (handler == null) return;
        Message m = new Message();
        m.what = Type;
        m.obj = s;
        handler.sendMessage(m);
    }

    /**
     * Converts dp to pixels using the display density; for example, 1 dp on a density 2.0 screen
     * gives 2.0.
     */
    public static float getPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, res.getDisplayMetrics());
    }

    /**
     * Stores the window size in pixels and derives its dp size. Example: 1080 by 1920 at density
     * 3.0 gives pxRate 3.0, dpWidth 360 and dpHeight 640. This needs setResources first, because
     * getPx reads res.
     */
    public static void setScreenSize(int wid, int hei) {
        winHeight = hei;
        winWidth = wid;
        pxRate = getPx(1);
        dpWidth = (int) (winWidth / pxRate);
        dpHeight = (int) (winHeight / pxRate);
    }

    public static String getTermType() {
        return Build.MODEL;
    }

    public static String getSdkVer() {
        return Build.VERSION.SDK;
    }

    public static String getOsVer() {
        return Build.VERSION.RELEASE;
    }


    /**
     * <li>如果有机要获取系统当前的语言环境，可以使用以下方式：
     * <li>Locale locale = getResources().getConfiguration().locale;
     * <li>String language = locale.getLanguage();
     *
     * @return 当前系统语言。如中文返回"zh"，英文返回"en"
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 判断当前系统语言是否为中文。
     *
     * @return true表示当前系统语言为中文；<br>
     * false表示当前系统语言不为中文。
     */
    public static boolean isChineseLanguage() {
        return "zh".equals(getSystemLanguage());
    }

    public static String getLanguage() {
        // Only a "zh" locale maps to "chinese"; every other language reports "english".
        return isChineseLanguage() ? "chinese" : "english";
    }

    /**
     * Returns the version name. Return is empty if error or
     * not set.
     *
     * @param ctx The context.
     * @return The versionName.
     */
    public static String getAppVersion(Context ctx) {
        String version = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionName;
            // A missing or empty versionName and any lookup failure all give "".
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return version;
    }

    public static boolean isTablet(Context context) {
        // The result is also kept in the static tablet field that isPad returns, so isPad stays
        // false until this method has run.
        tablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return tablet;
    }

    public static int getFontSize(int baseSize) {
        // Scales a size meant for a 480 dp wide window using integer division; for example, base
        // 20 at dpWidth 360 gives 7200 / 480 = 15.
        return baseSize * dpWidth / 480;
    }

    public static int getImageId(String ImageName) {
        String names[] = StrCls.splitString(ImageName, ".");
        // names[0], the first piece of the split on ".", is used as the drawable name;
        // getIdentifier returns 0 when no drawable matches.
        return res.getIdentifier(names[0], "drawable", packName);
    }

    public static int getRawId(String rawName) {
        // The extension is stripped because Android raw resource names carry none.
        rawName=FileCls.removeFileExt(rawName);
        return res.getIdentifier(rawName, "raw", packName);
    }

    public static int getId(String name) {
        return res.getIdentifier(name, "id", packName);
    }


    static Bitmap getImage(String fileName) {
        int id = getImageId(fileName);
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap getImageFromFile(String fileName) {
        if(!FileCls.fileExists(fileName)) return null;
        Bitmap bmp=BitmapFactory.decodeFile(fileName);
        // A file that exists but fails to decode is deleted, so later calls treat it as missing
        // instead of decoding it again.
        if(bmp==null) FileCls.deleteFile(fileName);
        return bmp;
    }

    public static void saveImage(Bitmap bmp,String filename){
        if(bmp==null) return;
        try {
            FileOutputStream out = new FileOutputStream(filename);
            String ext=FileCls.extractFileExt(filename);
            // A jpg extension saves as JPEG at quality 90; anything else is written as PNG, for
            // which the quality value is ignored.
            if(StrCls.compareCase(ext,"jpg")==0)
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            else
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



   public static Bitmap getImageFileOrRes(String apppath,String fileName){
	   // A file under apppath takes priority over a drawable with the same name.
	   if (FileCls.fileExists(apppath + fileName)) {
          return  BitmapFactory.decodeFile(apppath + fileName);
        }
	   int id=getImageId(fileName);
	   return BitmapFactory.decodeResource(res, id);
   }
   
   public static Bitmap getImageFileOrRes(String fileName) {
	   
	   return  getImageFileOrRes(AppPath,fileName);
   }
      
      public static Bitmap scaleImage(Bitmap srcBmp,float cx,float cy){
    	  if(srcBmp==null||cx<=0||cy<=0) return null;
    	  int wt=srcBmp.getWidth();
    	  int ht=srcBmp.getHeight();
    	  // When the size already matches, the input bitmap itself is returned, so the result and
    	  // the input can be the same object.
    	  if(wt==cx&&ht==cy) return srcBmp;
          return Bitmap.createScaledBitmap(srcBmp,(int)cx,(int)cy,true);
      }
  
      public static  Bitmap scaleImage(int id,float cx,float cy){
         return  scaleImage(BitmapFactory.decodeResource(res, id),cx,cy);     
      }
      public static  Bitmap scaleImage(String fileName,float cx,float cy){
          Bitmap img=getImage(fileName);
          // A non-positive size returns the decoded drawable unscaled rather than null, unlike the
          // Bitmap overload.
          if(cx<=0||cy<=0) return img;
          return  scaleImage(img,cx,cy);
       }

    // Decodes image and scales it to reduce memory consumption
    public static Bitmap getThumbnail(String fname,int cx,int cy){
        if(FileCls.fileExists(fname)){
            // As in fileExists, only a name with no '/' is under the app path.
            return getThumbnailFile(StrCls.find(fname,"/") ? fname : getAppPath()+fname,cx,cy);
        }else{
            // A name that matches neither a file nor a drawable gives null.
            int resId=getImageId(fname);
            if(resId==0) return null;
            return getThumbnailRes(resId,cx,cy);
        }
    }

    public static Bitmap  getThumbnailFile(String imagePath, int maxImageWidth,int maxImageHeight){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds into outWidth and outHeight without
            // allocating pixels; the second decodes at the chosen sample size. extractThumbnail
            // then center-crops to the exact size and recycles the intermediate bitmap. Any
            // exception gives null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = calculateInSampleSize(options, maxImageWidth,maxImageHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            return ThumbnailUtils.extractThumbnail(bitmap, maxImageWidth,maxImageHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    // Decodes image and scales it to reduce memory consumption
    public static Bitmap getThumbnailRes(int rid,int maxImageWidth,int maxImageHeight){
        // Uses the same two-pass decode as getThumbnailFile, but reads a drawable resource by id.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, rid,options);
            options.inSampleSize = calculateInSampleSize(options, maxImageWidth,maxImageHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, rid,options);
            return ThumbnailUtils.extractThumbnail(bitmap, maxImageWidth,maxImageHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The sample size keeps doubling while both halved dimensions, divided by it, stay above
        // the request, so the decode never comes out smaller than requested. Example: a 4000 by
        // 3000 image requested at 400 by 300 has halves 2000 and 1500. The factor goes 1, 2, 4, 8
        // and stops because 1500 / 8 = 187 is not above 300, giving a 500 by 375 decode.
        int orignalHeight=options.outHeight;
        int orignalWidth=options.outWidth;
        int inSampleSize = 1;
        if (orignalHeight > reqHeight || orignalWidth > reqWidth) {
            final int halfHeight =orignalHeight / 2;
            final int halfWidth = orignalWidth / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap RotatePic(Bitmap bmp, int destWidth, int destHeight,  int angle)
    {
        int h = bmp.getHeight();
        int w = bmp.getWidth();

        // destWidth and destHeight only set the translation; the size of the new bitmap comes from
        // the bounds of w by h after rotation.
        Matrix mtx = new Matrix();
        mtx.setTranslate(destWidth / 2, destHeight / 2);    //移动图像到新的xy位置，注意这里与原点的中心位置（destWidth/2-w/2, destHeight/2-h/2）对比
        mtx.postRotate(angle);
        Bitmap rotateBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);    //该接口需要h,w参数
        return rotateBmp;
    }

    private static Bitmap createScaleBitmap(Bitmap originBitmap, int maxWidth, int maxHeight) {
        // A missing or undecodable image has no bitmap to scale.
        if (originBitmap == null) return null;
        // With filter false, the scaling is nearest-neighbor and ignores aspect ratio. The input
        // is recycled only when a new bitmap was made, since createScaledBitmap returns the input
        // itself when the size already matches.
        Bitmap newBitmap = Bitmap.createScaledBitmap(originBitmap, maxWidth, maxHeight, false);
        if (originBitmap != newBitmap) originBitmap.recycle();
        return newBitmap;
    }

    public static Bitmap decodeSampledBitmapFromResource( int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The sampled decode is still at least the requested size, and createScaleBitmap then
        // stretches it to exactly reqWidth by reqHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return createScaleBitmap(
                BitmapFactory.decodeResource(res, resId, options),reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromFd( String pathName, int reqWidth, int reqHeight) {
        // Does the same as decodeSampledBitmapFromResource, but pathName is a file path.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return createScaleBitmap(
                BitmapFactory.decodeFile(pathName, options),reqWidth, reqHeight);
    }
    public static String getAppPath(){
        return AppPath;
    }

    public static float getDp(float px) {
       // pxRate is set by setScreenSize, so that must run before this method.
       return px / pxRate;
    }
    public static boolean isPad(){
        return tablet;
    }

    public static boolean isPhone5(){
        // Passes when height over width is above 1.75; 1920 / 1080 = 1.78 passes. While both sizes
        // are still 0, the ratio is NaN and the test is false.
        return (ScreenHeight/(float)ScreenWidth)>1.75;
    }

    public static boolean isPhoneX(){
        // Passes when the ratio is above 2.0; 2436 / 1125 = 2.17 passes, while 1920 / 1080 does
        // not.
        return (ScreenHeight/(float)ScreenWidth)>2.0;
    }

    /**
     * 判断手机是否有SD卡。
     *
     * @return 有SD卡返回true，没有返回false。
     */
    public static boolean CheckSDCard() {
        // Every storage state except removed counts as present, including shared and unmounted.
        if ((android.os.Environment.getExternalStorageState() != null)&&!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_REMOVED)) {
            return true;
        } else
            return false;
    }
    public static int getResSize(int id){
        if(id==0) return 0;
        int len=0;
        try {
            InputStream in = res.openRawResource(id);
            // available() is taken as the full length of the raw resource; id 0 returns 0 without
            // opening anything.
            len=in.available();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    public static int getResSize(String resName){
        int id=getRawId(resName);
        return getResSize(id);
    }

    public static boolean resExists(String fname){
        // Checks a file, then a raw resource, then a drawable, and returns true on the first
        // match.
        if(FileCls.fileExists(fname)) return true;
        int id=getRawId(fname);
        if(id==0) id=getImageId(fname);
        if(id==0) return false;
        return true;
    }

    public static String getFromRaw(int id) {
        String result = "";
        try {
            InputStream in = res.openRawResource(id);
            // The whole resource is read with one read of available() bytes and decoded as UTF-8;
            // on any failure the result stays "", never null.
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            result = new String(buffer, "utf-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public static String[] loadResTextFile(String resName){
        String res=getFromRaw(getRawId(resName));
        // Splits on CRLF only; a missing resource gives "", so the result is a one-element array
        // holding an empty string.
        return res.split("\r\n");
    }

    public static int loadResTextFile(String resName,List<String> strList){
        int id=getRawId(resName);
        // A missing resource returns 0 and leaves strList untouched; otherwise the return value is
        // whatever splitToList returns.
        if(id==0) return 0;
        String res=getFromRaw(id);
        return StrCls.splitToList(res,"\r\n",strList);
    }

    public static int GetRawFileSize(int id) {
        try {
            InputStream in = res.openRawResource(id);
            // Unlike getResSize, this has no id check: an unknown id makes openRawResource throw,
            // which is caught and gives 0.
            int length = in.available();
            in.close();
            return length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int GetRawFileSize(String resName ) {
        int id=getRawId(resName);
        return GetRawFileSize(id);
    }

    public static boolean RawToFile(int id, String fileName) {
        try {
            InputStream in = res.openRawResource(id);
            // Copies the bytes unchanged; false means that reading or writing threw.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            OutputStream out = new FileOutputStream(fileName);
            out.write(buffer, 0, length);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean RawToFile(String resName, String fileName) {
        int id=getRawId(resName);
        if(id!=0){
            // This overload decodes the resource as UTF-8 text and writes it with writeTextFile,
            // and it returns true whenever the id exists, whatever the write does.
            FileCls.writeTextFile(fileName,getFromRaw(id));
            return true;
        }else
            return false;
    }

    public static void rawToFile(String resName,boolean isCover){
        int id=getRawId(resName);
        if(id==0) return;
        // The target file keeps resName with its extension under AppPath, while the lookup drops
        // it; without isCover, an existing file is left as it is.
        if(isCover){
            FileCls.deleteFile(AppPath+resName);
            RawToFile(id,AppPath+resName);
        }else
            if(!FileCls.fileExists(AppPath+resName)) RawToFile(id,AppPath+resName);
    }

    public static void rawToFile(String resName){
        rawToFile(resName,false);
    }

    public static void drawableToFile(String resName,boolean isCover){
        // The drawable is decoded and re-encoded by saveImage, so the file format follows the
        // extension rather than the packaged bytes.
        if(isCover){
            FileCls.deleteFile(AppPath+resName);
            saveImage(getImage(resName),AppPath+resName);
        }else
        if(!FileCls.fileExists(AppPath+resName)){
            saveImage(getImage(resName),AppPath+resName);
        }
    }

    public static void resToFile(String resName,boolean isCover){
        String ext=FileCls.extractFileExt(resName);
        // Names ending in jpg or png, in any case, go through the drawable path; everything else
        // is copied as a raw resource.
        if(ext.equalsIgnoreCase("jpg")||ext.equalsIgnoreCase("png")){
            drawableToFile(resName,isCover);
        }else{
            rawToFile(resName,isCover);
        }
    }


    public static void readByApacheZipFile(String zipFileString, String outPathString)
            throws IOException, FileNotFoundException, ZipException {
        // I/O errors propagate to the caller, since nothing is caught in this method.
        ZipFile zipFile = new ZipFile(zipFileString);
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        // Every entry's resolved path is compared against this canonical output path.
        String outCanonical = new File(outPathString).getCanonicalPath();
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = enumeration.nextElement();
            String zipEntryName = zipEntry.getName();
            String path=outPathString + "/" + zipEntryName;
            // 跳过解压后会落在目标目录之外的条目
            String targetCanonical = new File(path).getCanonicalPath();
            if (!targetCanonical.equals(outCanonical) && !targetCanonical.startsWith(outCanonical + File.separator)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
// 定义解压路径
                System.out.println("正在创建解压目录 - " + zipEntryName);
                File dir=new File(path);
                if(!dir.exists()) dir.mkdirs();
            } else {
                System.out.println("正在创建解压文件 - " + zipEntryName);
// 定义解压文件名
                String relPath=path.substring(0,path.lastIndexOf("/"));
                File targetDir=new File(relPath);
                if(!targetDir.exists()) targetDir.mkdirs();
// 写出文件
                BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream(outPathString + "/" + zipEntryName));
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                // Copies in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int readCount = bis.read(buffer);
                while (readCount != -1) {
                    os.write(buffer, 0, readCount);
                    readCount = bis.read(buffer);
                }
                os.close();
                bis.close();
            }
        }
        zipFile.close();
    }

    public static String getDeviceId(final Context context) {
        // Joins the Android id, the serial and the derived UUID with "|" in that order, skipping
        // empty parts, and returns the SHA-1 of the result as 40 upper-case hex digits. If no part
        // is available or hashing yields no digits, it returns a random UUID without dashes (32
        // hex digits), which differs on each call.
        StringBuilder deviceId = new StringBuilder();
//ANDROID_ID
        String androidId = getAndroidId(context);
//序列号
        String serial=getSERIAL();
        String uuid= getDeviceUUID().replace("-", "");

        if (androidId != null && androidId.length()>0) {
            deviceId.append(androidId).append("|");
        }
        if(serial!=null&&serial.length()>0){
            deviceId.append(serial).append("|");
        }
        if(uuid!=null&&uuid.length()>0){
            deviceId.append(uuid);
        }
        if(deviceId.length()>0){
            try {
                byte[] hash = getHashByString(deviceId.toString());
                String sha1 = bytesToHex(hash);
                if (sha1 != null && sha1.length() > 0) {
                    return sha1;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
//随机UUID
        String randomUuid = UUID.randomUUID().toString();
        return randomUuid.replace("-", "");
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }
    private static String getSERIAL(){
        String serial="";
        try {
// 硬件序列号
            serial =Build.SERIAL;
        }catch(Exception e){
            e.printStackTrace();
        }
        return serial;
    }
    /**
     * 根据设备信息生成UUID
     */
    private static String getDeviceUUID() {
        try {
            String serial=Build.SERIAL;
            // Each digit is a Build field's length mod 10, appended after a fixed prefix. The
            // hashCode of this string becomes the UUID's high bits, and the serial's hashCode its
            // low bits.
            String m_szDevIDShort = "3883756" + (Build.BOARD.length()% 10) + (Build.BRAND.length() % 10) +
                    (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) +
                    (Build.ID.length() % 10) + (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10)+(Build.SERIAL.length() % 10);
            UUID deviceUuid = new UUID(
                    m_szDevIDShort.hashCode(),
                    serial.hashCode());
            return deviceUuid.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        // An exception here gives "", which getDeviceId simply leaves out.
        return "";
    }
    /**
     * 通用SHA1生成
     */
    private static byte[] getHashByString(String content){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e){
            // An empty array makes bytesToHex return "", which sends getDeviceId to its random
            // fallback.
            return "".getBytes();
        }
    }
    /**
     * 字节数组转为大写16进制字符串
     * @param input
     */
    private static String bytesToHex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            String hex = Integer.toHexString(input[i] & 0xFF);
            // Pads each byte to two digits; for example, byte 0x0A gives "a", which is stored as
            // "0a" and upper-cased to "0A".
            if (hex.length() == 1){
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static void setBackImage(View v,String fileName){
      int id=getImageId(fileName);
      // An unknown name yields id 0, which setBackgroundResource treats as removing the
      // background.
      v.setBackgroundResource(id);
    }

    public static void viewToBitmap(View view,String fileName){
        // The drawing cache is turned on only for the capture and turned off after saving, which
        // also discards the cached bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        saveImage(bitmap,fileName);
        view.setDrawingCacheEnabled(false);
    }

    public static void setResources(Resources res, String packName, String appPath) {
        // Must run before the resource lookups, getPx and the methods that build paths from
        // AppPath, since all of them read these static fields.
        anUtils.res = res;
        anUtils.packName = packName;
        AppPath = appPath;
    }
}
