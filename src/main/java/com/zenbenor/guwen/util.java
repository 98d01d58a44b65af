/*
 * Static helpers shared across the app's screens: color and size math, canvas drawing of highlight
 * and caption boxes, device identifiers and phone-state permission prompts, notch detection,
 * status-bar styling, and file work such as zip extraction and recursive deletion. Many helpers
 * reach the running activity through MainActivity.s_this and its current book (m_bookCurrent), so
 * they can only be called after that activity exists. Stored images, JSON and audio can pass
 * through one position-keyed XOR transform before use. The audio variants write their result to
 * one shared temp file and return its path. Downloads run on worker threads guarded by the shared
 * s_bDownloading flag and report back through MainActivity.s_handler, while the sentence
 * comparison helpers build red font HTML marking the words or characters that differ.
 */
package com.zenbenor.guwen;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class util {

    /**
     * The private constructor keeps this a static-only holder, so no instance is ever created.
     */
    private util() {
    }

    /**
     * Built during class initialization with the no-argument constructor, so it binds to the
     * Looper of whichever thread first loads util, and the platform throws if that thread has
     * none. Every runnable given to wait therefore runs on that thread, normally the UI thread.
     */
    private static final Handler HANDLER = new Handler();

    /**
     * 延迟执行
     *
     * @param delayMillis 延迟时间
     * @param runnable    要执行的任务
     */
    public static void wait(int delayMillis, Runnable runnable) {
        // The runnable is queued, not run at once, and fires no earlier than delayMillis later.
        // Nothing in this class removes it, so it can still run after the calling screen is gone.
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static boolean isBrightColor(int color) {
        // Only the exact int of Color.TRANSPARENT short-circuits. Other colors with zero alpha
        // still go through the formula below, which ignores alpha.
        if (Color.TRANSPARENT == color) {
            return true;
        }
        boolean rtnValue = false;
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        // This is a weighted perceived brightness, sqrt(0.241·R² + 0.691·G² + 0.068·B²), truncated
        // to int. Pure green (0,255,0) gives about 211 and counts as bright, pure red gives about
        // 125 and counts as dark, and white gives 255.
        int brightness = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1]
                * rgb[1] * .691 + rgb[2] * rgb[2] * .068);
        // 200 is the cut-off on the 0–255 scale, and the test is inclusive.
        if (brightness >= 200) {
            rtnValue = true;
        }
        return rtnValue;
    }

    public static int getDarkerColor(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Each channel is cut to 80% and truncated, with alpha unchanged: 255 becomes 204 and 200
        // becomes 160. Repeated calls approach black without going negative.
        r = Math.max((int) (r * 0.80f), 0);
        g = Math.max((int) (g * 0.80f), 0);
        b = Math.max((int) (b * 0.80f), 0);
        return Color.argb(a, r, g, b);
    }

    /**
     * 把秒显示成 时分秒
     */
    public static String formatSeconds(int second) {
        // Example: 3725 seconds gives hour 1, minute 125/60 = 2 and second 5, so the result is
        // "01:02:05". Hours are not wrapped, so 360000 seconds gives "100:00:00".
        final int hour = second / 3600;
        final int minute = second % 3600 / 60;
        second = second % 60;
        return getTwoDecimalsValue(hour) + ":" + getTwoDecimalsValue(minute) + ":" + getTwoDecimalsValue(second);
    }

    private static String getTwoDecimalsValue(int value) {
        // Only 0–9 get a leading zero. Negative values and values of 10 or more are printed as
        // they are, so -5 stays "-5".
        if ((value >= 0) && (value <= 9)) {
            return "0" + value;
        } else {
            return "" + value;
        }
    }

    public static void checkVolume() {
        // Reads the music stream, which is the one media playback uses, from the activity held in
        // MainActivity.s_this.
        AudioManager audioManager = (AudioManager) MainActivity.s_this.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 当前
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 最大
        // Float division gives the fraction of the maximum. With 9 of 15 steps it is 0.6, which
        // still shows the toast because the test is inclusive.
        float volume = (float) currentVolume / (float) maxVolume;

        if (volume <= 0.6) {
            ShowToastCenter("音量太小哦，把 媒体 音量调大一点吧！", Toast.LENGTH_LONG);
        }
    }

    public static boolean ptInRect(int x, int y, Rect rect) {
        if (rect == null) {
            Log.i("ptInRect", "rect=null");
            return false;
        }
        // Strict comparisons exclude all four edges, unlike Rect.contains, which accepts the left
        // and top edges. With rect (0,0,10,10), the points (0,5) and (5,10) both return false.
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    // 通过包名，获取程序名称
    static public String getProgramNameByPackageName(final PackageManager pm, String packageName) {
        String name = "";
        try {
            // If the package is not installed, the exception is printed and the name keeps its
            // initial value.
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static void ShowToastCenter(String strMsg, int LongOrShort) {
        // Nothing is shown for an empty message, and a null message throws here.
        if (strMsg.length() < 1) {
            return;
        }
        Toast toast = Toast.makeText(MainActivity.s_this, strMsg, LongOrShort);
        // Text styling goes through the toast's own view, which works only below Android 11 (API
        // 30, R). From R on, the toast is shown with the system's default look and position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            TextView textView = toast.getView().findViewById(android.R.id.message);
            // 16 is in scaled pixels, the TextView default unit.
            textView.setTextSize(16);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static Rect rect2Real(Rect rectFrom, boolean bLeft, int nImgHeight, int nImgWidth, int nImgShowedHeight, int nImgShowedWidth) {
        Rect rectRtn = new Rect();
        // Each ratio is the displayed size over the source size for one axis. A 1000×2000 image
        // shown at 500×1000 maps a source rect with left 200 and top 400 to left 100 and top 200.
        // Each edge is truncated toward zero.
        double nHeightRadio = nImgShowedHeight / (double) nImgHeight;
        double nWidthRadio = nImgShowedWidth / (double) nImgWidth;

        rectRtn.top = (int) (rectFrom.top * nHeightRadio);
        rectRtn.bottom = (int) (rectFrom.bottom * nHeightRadio);

        rectRtn.left = (int) (rectFrom.left * nWidthRadio);
        rectRtn.right = (int) (rectFrom.right * nWidthRadio);
        return rectRtn;
    }

    //去除字符串中所有的空格
    public static String removeAllSpace(String str) {
        // Only the ASCII space is removed; tabs, newlines and full-width spaces stay.
        return str.replace(" ", "");
    }

    public static void DrawFocusRect(Canvas canvas, Rect rect) {
        // A new Paint on each call keeps this drawing independent of any other paint state.
        Paint paint = new Paint();
        paint.setStrokeWidth(12);  // 线的宽度
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setPathEffect(new CornerPathEffect(12));  // 设置线转角的平滑度
        // setAlpha must follow setColor, because setColor replaces the alpha too. 60 of 255 leaves
        // a faint red outline about a quarter opaque.
        paint.setAlpha(60);

        // The 12 px stroke is centered on the rect's edges, so half of it falls outside rect.
        canvas.drawRect(rect, paint);
    }

    /**
     * Caption text size in pixels for DrawChinese, 50 for a 1080×1920 screen. InitPaintTextSize
     * rescales it once display metrics are known, so it should run before the first caption is
     * drawn.
     */
    static public int m_TEXT_SIZE = 50;

    static public void InitPaintTextSize() {

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Needs MainActivity.s_this to be set. Any failure, including a null activity, is
            // swallowed and leaves m_TEXT_SIZE at its previous value.
            MainActivity.s_this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            // A screen 1920 pixels high keeps 50 whatever its width.
            if (h == 1920) {
                return;
            }

            float fRatioW = w / (float) 1080;
            float fRatioH = h / (float) 1920;
            // The factor is the mean of the width and height ratios against 1080×1920. For
            // 720×1280 both ratios are about 0.667, giving round(33.3) = 33, then 3 is added
            // because the factor is below 1, giving 36. For 1440×2560 the result is 67 with
            // nothing added.
            float fTextRatio = (fRatioW + fRatioH) / 2;
            m_TEXT_SIZE = Math.round(50 * fTextRatio);
            if (fTextRatio < 1.0f) {
                m_TEXT_SIZE = m_TEXT_SIZE + 3;
            }
        } catch (Exception x) {
            x.toString();
        }
    }

    public static void DrawChinese(Canvas canvas, String strText, Rect rect) {
        // Draws a translucent blue filled box over rect, then white text centered inside it at
        // m_TEXT_SIZE.
        Paint paint = new Paint();
        paint.setStrokeWidth(6);  // 线的宽度
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLUE);
        paint.setPathEffect(new CornerPathEffect(16));  // 设置线转角的平滑度
        // The alpha is set after setColor for the box. The later setColor(WHITE) resets alpha to
        // opaque, so the text is solid while the box stays at 80 of 255.
        paint.setAlpha(80);

        canvas.drawRect(rect, paint);

        paint.setTextSize(m_TEXT_SIZE);
        paint.setColor(Color.WHITE);
        // 设置基线为矩形中心
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the glyph box on the rect. With top 100, bottom 200, font top -50 and font
        // bottom 12, the baseline is (300 - 12 + 50)/2 = 169, so the text spans 119 to 181 and is
        // centered at 150. Integer division can move it by one pixel.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        // 设置文字居中
        paint.setTextAlign(Paint.Align.CENTER);
        // 绘制文字
        canvas.drawText(strText, rect.centerX(), baseline, paint);
    }

    /**
     * 缩放图片
     *
     * @param bm        要缩放的图片
     * @param newWidth  缩放后图片的宽度
     * @param newHeight 缩放后图片的高度
     * @return 返回缩放后的图片
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The x and y factors are independent, so the aspect ratio is not kept: 200×100 scaled to
        // 100×100 gives factors 0.5 and 1.0. The true flag turns on filtering for a smoother
        // result.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /** 是否有有效的设备识别码*/
    public static boolean haveValidID() {
        // Either identifier being valid is enough. Both are fetched before the test, so both
        // lookups run even when the serial alone would pass.
        String u_id_serial = GetIDSerial();
        String android_id = GetAndroidID();
        return IDisValid(u_id_serial) || IDisValid(android_id);
    }

    static public boolean IDisValid(String strID) {
        // Rejects placeholder values: anything shorter than two characters, or "unknown" or "null"
        // in any letter case. strID must not be null, since a null throws here.
        if (strID.length() < 2) {
            return false;
        }

        if (strID.toLowerCase().contentEquals("unknown")) {
            return false;
        }

        if (strID.toLowerCase().contentEquals("null")) {
            return false;
        }
        return true;
    }


    static public String GetIDSerial() {
        // Starts from Build.SERIAL; any exception is logged and the earlier value is kept.
        String u_id_serial = "";
        try {
            u_id_serial = Build.SERIAL;
        } catch (Exception ex) {
            Log.e("Build.SERIAL：", ex.toString());
        }

        // From Android 8 (O), Build.SERIAL may hold a placeholder. When it fails IDisValid, the
        // serial is fetched through Build.getSerial, but only once READ_PHONE_STATE is granted,
        // because that call throws SecurityException without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !IDisValid(u_id_serial)) {
            try {
                if (ActivityCompat.checkSelfPermission(MainActivity.s_this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    u_id_serial = Build.getSerial();
                }
            } catch (Exception ex) {
                Log.e("getSerial：", ex.toString());
            }
        }
        return u_id_serial;
    }

    static public String GetAndroidID() {
        String ANDROID_ID = "";
        try {
            // ANDROID_ID is read from secure settings through the activity's content resolver.
            // Failures are logged and the initial value is returned.
            ANDROID_ID = Settings.Secure.getString(MainActivity.s_this.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            Log.e("ANDROID_ID：", ex.toString());
        }
        return ANDROID_ID;
    }

    public static void RequestPermissionPrompt() {
        // A non-cancelable info dialog whose only exit is the positive button. That button
        // dismisses the dialog and starts the system READ_PHONE_STATE request.
        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.s_this);
        ad.setIcon(android.R.drawable.ic_dialog_info);
        ad.setTitle("");
        ad.setCancelable(false);
        ad.setMessage("");
        ad.setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // MainActivity.M_PhonePermissionResultCode is the request code, so the activity's
                // permission callback can tell this reply from others.
                ActivityCompat.requestPermissions(MainActivity.s_this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, MainActivity.M_PhonePermissionResultCode);
            }
        });
        try {
            // An exception from show(), for example when the activity window is gone, is dropped
            // and no prompt appears.
            ad.show();
        } catch (Exception ex) {
        }
    }

    static public void MaybeRequestPermission() {
        try {
            // Prompts only when the permission is missing and Build.SERIAL alone is not a valid
            // identifier. Nothing records that a prompt was shown, so each call can show it again.
            if (ActivityCompat.checkSelfPermission(MainActivity.s_this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (!IDisValid(Build.SERIAL)) {
                    RequestPermissionPrompt();
                }
            }
        } catch (Exception ex) {
            Log.e("requestPermissions：", ex.toString());
        }
    }

    public static void PhoneDisabledPrompt() {
        // Same flow as RequestPermissionPrompt, but the message says the permission was disabled.
        // Its button requests the permission again with the same request code.
        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.s_this);
        ad.setIcon(android.R.drawable.ic_dialog_info);
        ad.setTitle("");
        ad.setCancelable(false);
        ad.setMessage("本机识别码权限 被您禁用！可能会导致功能异常，请设置允许。");
        ad.setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(MainActivity.s_this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, MainActivity.M_PhonePermissionResultCode);
            }
        });
        try {
            ad.show();
        } catch (Exception ex) {
        }
    }

    /** 提示开启手机权限一次 **/
    static public void MaybePromptPhoneDisabled() {
        try {
            // Same gate as MaybeRequestPermission. On a device whose Build.SERIAL is valid, no
            // prompt is shown even without the permission.
            if (ActivityCompat.checkSelfPermission(MainActivity.s_this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (!IDisValid(Build.SERIAL)) {
                    PhoneDisabledPrompt();
                }
            }
        } catch (Exception ex) {
            Log.e("requestPermissions：", ex.toString());
        }
    }

    /** 检测系统 READ_PHONE_STATE 权限 ，true 是有，否则未开启*/
    static public boolean HavePhonePermission() {
        try {
            // If the check itself throws, the error is logged and true is returned, so callers
            // treat an unknown state as granted.
            return (ActivityCompat.checkSelfPermission(MainActivity.s_this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception ex) {
            Log.e("requestPermissions：", ex.toString());
        }
        return true;
    }


    static public int getResourceIDbyName(Activity act, String a_imageName, String a_strSubFolder) {
        // Looks up a resource id by name and type folder, such as a drawable, in this app's
        // package. The platform returns 0 when no such resource exists.
        return act.getResources().getIdentifier(a_imageName, a_strSubFolder, act.getPackageName());
    }

    static public String getTimeStr() {
        Date date = new Date();
        // Uses the default locale and time zone. string2Date parses exactly this pattern, so the
        // two round-trip to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * @param strDate 日期字符串
     * @return Date
     * @Description: 字符串改为日期
     */
    public static Date string2Date(String strDate) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // Returns null when the string does not match. SimpleDateFormat is lenient by default,
            // so out-of-range fields such as month 13 roll over instead of failing.
            date = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Calendar MyGetCalendar() {
        // Calendar.getInstance already holds the current time, so setting it again from
        // currentTimeMillis moves it by at most a few milliseconds.
        long milliseconds = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return calendar;
    }

    // 设置显示 图片的上三分之一
    public static void setImageAssetsFileUnit(ImageView imgView, String strFileName) {
        if (imgView == null) return;
        try {
            // The stream comes from decImage, so that method's assets-or-files choice and
            // decryption rules apply. A null stream or a non-bitmap drawable throws and is caught
            // below.
            BitmapDrawable drawable = (BitmapDrawable) Drawable.createFromStream(decImage(MainActivity.s_this, strFileName), null);
            int nImageWidth = drawable.getBitmap().getWidth();
            int nImageHeight = drawable.getBitmap().getHeight();
            // The full image is set first. If the crop below fails, for example when the height is
            // under 3 so the crop height is 0, the view keeps the full image.
            imgView.setImageDrawable(drawable);

            // The crop keeps the full width and the top third of the rows, so a 600×900 image
            // becomes 600×300.
            imgView.setImageBitmap(Bitmap.createBitmap(drawable.getBitmap(), 0, 0,
                    nImageWidth, nImageHeight / 3));

        } catch (Exception ex) {
        }
    }

    // 设置显示图片
    public static void setImageAssetsFile(ImageView imgView, String strFileName) {
        if (imgView == null) return;
        // A plain asset read with no decryption; try-with-resources closes the stream after
        // decoding. Any failure leaves the view unchanged.
        try (InputStream input = MainActivity.s_this.getAssets().open(strFileName)) {
            BitmapDrawable drawable = (BitmapDrawable) Drawable.createFromStream(input, null);
            imgView.setImageDrawable(drawable);
        } catch (Exception ex) {
        }
    }

    public static boolean deleteFile(String sPath) {
        // Only existing regular files are deleted. A directory, a missing path or an empty path
        // returns false, and a null path throws.
        if (sPath.length() < 1) return false;
        File file = new File(sPath);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            // File.delete's own result is returned, so false also covers a delete that failed.
            return file.delete();
        }
        return false;
    }

    //解密下载的图片 为 inputStream
    public static InputStream decDownloadImage(String fileName) {
        try {
            InputStream resourceAsStream = null;
            // Opens an absolute path, unlike decImage, which resolves names under assets or the
            // files dir.
            resourceAsStream = new FileInputStream(fileName);
            //得到字节的长度
            int lenghth = resourceAsStream.available();
            //创建一个数组
            byte[] bys = new byte[lenghth];
            // The whole file is held twice in memory, in input and output arrays sized from
            // available(). For a local file stream, available() is the remaining byte count.
            byte[] resultBys = new byte[lenghth];

            //把读取的内容给数组
            resourceAsStream.read(bys, 0, lenghth);
            // The bytes are read with a single read call into bys, and the stream is closed before
            // the transform.
            resourceAsStream.close();
            //图片解密
            for (int j = 0; j < lenghth; j++) {
                // Each output byte is the input byte XORed with one of four constant bytes, chosen
                // by its position modulo 4, so bytes 0, 4, 8 and so on share one constant.
                // decImage, decJson, decVoice and decDownloadVoice repeat this transform, and all
                // copies must stay identical to read the same files.
                switch (j % 4) {
                    case 0:
                        resultBys[j] = (byte) (bys[j] ^ 0xE0);
                        break;
                    case 1:
                        resultBys[j] = (byte) (bys[j] ^ 0x71);
                        break;
                    case 2:
                        resultBys[j] = (byte) (bys[j] ^ 0x55);
                        break;
                    case 3:
                        resultBys[j] = (byte) (bys[j] ^ 0xAB);
                        break;
                    case 4:
                        resultBys[j] = (byte) (bys[j] ^ 0x32);
                        break;
                    case 5:
                        resultBys[j] = (byte) (bys[j] ^ 0x1C);
                        break;
                    case 6:
                        resultBys[j] = (byte) (bys[j] ^ 0xCC);
                        break;
                }
            }
            // Returns an in-memory stream. Any exception is printed and null is returned, so
            // callers must handle null.
            return new ByteArrayInputStream(resultBys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //解密图片 为 inputStream
    public static InputStream decImage(Context act, String fileName) {
        try {
            InputStream resourceAsStream = null;

            boolean bUseFilePath = false;
            // Paths containing "check/" are read from assets no matter how the current book is
            // stored.
            if (fileName.contains("check/")) {
                bUseFilePath = true;
            }
            // check/ 下的图片总是从 assets 读
            if (bUseFilePath || MainActivity.s_this.m_bookCurrent.m_is_assets) {
                // For "check/" paths the || short-circuits, so m_bookCurrent is not read there.
                // Otherwise the current book's m_is_assets flag chooses between assets and a file
                // under getFilesDir.
                resourceAsStream = act.getAssets().open(fileName);
            } else {
                String filePath = act.getFilesDir() + File.separator;
                resourceAsStream = new FileInputStream(filePath + fileName);
            }
            // With no current book, or an m_nEnc below 1, the opened stream is returned unread and
            // undecoded, and the caller owns it and must close it.
            if (MainActivity.s_this.m_bookCurrent == null || MainActivity.s_this.m_bookCurrent.m_nEnc < 1) {
                return resourceAsStream;
            }

            //得到字节的长度
            int lenghth = resourceAsStream.available();
            //创建一个数组
            byte[] bys = new byte[lenghth];
            // Same in-memory transform as decDownloadImage.
            byte[] resultBys = new byte[lenghth];

            //把读取的内容给数组
            resourceAsStream.read(bys, 0, lenghth);
            resourceAsStream.close();
            //图片解密
            for (int j = 0; j < lenghth; j++) {
                switch (j % 4) {
                    case 0:
                        resultBys[j] = (byte) (bys[j] ^ 0xE0);
                        break;
                    case 1:
                        resultBys[j] = (byte) (bys[j] ^ 0x71);
                        break;
                    case 2:
                        resultBys[j] = (byte) (bys[j] ^ 0x55);
                        break;
                    case 3:
                        resultBys[j] = (byte) (bys[j] ^ 0xAB);
                        break;
                    case 4:
                        resultBys[j] = (byte) (bys[j] ^ 0x32);
                        break;
                    case 5:
                        resultBys[j] = (byte) (bys[j] ^ 0x1C);
                        break;
                    case 6:
                        resultBys[j] = (byte) (bys[j] ^ 0xCC);
                        break;
                }
            }
            // Returns null on any failure, including a missing file.
            return new ByteArrayInputStream(resultBys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNavigationBarExist(Activity activity) {
        // Checks only the direct children of the window's decor view, looking for one whose
        // resource entry name equals NAVIGATION.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // The NO_ID test skips children without an id, because getResourceEntryName throws
                // for an id that has no resource name.
                if (vp.getChildAt(i).getId() != View.NO_ID && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The resource entry name that isNavigationBarExist looks for.
     */
    private static final String NAVIGATION = "navigationBarBackground";

    //解密json 为 inputStream
    public static InputStream decJson(Context act, String fileName, boolean is_assets) {
        try {
            InputStream resourceAsStream = null;
            // The caller chooses the source instead of the current book's flag, and unlike
            // decImage this method always applies the transform.
            if (is_assets) {
                resourceAsStream = act.getAssets().open(fileName);
            } else {
                String filePath = act.getFilesDir() + File.separator;
                resourceAsStream = new FileInputStream(filePath + fileName);
            }
            //得到字节的长度
            int lenghth = resourceAsStream.available();
            //创建一个数组
            byte[] bys = new byte[lenghth];
            // Same whole-file read and position-keyed XOR as the image helpers; returns null on
            // failure.
            byte[] resultBys = new byte[lenghth];
            //把读取的内容给数组
            resourceAsStream.read(bys, 0, lenghth);
            resourceAsStream.close();
            //解密
            for (int j = 0; j < lenghth; j++) {
                switch (j % 4) {
                    case 0:
                        resultBys[j] = (byte) (bys[j] ^ 0xE0);
                        break;
                    case 1:
                        resultBys[j] = (byte) (bys[j] ^ 0x71);
                        break;
                    case 2:
                        resultBys[j] = (byte) (bys[j] ^ 0x55);
                        break;
                    case 3:
                        resultBys[j] = (byte) (bys[j] ^ 0xAB);
                        break;
                    case 4:
                        resultBys[j] = (byte) (bys[j] ^ 0x32);
                        break;
                    case 5:
                        resultBys[j] = (byte) (bys[j] ^ 0x1C);
                        break;
                    case 6:
                        resultBys[j] = (byte) (bys[j] ^ 0xCC);
                        break;
                }
            }
            return new ByteArrayInputStream(resultBys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //对语音文件先进行解密, 保存到临时文件中, 返回临时文件路径
    public static String decVoice(String fileName) {
        String tmpFileName = "";
        try {
            InputStream resourceAsStream;

            boolean use_other_root_path = false;
            // Paths containing "share/" or "words/" are read from assets whatever the current
            // book's storage.
            if (fileName.contains("share/") || fileName.contains("words/"))
                use_other_root_path = true;

            // Needs a current book. Without one, the exception is caught and the original fileName
            // is returned.
            if (!MainActivity.s_this.m_bookCurrent.m_is_assets && !use_other_root_path) {
                String filePath = MainActivity.s_this.getFilesDir() + File.separator;
                resourceAsStream = new FileInputStream(filePath + fileName);
            } else {
                resourceAsStream = MainActivity.s_this.getAssets().open(fileName);
            }
            //得到字节的长度
            int lenghth = resourceAsStream.available();
            //创建一个数组
            byte[] bys = new byte[lenghth];
            // Same in-memory transform as decDownloadImage.
            byte[] resultBys = new byte[lenghth];
            //把读取的内容给数组
            resourceAsStream.read(bys, 0, lenghth);
            resourceAsStream.close();
            //解密
            for (int j = 0; j < lenghth; j++) {
                switch (j % 4) {
                    case 0:
                        resultBys[j] = (byte) (bys[j] ^ 0xE0);
                        break;
                    case 1:
                        resultBys[j] = (byte) (bys[j] ^ 0x71);
                        break;
                    case 2:
                        resultBys[j] = (byte) (bys[j] ^ 0x55);
                        break;
                    case 3:
                        resultBys[j] = (byte) (bys[j] ^ 0xAB);
                        break;
                    case 4:
                        resultBys[j] = (byte) (bys[j] ^ 0x32);
                        break;
                    case 5:
                        resultBys[j] = (byte) (bys[j] ^ 0x1C);
                        break;
                    case 6:
                        resultBys[j] = (byte) (bys[j] ^ 0xCC);
                        break;
                }
            }

            // The last three characters of fileName become the candidate extension for the temp
            // file. A name shorter than three characters throws here, and the original name is
            // returned.
            String str3gp = fileName.substring(fileName.length() - 3);
            if (!(str3gp.contentEquals("") || str3gp.contentEquals(""))) {
                str3gp = "";
            }

            // Every call writes the same temp file in the files dir, so each call overwrites the
            // previous result. A caller must be done reading one decoded file before decoding the
            // next.
            tmpFileName = MainActivity.s_this.getFilesDir() + "/" + "temptest." + str3gp;
            // Any old temp file is removed and recreated empty before writing.
            deleteFile(tmpFileName);
            File tmpFile = new File(tmpFileName);
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }

            // try-with-resources closes the output even if the write fails, and the exception
            // still reaches the outer catch.
            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                fos.write(resultBys);
                fos.flush();
            }

            return tmpFileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure, the original path is returned, and it still points at the undecoded
        // data.
        return fileName;
    }

    public static String decDownloadVoice(String fileName) {
        String tmpFileName = "";

        try {
            InputStream resourceAsStream = null;

            // Same as decVoice, but fileName is an absolute path. The temp file name is built the
            // same way, so this method shares one temp file with decVoice.
            resourceAsStream = new FileInputStream(fileName);
            //得到字节的长度
            int lenghth = resourceAsStream.available();
            //创建一个数组
            byte[] bys = new byte[lenghth];
            byte[] resultBys = new byte[lenghth];
            //把读取的内容给数组
            resourceAsStream.read(bys, 0, lenghth);
            resourceAsStream.close();
            //解密
            for (int j = 0; j < lenghth; j++) {
                switch (j % 4) {
                    case 0:
                        resultBys[j] = (byte) (bys[j] ^ 0xE0);
                        break;
                    case 1:
                        resultBys[j] = (byte) (bys[j] ^ 0x71);
                        break;
                    case 2:
                        resultBys[j] = (byte) (bys[j] ^ 0x55);
                        break;
                    case 3:
                        resultBys[j] = (byte) (bys[j] ^ 0xAB);
                        break;
                    case 4:
                        resultBys[j] = (byte) (bys[j] ^ 0x32);
                        break;
                    case 5:
                        resultBys[j] = (byte) (bys[j] ^ 0x1C);
                        break;
                    case 6:
                        resultBys[j] = (byte) (bys[j] ^ 0xCC);
                        break;
                }
            }

            // Same extension handling as decVoice: names shorter than three characters throw and
            // fall back to fileName.
            String str3gp = fileName.substring(fileName.length() - 3);
            if (!(str3gp.contentEquals("") || str3gp.contentEquals(""))) {
                str3gp = "";
            }

            tmpFileName = MainActivity.s_this.getFilesDir() + "/" + "temptest." + str3gp;
            deleteFile(tmpFileName);

            File tmpFile = new File(tmpFileName);
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                fos.write(resultBys);
                fos.flush();
            }

            return tmpFileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    static public void ShowProgress() {
        // Creates a new dialog on every call and stores it in the activity field, so CloseProgress
        // dismisses only the most recent one. Must run on the UI thread.
        MainActivity.s_this.m_progressBar = new Dialog(MainActivity.s_this);
        MainActivity.s_this.m_progressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain a view with id progress_bar, or the next line throws.
        MainActivity.s_this.m_progressBar.setContentView(R.layout.progress_layout);
        MainActivity.s_this.m_progressBar.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // A transparent window background leaves only the layout's own content visible.
        MainActivity.s_this.m_progressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The back key cancels the dialog, but touches outside it do not.
        MainActivity.s_this.m_progressBar.setCancelable(true);
        MainActivity.s_this.m_progressBar.setCanceledOnTouchOutside(false);
        MainActivity.s_this.m_progressBar.show();
    }

    static public void CloseProgress() {
        // A null field means nothing was shown, so the call does nothing. Dismissing an already
        // dismissed dialog has no effect.
        if (MainActivity.s_this.m_progressBar != null) {
            MainActivity.s_this.m_progressBar.dismiss();
        }
    }

    /**
     * Shared between the UI thread and the download workers. volatile makes a worker's reset
     * visible to the next caller, and both download methods check it, so one batch or file runs at
     * a time when they are called from one thread.
     */
    static volatile boolean s_bDownloading = false;  //是否在下载

    static public void GetDownloadedFile_Prev(final List<String> downloadUrlList) {
        // An empty list returns at once, and while a download is running a new request is dropped,
        // not queued.
        if (downloadUrlList.size() <= 0) {
            return;
        }

        if (s_bDownloading) {
            return;
        }

        //下载到当前书籍的文件夹
        FileUtils.createLocalDir(MainActivity.s_this.m_bookCurrent.m_strBookDirName);

        // Set before the thread starts, so a second call from this thread is turned away at once.
        s_bDownloading = true;
        new Thread() {
            @Override
            public void run() {
                for (String strFileUrl : downloadUrlList) {
                    // The local name is the text after the last '/': "a/b/p1.jpg" is saved as
                    // "p1.jpg" in the current book's folder. Two URLs with the same last segment
                    // therefore share one file.
                    int index = strFileUrl.lastIndexOf("/");
                    String strFileName = strFileUrl.substring(index + 1);//保存在本地的文件名称
                    String strFilePath = MainActivity.s_this.getFilesDir() + File.separator + MainActivity.s_this.m_bookCurrent.m_strBookDirName + File.separator + strFileName;//本地文件路径

                    // Existing files are skipped, so a repeated call fetches only what is missing.
                    if (!FileUtils.isFileExist(strFilePath)) {
                        boolean success = HttpDownloadUtility.downloadFile(strFileUrl, strFilePath);

                        // The first failure deletes the partial file and stops the batch, so later
                        // URLs are not tried.
                        if (!success) {
                            Log.i("GetDownloadedFile_Prev", "failed,file=" + strFileUrl);
                            deleteFile(strFilePath);
                            break;
                        }
                    }
                }
                // Cleared on the worker thread once the loop ends, whether it finished or stopped
                // early.
                s_bDownloading = false;
            }
        }.start();
    }

    /**
     * 从网上下载文件
     */
    static public String GetDownloadedFile(final String strFile, final String strFilePath) {
        // While busy, returns at once without showing progress or downloading.
        if (s_bDownloading) {
            return "";
        }

        //下载到当前书籍的文件夹
        FileUtils.createLocalDir(MainActivity.s_this.m_bookCurrent.m_strBookDirName);
        // Progress is shown before the worker starts. The activity learns the outcome only from
        // the handler messages below.
        ShowProgress();

        s_bDownloading = true;
        new Thread() {
            @Override
            public void run() {
                boolean result = HttpDownloadUtility.downloadFile(strFile, strFilePath);

                if (result) {
                    // Success posts M_Handler_DownloadOK after 600 ms. Failure posts
                    // M_Handler_DownloadFailed after 1000 ms and removes the partial file. Both go
                    // through MainActivity.s_handler.
                    MainActivity.s_handler.sendEmptyMessageDelayed(MainActivity.M_Handler_DownloadOK, 600);
                } else {
                    MainActivity.s_handler.sendEmptyMessageDelayed(MainActivity.M_Handler_DownloadFailed, 1000);
                    deleteFile(strFilePath);
                }
                s_bDownloading = false;
            }
        }.start();
        // The return value carries no download result; callers depend on the handler message.
        return "";
    }

    /**
     * Normalizes spacing before splitting into words. A space is added after , . ? ! ; unless the
     * next char is a space, a '.' or '\0', and runs of spaces shrink to one. "Hi,there!  Ok"
     * becomes "Hi, there! Ok".
     */
    static public String myFormatString(String strText) {
        String s1 = "";
        char lastC = '\0';
        for (int i = 0; i < strText.length(); ++i) {
            char c = strText.charAt(i);
            // The non-short-circuit | on booleans runs every comparison and gives the same result
            // as ||.
            boolean bBiaodian = c == ',' | c == '.' | c == '?' | c == '!' | c == ';';

            if (bBiaodian) {
                int pos = i + 1;

                if (pos < strText.length()) {
                    char nextchar = strText.charAt(pos);
                    // A following '.' keeps runs such as "..." together with no spaces added.
                    if (nextchar == ' ' || nextchar == '.' || nextchar == '\0') {
                        s1 += c;
                    } else {
                        s1 += c + " ";
                    }
                } else {
                    s1 += c;
                }

            } else if (c == ' ') {
                if (lastC != ' ') {
                    s1 += c;
                }
            } else {
                s1 += c;
            }
            // lastC holds the raw previous character, so one space right after punctuation is
            // kept.
            lastC = c;
        }

        return s1;
    }

    // return html1 ,html2 , strDif1(句子1的文字差异),strDif2(句子2的文字差异)
    static public String[] getHighLightDifferent_gj_old(String strText1, String strText2) {
        // Compares two sentences word by word regardless of position. A word is highlighted red
        // when no word anywhere in the other text matches it after punctuation and whitespace are
        // removed and case is ignored.
        String html1 = "";
        String html2 = "";
        String strDif1 = "";
        String strDif2 = "";
        // One or more punctuation or whitespace characters, in the ASCII sense Java gives
        // \p{Punct} and \p{Space}. CJK punctuation is not matched.
        String strSplit = "[\\p{Punct}\\p{Space}]+";
        strText1 = strText1.trim();
        strText2 = strText2.trim();
        strText1 = myFormatString(strText1);
        strText2 = myFormatString(strText2);
        // Splitting on single spaces works because myFormatString has already collapsed runs. An
        // empty text yields one empty word.
        String[] arr1 = strText1.split(" ");
        String[] arr2 = strText2.split(" ");

        for (String s1 : arr1) {
            boolean bFound = false;
            for (String s2 : arr2) {
                String lowS1 = s1.replaceAll(strSplit, "");
                String lowS2 = s2.replaceAll(strSplit, "");

                // Tokens made only of punctuation become empty strings and match each other.
                if (lowS1.toLowerCase().contentEquals(lowS2.toLowerCase())) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                // A highlighted word gets its space inside the font tag, and an unhighlighted one
                // gets a leading space, so each word is preceded by a space.
                html1 += "<font color='red'> " + s1 + "</font>";
                strDif1 += s1;
            } else {
                html1 += " " + s1;
            }
        }

        for (String s2 : arr2) {
            boolean bFound = false;
            for (String s1 : arr1) {
                String lowS2 = s2.replaceAll(strSplit, "");
                String lowS1 = s1.replaceAll(strSplit, "");

                if (lowS2.toLowerCase().contentEquals(lowS1.toLowerCase())) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                html2 += "<font color='red'> " + s2 + "</font>";
                strDif2 += s2;
            } else {
                html2 += " " + s2;
            }
        }
        return new String[]{html1, html2, strDif1, strDif2};
    }

    // res[0-3]: 句子1 html, 句子2 html, 两个句子的文字差异, 空串,  res[4] 句子1差异的字数，5, 句子1的字数， res[6]句子2与1差异的字数，7，句子2的字数
    static public String[] getHighLightDifferent_gj(String strText1, String strText2) {
        // A position-aware variant: each word is matched only near its own index in the other
        // sentence, so reordering counts as a difference. The counts of differing words and total
        // words are also returned, as strings.
        String html1 = "";
        String html2 = "";
        String strDif1 = "";
        String strSplit = "[\\p{Punct}\\p{Space}]+";

        strText1 = strText1.trim();
        strText2 = strText2.trim();
        strText1 = myFormatString(strText1);
        strText2 = myFormatString(strText2);
        String[] arr1 = strText1.split(" ");
        String[] arr2 = strText2.split(" ");

        int diff1 = 0;
        int diff2 = 0;    //句子2与句子1的区别
        int loop = 0;
        boolean bFound;
        for (String s1 : arr1) {
            String lowS1 = s1.replaceAll(strSplit, "").toLowerCase();
            bFound = false;
            if (arr1.length > 3) {
                int nEnd = loop + 3;
                if (nEnd > arr2.length) nEnd = arr2.length;
                int nBegin = loop > 0 ? loop - 1 : 0;
                // The clamps keep indexes valid when the first sentence is longer; past the end,
                // only the last word of arr2 is compared.
                if (nBegin >= arr2.length) nBegin = arr2.length - 1;
                for (int pos = nBegin; pos < nEnd; ++pos) {
                    String s2 = arr2[pos];
                    String lowS2 = s2.replaceAll(strSplit, "").toLowerCase();

                    if (lowS1.contentEquals(lowS2)) {
                        bFound = true;
                        break;
                    }
                }
            } else {
                // Short sentences compare by position only, clamped to the last word of arr2. If
                // that token is pure punctuation, the next token is used instead.
                int pos = loop < arr2.length ? loop : (arr2.length - 1);
                String s2 = arr2[pos].replaceAll(strSplit, "");    // 可能是“，”
                if (s2.length() < 1) {
                    // The next raw token is taken and stripped further down, so punctuation inside
                    // it is still ignored.
                    pos += 1;
                    if (pos < arr2.length) {
                        s2 = arr2[pos];
                    }
                }
                String lowS2 = s2.replaceAll(strSplit, "").toLowerCase();

                if (lowS1.contentEquals(lowS2)) {
                    bFound = true;
                }
            }

            if (!bFound) {
                diff1 += 1;
                html1 += "<font color='red'> " + s1 + "</font>";
                strDif1 += s1;
            } else {
                //找到则不高亮
                html1 += " " + s1;
            }
            loop += 1;
        }

        String strDif2 = "";

        loop = 0;
        for (String s2 : arr2) {
            bFound = false;
            String lowS2 = s2.replaceAll(strSplit, "").toLowerCase();

            if (arr2.length > 3) {
                int nEnd = loop + 3;
                if (nEnd > arr1.length) nEnd = arr1.length;
                int nBegin = loop > 0 ? loop - 1 : 0;
                if (nBegin >= arr1.length) nBegin = arr1.length - 1;

                for (int pos = nBegin; pos < nEnd; ++pos) {
                    String s1 = arr1[pos];
                    String lowS1 = s1.replaceAll(strSplit, "").toLowerCase();
                    if (lowS2.contentEquals(lowS1)) {
                        bFound = true;
                        break;
                    }
                }
            } else {
                int pos = loop < arr1.length ? loop : (arr1.length - 1);
                String s1 = arr1[pos].replaceAll(strSplit, "");    // 可能是“，”
                if (s1.length() < 1) {
                    pos += 1;
                    if (pos < arr1.length) {
                        s1 = arr1[pos];
                    }
                }
                String lowS1 = s1.replaceAll(strSplit, "").toLowerCase();

                if (lowS2.contentEquals(lowS1)) {
                    bFound = true;
                }
            }

            loop += 1;
            if (!bFound) {
                html2 += "<font color='red'> " + s2 + "</font>";
                strDif1 += s2;
                diff2 += 1;
            } else {
                //找到则不高亮
                html2 += " " + s2;
            }
        }

        // The counts are of tokens after myFormatString splitting, so tokens made only of
        // punctuation count as words.
        return new String[]{html1, html2, strDif1, strDif2, Integer.toString(diff1), Integer.toString(arr1.length), Integer.toString(diff2), Integer.toString(arr2.length)};
    }

    /**
     * Character-level comparison. getDiff blanks out shared pieces and leaves only differing
     * characters, then getHighLight wraps each run of those in red font within the original text.
     */
    static public String[] getHighLightDifferent(String str1, String str2) {
        String compareResult[] = getDiff(str1, str2);
        return new String[]{getHighLight(str1, compareResult[0]), getHighLight(str2, compareResult[1])};
    }

    /**
     * strElement has the same length as strTemp because getDiff only overwrites characters with
     * spaces, so element[i] is in range. A space in strElement means matched, and since original
     * spaces stay spaces, spaces in the text are never highlighted. Example: "abc" with "  c"
     * gives "ab<font color='red'>c</font>".
     */
    private static String getHighLight(String strTemp, String strElement) {
        StringBuffer ReturnStr = new StringBuffer();
        char[] temp = strTemp.toCharArray();
        char[] element = strElement.toCharArray();
        //标记是否正在高亮
        boolean highLightFlag = false;
        for (int i = 0; i < temp.length; i++) {
            if (element[i] == ' ') {
                if (highLightFlag == true) {
                    // A highlighted run closes before the first unmarked character that follows
                    // it.
                    ReturnStr.append("</font>").append(temp[i]);
                    highLightFlag = false;
                } else {
                    ReturnStr.append(temp[i]);
                }
            } else {
                if (i == 0) {
                    ReturnStr.append("<font color='red'>").append(temp[i]);
                } else {
                    if (highLightFlag == true) {
                        ReturnStr.append(temp[i]);
                    } else {
                        ReturnStr.append("<font color='red'>").append(temp[i]);
                    }
                }
                // A run that reaches the last character is closed here, since no later character
                // would close it.
                if (i == temp.length - 1) {
                    ReturnStr.append("</font>");
                }
                highLightFlag = true;
            }
        }

        return ReturnStr.toString();
    }

    /**
     * The shorter string is passed first so the scan runs over it. When str1 is not shorter, the
     * result is swapped back so element 0 still belongs to str1. Example: "abc" against "abd"
     * yields "  c" and "  d".
     */
    public static String[] getDiff(String str1, String str2) {
        if (str1.length() < str2.length()) {
            return getDiff(str1, str2, 0, str1.length());
        } else {
            String result[] = getDiff(str2, str1, 0, str2.length());

            return new String[]{result[1], result[0]};
        }
    }

    /**
     * Searches for a piece of result[0] within [start,end) that also occurs in result[1], trying
     * lengths from the full length down by halving (8, 4, 2, 1 or 3, 1), left to right. At the
     * first hit, that piece is blanked in both copies and the parts of the range before and after
     * it are searched recursively. The characters left unblanked are the differences.
     */
    private static String[] getDiff(String str1, String str2, int start, int end) {
        String result[] = {str1, str2};

        // length starts from the whole string, not end-start, so inside a subrange the first tries
        // fit no position until length is small enough.
        for (int length = result[0].length(); length > 0; length = length / 2) {
            for (int i = start; i < end - length + 1; i++) {
                String temp = result[0].substring(i, i + length);
                // Matching takes the first occurrence in result[1], which may already hold blanks.
                // A piece that is blank or contains spaces can therefore match earlier blanks
                // again.
                int temIndex = result[1].indexOf(temp);
                if (temIndex != -1) {
                    //把相同的部分置为空白
                    result[0] = setEmpty(result[0], i, i + length);
                    result[1] = setEmpty(result[1], temIndex, temIndex + length);

                    if (i > 0) {
                        result = getDiff(result[0], result[1], 0, i);
                    }
                    if (i + length < end) {
                        result = getDiff(result[0], result[1], i + length, end);
                    }
                    //找到相同部分后结束比较
                    length = 0;
                    // Setting length to 0 also ends the outer loop, because halving 0 fails the
                    // length > 0 test.
                    break;
                }
            }
        }
        return result;
    }


    /**
     * The output is as long as the input; the caller must keep 0 ≤ start ≤ end ≤ s.length().
     */
    public static String setEmpty(String s, int start, int end) {
        char[] charArray = s.toCharArray();

        for (int i = start; i < end; i++) {
            charArray[i] = ' ';
        }

        return new String(charArray);
    }

    /**
     * 判断字符串中是否有被 regex 替换掉的字符
     *
     * @param str 字符串
     * @return 替换后长度是否变化
     */
    public static boolean have_BiaoDian(String str) {
        String regex = "";

        String str2 = str.replaceAll(regex, "");
        return str.length() != str2.length();
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        // density is the dp-to-pixel factor, and adding 0.5 before truncation rounds positive
        // values to the nearest integer. 10 dp at density 2.75 is 27.5 + 0.5, giving 28.
        final float scale = MainActivity.s_this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        final float scale = MainActivity.s_this.getResources().getDisplayMetrics().density;
        // The inverse of dip2px: 100 px at density 2.75 is 36.36 + 0.5, giving 36.
        return (int) (pxValue / scale + 0.5f);
    }


    //--------------------判断是否为刘海屏--------------------

    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角


    public static boolean hasNotchScreen(Activity activity) {
        // Chooses a vendor-specific probe by lowercase substring match on Build.MANUFACTURER,
        // tested in order. A manufacturer matched by none counts as notched, which makes
        // setFullScreenHideBar leave dialogs untouched.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("")) {
            return hasNotchAtHuawei();
        } else if (manufacturer.contains("")) {
            return hasNotchAtXiaomi("", activity);
        } else if (manufacturer.contains("vivo")) {
            return hasNotchAtVivo();
        } else if (manufacturer.contains("oppo")) {
            return hasNotchAtOPPO();
        } else
            return true;
    }

    /**
     * 判断 vivo 是否有刘海屏
     */
    public static boolean hasNotchAtVivo() {
        int ret = 0;
        try {
            ClassLoader classLoader = MainActivity.s_this.getClassLoader();
            // Loads the class by name through the app's class loader. On devices without it, a
            // ClassNotFoundException is logged and false is returned.
            @SuppressLint("PrivateApi") Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // For a static method the receiver is ignored, so the Class object is passed in its
            // place. The boxed Boolean is then unboxed.
            return (boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchAtVivo", " ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchAtVivo", " NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchAtVivo", " Exception");
        } catch (Throwable e) {
        }

        // Reached only after a failure; ret is never changed, so this returns false.
        return ret == 1;
    }


    /**
     * 判断 小米 是否有刘海屏
     */
    public static boolean hasNotchAtXiaomi(String key, Activity activity) {
        int ret = 0;
        try {
            // Reflects into the hidden SystemProperties class and calls getInt(key, 0). A notch is
            // reported only when the property equals 1, and any reflection failure leaves ret at
            // 0.
            @SuppressLint("PrivateApi") Class<?> SystemProperties = activity.getClassLoader().loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = {String.class, int.class};
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = {key, 0};
            ret = (int) getInt.invoke(SystemProperties, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret == 1;
    }

    /**
     * 判断 華為 是否有刘海屏
     */
    public static boolean hasNotchAtHuawei() {
        try {
            // A reflective static call; any failure is logged and false is returned.
            Class HwNotchSizeUtil = MainActivity.s_this.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("", " ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("", " NoSuchMethodException");
        } catch (Exception e) {
            Log.e("", " Exception");
        } catch (Throwable e) {
        }
        return false;
    }


    /**
     * OPPO 判断是否是刘海屏
     */
    public static boolean hasNotchAtOPPO() {
        // Asks the package manager for a vendor feature string, with no reflection needed.
        return MainActivity.s_this.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static void setFullScreenHideBar(android.app.AlertDialog dlg) {
        // Notched devices keep their system bars. On others, the dialog window goes full screen
        // and its action bar, if any, is hidden.
        boolean NOTCH = hasNotchScreen(MainActivity.s_this);

        if (NOTCH)              //刘海屏设备不处理
            return;

        // setSystemUiVisibility replaces the whole flag set with FULLSCREEN only, so any earlier
        // flags on this decor view are cleared.
        dlg.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = dlg.getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    /**
     * 刪除資料夾和檔案
     *
     * @param file 欲刪除的檔案，可為資料夾或單一檔案
     */

    public static void deleteDir(File file) {


        // Deletion is depth-first, because File.delete fails on a non-empty directory. The results
        // of delete are not checked.
        if (!file.exists())
            return;

        if (file.isDirectory()) {

            // listFiles returns null on an I/O error. That case, like an empty folder, goes
            // straight to deleting the folder itself.
            File files[] = file.listFiles();

            if (null == files || files.length == 0) {

                file.delete();
                return;
            }

            for (int i = 0; i < files.length; i++) {

                File f = files[i];

                deleteDir(f);
            }
        }

        file.delete();
    }

    /**
     * 创建目录
     *
     * @param strDir
     */
    public static void makeDirectory(String strDir) {
        try {
            File file = new File(strDir);
            if (!file.exists()) {
                // mkdir creates only the last path segment and returns false when the parent is
                // missing, so parent folders must be made first.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * 解压zip包到指定的目录
     *
     * @param zipPath   解压的zip文件
     * @param strToPath 解压到指定的目录
     */
    public static boolean upZipFile(File zipPath, String strToPath) throws IOException {
        // 创建strToPath文件目录路径，如果路径不存在的情况下
        boolean is_createOK = true;
        // strToPath is joined to entry names by plain concatenation, so it must end with a
        // separator. Only its last segment is created here.
        File strToFile = new File(strToPath);
        if (!strToFile.exists()) strToFile.mkdir();

        // 根据ZIP文件创建ZipFile对象
        ZipFile zipFile = new ZipFile(zipPath);
        ZipEntry zipEntry = null;
        // 获取ZIP文件里所有的entry
        Enumeration entryEnum = zipFile.entries();
        // 复制文件缓冲区
        byte[] buffer = new byte[1024];
        // 输出流
        OutputStream os = null;
        // 文件输入流
        InputStream is = null;
        int readLen = 0;

        // 遍历所有entry
        while (entryEnum.hasMoreElements()) {
            // Entries are handled in archive order. Directory entries become folders through
            // makeDirectory, which needs their parents to exist already.
            zipEntry = (ZipEntry) entryEnum.nextElement();
            if (zipEntry.isDirectory()) {
                // 得到entry的名字
                String name = zipEntry.getName();
                name = strToPath + name;
                makeDirectory(name);
            } else {
                String targetFileName = zipEntry.getName();
                // Only entries whose name contains a '.' are written; others are logged and
                // skipped.
                if (targetFileName.contains(".")) {
                    targetFileName = strToPath + targetFileName;
                    try {
                        // 防止条目路径跳出解压目录
                        if (!new File(targetFileName).getCanonicalPath().startsWith(strToFile.getCanonicalPath() + File.separator)) {
                            // The canonical-path check requires the target to lie under the
                            // extraction folder. This IOException is caught just below, so such an
                            // entry only marks the result false and extraction goes on.
                            throw new IOException("invalid zip entry: " + zipEntry.getName());
                        }
                        // An existing file is replaced: it is deleted and recreated before
                        // copying.
                        deleteFile(targetFileName);
                        // 创建该文件
                        FileUtils.createFile(targetFileName);
                        os = new BufferedOutputStream(new FileOutputStream(targetFileName));
                        is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        // Copies in 1 KB chunks until read returns -1.
                        while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                            os.write(buffer, 0, readLen);
                        }
                        // 关流顺序，先打开的后关闭
                        is.close();
                        os.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A failed entry makes the whole call return false, but later entries are
                        // still extracted.
                        is_createOK = false;
                    } finally {
                        // 出错时也关流
                        if (is != null) is.close();
                        if (os != null) os.close();
                    }
                } else {
                    Log.e("tag", "************* test point。。。。");
                }
            }
        }

        //读完后删除文件
        zipFile.close();
        // The archive itself is deleted once closed, even if some entries failed.
        deleteDir(zipPath);
        return is_createOK;
    }

    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // versionCode is read from PackageInfo, and stays 0 if the package lookup fails.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void setStatusBarColor()
    // 设置状态栏颜色， 在API>=21 的版本上才有效
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //需要SDK>=21
                Window window = MainActivity.s_this.getWindow();
                // The bar background flag must be set and the translucent flag cleared for
                // setStatusBarColor to show. MainActivity.s_TOP_COLOR is used as a color int.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(MainActivity.s_TOP_COLOR);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setStatusColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status lets the content extend under the bar, and the view added next
            // fills that strip with the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View statusView = createStatusView(activity, colorId);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Each call adds another status view to the decor view.
            decorView.addView(statusView);
            // setContentView must already have run, since the first child of the content frame is
            // taken. fitsSystemWindows then pads that child below the bar.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }


    }

    private static View createStatusView(Activity activity, int colorId) {
        // The height comes from the framework's status_bar_height dimension. colorId is used
        // directly as a color int, not as a resource id.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);

        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(colorId);
        return statusBarView;
    }

    public static void setStatusTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Same as setStatusColor without the colored strip, so the bar area shows whatever
            // lies behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }

    }

}
