/*
 * Static helpers for an Android client: size and time formatting, dp-to-pixel conversion, app
 * folders, device and Wi-Fi queries, and a small list of SSIDs kept in preferences. Most folder
 * methods start from getDir, which makes the obbetia folder under the external storage root.
 * getRotateFile, getDownloadDir and getAppDir fall back to /flash/obbetia when hasFlash can create
 * and delete a test file there, and getRotateFile and getAppDir otherwise to obbetia under the
 * app's files folder. clearWifiPassword and isClearWifiPassword share one semicolon-joined string
 * stored under key_wifi_remove in the private preferences file named SP.
 */
package com.obbetia.skyclientcenter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obbetia.skyclientcenter.provider.DataBaseHelper;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UtilClass {

    public static final String DIR = "obbetia";
    public static final String Vedio_DIR = "vedio";
    public static final String TEMP_DIR = ".temp";
    public static final String App_DIR = "app";

    public static final String ROTATE_DIR = ".rotate";
    public static final String ROTATE_FILE = "rotate.jpg";
    
    /**
     * 获取Android SDK版本号
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {

        }
        return version;
    }

    /**
     * 根据手机的分辨率dp　转成为px(像素)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, so 3dp
        // at density 1.5 gives (int)(4.5 + 0.5) = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率dp　转成为px(像素)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static float dip2pxFloat(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Unlike dip2px, no rounding offset is added, so 3dp at density 1.5 returns 4.5.
        return dpValue * scale;
    }

    /**
     * Returns null when external storage or the obbetia folder is missing. The mkdir result is
     * not checked, so the returned folder may still not exist.
     */
    public static File getTempDir() {
        File temp = null;
        File dir = getDir();
        if (dir != null && dir.exists()) {
            temp = new File(dir, TEMP_DIR);
            if (!temp.exists()) {
                temp.mkdir();
            }
        }
        return temp;
    }

    /**
     * 获取应用旋转文件
     *
     * @return
     */
    public static File getRotateFile(Context cxt) {

        // The first attempt uses .rotate under the external obbetia folder. The fallback below
        // runs only when that gave no folder or the folder still does not exist after mkdir.
        File dir = null;
        File tempDir = getDir();
        if (tempDir != null && tempDir.exists()) {
            dir = new File(tempDir, ROTATE_DIR);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        if (dir == null || !dir.exists()) {
            // /flash is tried before the app's private files folder, and each level is created one
            // mkdir at a time.
            if (hasFlash()) {
                tempDir = new File("/flash/obbetia");
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }

                dir = new File(tempDir, ROTATE_DIR);
                if (!dir.exists()) {
                    dir.mkdir();
                }

            } else {

                tempDir = new File(cxt.getFilesDir(), "obbetia");
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }

                dir = new File(tempDir, ROTATE_DIR);
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
        }

        // Only the path of rotate.jpg is built and the file itself is not created. Null comes back
        // when no .rotate folder exists after every attempt.
        File file = null;
        if (dir != null && dir.exists()) {
            file = new File(dir, ROTATE_FILE);
        }
        return file;
    }

    /**
     * Works like getTempDir but for the vedio subfolder, and has no fallback: it returns null when
     * getDir gives null or a folder that does not exist.
     */
    public static File getVedioDir() {
        File vedioDir = null;
        File dir = getDir();
        if (dir != null && dir.exists()) {
            vedioDir = new File(dir, Vedio_DIR);
            if (!vedioDir.exists()) {
                vedioDir.mkdir();
            }
        }
        return vedioDir;
    }

    /**
     * 下载目录
     *
     * @return
     */
    public static File getDownloadDir(Context cxt) {
        // Builds the same app subfolder as getAppDir but has no private-files fallback. It returns
        // null when the external obbetia folder is unusable and hasFlash is false.
        File file = null;
        File tempDir = getDir();
        if (tempDir != null && tempDir.exists()) {
            file = new File(tempDir, App_DIR);
            if (!file.exists()) {
                file.mkdir();
            }

        } else {
            if (hasFlash()) {
                tempDir = new File("/flash/obbetia");
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }

                file = new File(tempDir, App_DIR);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        }
        return file;
    }

    /**
     * 应用下载保存目录
     *
     * @param cxt
     * @return
     */
    public static File getAppDir(Context cxt) {
        // Tries three places for obbetia/app in order: external storage, then /flash, then the
        // app's files folder. The mkdir results are not checked, so the returned File may point to
        // a folder that does not exist.
        File file = null;
        File tempDir = getDir();
        if (tempDir != null && tempDir.exists()) {
            file = new File(tempDir, App_DIR);
            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            if (hasFlash()) {
                tempDir = new File("/flash/obbetia");
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }

                file = new File(tempDir, App_DIR);
                if (!file.exists()) {
                    file.mkdir();
                }

            } else {
                tempDir = new File(cxt.getFilesDir(), "obbetia");
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }

                file = new File(tempDir, App_DIR);
                if (!file.exists()) {
                    file.mkdir();
                }

            }
        }

        return file;
    }


    /**
     * Probes writability by creating /flash/test.dat and deleting it right away. It returns true
     * only when createNewFile reports a newly made file. An IOException, such as one caused by a
     * missing /flash folder, gives false.
     */
    private static boolean hasFlash() {
        boolean writable = false;
        String path = "/flash/test.dat";
        File file = new File(path);
        try {
            if (file.createNewFile()) {
                file.delete();
                writable = true;
            }
        } catch (IOException e) {
        }
        return writable;
    }

    /**
     * Returns obbetia under the external storage root whenever that root exists, even if mkdir
     * fails, so callers check exists() themselves. It returns null only when the root is missing.
     */
    public static File getDir() {
        File dir = null;
        if (Environment.getExternalStorageDirectory().exists()) {
            dir = new File(Environment.getExternalStorageDirectory(), DIR);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * 换算单位 保留两位小数
     *
     * @param length
     */
    public static String computeLength(long length) {
        // 记录单位的下标
        int flag = 0;
        // Counts how many times the value can be divided by 1024 and stay positive. For 1536, the
        // first pass gives 1, so flag becomes 1, and the next pass gives 0 and breaks. Zero or
        // negative input leaves flag at 0.
        long temp = length;
        while (true) {
            // 如果大于1024就除1024单位就相应的＋1
            temp = temp / 1024;
            if (temp > 0) {
                flag++;
            } else {
                break;
            }
        }

        // The size is divided by 1024 to the power flag and kept to two decimals, so 1536 gives
        // 1.5, printed as "1.50K", and 500 gives "500.00Byte".
        double size = length / Math.pow(1024, flag);
        DecimalFormat dcmFmt = new DecimalFormat("0.00");
        String str = dcmFmt.format(size);
        String unit = "Byte";
        switch (flag) {
            case 0:
                unit = "Byte";
                break;

            case 1:
                unit = "K";
                break;
            case 2:
                unit = "M";
                break;
            case 3:
                unit = "G";
                break;

        }
        return str + unit;
    }

    /**
     * Splits milliseconds into days, hours, minutes, seconds and millis by repeated subtraction.
     * For example, 3,725,045 gives 0 days, 1 hour, 2 minutes, 5 seconds and 45 ms, which prints as
     * "01:02:05.045" with needDay false and needMills true.
     */
    public static String millisTimeToDotFormat(long remainTime, boolean needDay, boolean needMills) {

        long allOneSeconds = 1000;
        long allOneMins = 60L * allOneSeconds;
        long allOneHours = 60L * allOneMins;
        long allOneDays = 24L * allOneHours;

        long day = remainTime / allOneDays;
        long hour = (remainTime - day * allOneDays) / allOneHours;
        long minute = (remainTime - day * allOneDays - hour * allOneHours)
                / allOneMins;
        long seconds = (remainTime - day * allOneDays - hour * allOneHours - minute
                * allOneMins)
                / allOneSeconds;
        long millis = remainTime - day * allOneDays - hour * allOneHours - minute
                * allOneMins - seconds * allOneSeconds;
        String dayString = "";

        // Each field is padded to at least two digits. Values of 100 or more print in full.
        if (day < 10) {
            dayString = "0" + day;
        } else {
            dayString = "" + day;
        }

        String hourString = "";
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = "" + hour;
        }

        String minuteString = "";
        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = "" + minute;
        }

        String secondsString = "";
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        String millisString = "";
        // Millisecond values get leading zeros up to three digits, so 45 prints as "045" and 5 as
        // "005".
        if (millis < 10) {
            millisString = "00" + millis;
        } else if (millis < 100) {
            millisString = "0" + millis;
        } else {
            millisString = "" + millis;
        }

        String tmpForDay = "";
        if (needDay) {
            tmpForDay = dayString + ":";
        }

        String tmpForMills = "";
        if (needMills) {
            tmpForMills = "." + millisString;
        }

        String str = "";
        if (needDay) {
            str = tmpForDay + hourString + ":" + minuteString + ":" + secondsString
                    + tmpForMills;
        } else {
            // Without the day field, an hour of zero is dropped, so 125,045 ms gives "02:05", or
            // "02:05.045" with millis.
            if (hourString.equals("00")) {
                str = minuteString + ":" + secondsString + tmpForMills;

            } else {
                str = hourString + ":" + minuteString + ":" + secondsString
                        + tmpForMills;
            }
        }

        return str;
    }

    /**
     * 得到版本号
     *
     * @param context
     * @return
     */
    public static int getVerCode(Context context) {
        // Returns -1 when the package manager cannot find this app's own package name.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return verCode;
    }

    // 判断一个字符串是否含有中文
    public static final boolean isChineseCharacter(String chineseStr) {
        // Tests each char against U+4E00 to U+9FBB, the main CJK ideograph range, and stops at the
        // first hit. An empty string gives false, and a null argument throws at toCharArray.
        char[] charArray = chineseStr.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if ((charArray[i] >= 0x4e00) && (charArray[i] <= 0x9fbb)) {
                return true;
            }
        }
        return false;
    }

    public static class Config {

        public String ssid;
        public String pwd;
    }

    /**
     * Wi-Fi配置信息
     *
     * @param cr
     * @return
     */
    public static List<Config> getConfigList(ContentResolver cr) {
        // Returns null, not an empty list, when the query gives no cursor or zero rows. Each row's
        // ssid and password columns fill one Config, and the cursor is closed on both paths.
        List<Config> list = null;
        Cursor cursor = cr.query(DataBaseHelper.DongleWifiConfig.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<Config>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Config config = new Config();
                    config.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                    config.pwd = cursor.getString(cursor.getColumnIndex("password"));
                    list.add(config);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds a repeatable id from three values by String.hashCode. The ANDROID_ID hash fills the
     * high 64 bits. The device id hash is shifted into the top half of the low 64 bits and
     * combined by OR with the SIM serial hash. Prefixing with "" turns a null value into the text
     * "null", so the method still returns a result.
     */
    public static String getMyUUID(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    /**
     * Strips the double quotes that WifiInfo puts around UTF-8 SSIDs, so "\"Home\"" becomes Home.
     * The length > 2 test leaves a bare pair of quotes unchanged.
     */
    public static String getWifiSSid(Context ctx) {
        String ssid = null;
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            ssid = info.getSSID();
            if (ssid != null && ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Picks the scan result with the strongest signal whose SSID matches a saved configuration
     * that has a non-null preSharedKey. The match is tried in both quoted and bare form.
     */
    public static ScanResult getUseFullWifi(WifiManager wm) {

        ScanResult bestWifi = null;

        List<ScanResult> scanWifis = wm.getScanResults();
        List<WifiConfiguration> wifis = wm.getConfiguredNetworks();//密码wifi
        if (scanWifis != null && wifis != null) {
            for (int i = 0; i < scanWifis.size(); i++) {
                boolean flag = false;
                ScanResult scanResult = scanWifis.get(i);

                // SSIDs accepted by isTianCiWifi take this empty branch, so flag stays false and
                // they are never picked.
                if (isTianCiWifi(scanResult.SSID)) {


                } else if (wifis != null) {
                    for (int j = 0; j < wifis.size(); j++) {
                        WifiConfiguration config = wifis.get(j);
                        if (config != null) {
                            if (config.preSharedKey != null && (config.SSID.equals("\"" + scanResult.SSID + "\"") || scanResult.SSID.equals(config.SSID))) {
                                flag = true;
                                break;
                            }
                        }
                    }
                }
                if (flag) {
                    if (bestWifi == null) {
                        bestWifi = scanResult;
                    } else {
                        // A higher level wins, so -60 replaces -70. On a tie the earlier scan
                        // result is kept. Null is returned when nothing matches or either list is
                        // null.
                        if (bestWifi.level < scanResult.level) {
                            bestWifi = scanResult;
                        }
                    }
                }
            }
        }

        return bestWifi;
    }

    public static boolean isTianCiWifi(String ssid) {
        boolean isTianci = false;
        if (ssid != null) {
            // The prefixes are checked both bare and after a leading double quote, so raw scan
            // SSIDs and quoted configuration SSIDs both match. A null value gives false.
            if (ssid.startsWith("Tianci-") || ssid.startsWith("\"Tianci-") || ssid.startsWith("Coocaa-") || ssid.startsWith("\"Coocaa-"))
                isTianci = true;
        }
        return isTianci;
    }

    public static void clearWifiPassword(Context context, String ssid) {
        // The isClearWifiPassword check keeps duplicates out of the list. With "A" stored and ssid
        // "B", the result is "A;B". commit writes the change before returning.
        if (!isClearWifiPassword(context, ssid)) {
            SharedPreferences mSP = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
            String oldString = mSP.getString("key_wifi_remove", "");
            if (TextUtils.isEmpty(oldString)) {
                oldString = ssid;
            } else {
                oldString = oldString + ";" + ssid;
            }
            mSP.edit().putString("key_wifi_remove", oldString).commit();
        }
    }

    public static boolean isClearWifiPassword(Context context, String ssid) {
        boolean isClear = false;
        if (ssid != null) {
            SharedPreferences mSP = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
            String oldString = mSP.getString("key_wifi_remove", "");
            if (!TextUtils.isEmpty(oldString)) {
                // Entries are compared whole and by exact case, so "Home" does not match a stored
                // "home" or "Home2".
                String[] array = oldString.split(";");
                for (int i = 0; i < array.length; i++) {
                    if (ssid.equals(array[i])) {
                        isClear = true;
                        break;
                    }
                }
            }
        }
        return isClear;
    }

}
