/*
 * Collects device facts into a JSON report, drawing on Android APIs, files under /proc and /sys,
 * and a cat child process for CPU limits. The constructor stores system service handles in static
 * fields, which getDeviceDetail and the private helpers then read, so an instance must be built
 * before any report is made. Most failures yield empty, zero, null or NO_NET values rather than
 * exceptions. The CPU minimum and maximum frequencies are cached in statics after their first
 * nonzero read.
 */
package com.meldelix.basic.model;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelixDevice {

    
    /**
     * Service handles and the context are static, so each new instance replaces them for every
     * instance. The static helpers below read tm and act directly.
     */
    private static WifiManager wm;
    private static TelephonyManager tm;
    private static ConnectivityManager cm;
    private static ActivityManager am;
    private static ContentResolver cr;
    private static Context act;
    /**
     * This is the CPU frequency cache. A value of 0 means not yet read, or the read failed, so the
     * next call reads again.
     */
    private static int mMinCpuFreg = 0;
    private static int mMaxCpuFreg = 0;

    /**
     * 获取系统框架层服务
     */
    public MeldelixDevice(Context act) {
        // The application context is kept, so a passed Activity is not held after it is destroyed.
        act = act.getApplicationContext();
        // act here is the parameter, already replaced by its application context, not the static
        // field.
        tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
        am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        cr = act.getContentResolver();

        // The parameter name shadows the field, so this assigns the static field through this.
        this.act = act;
    }

    /**
     * 获取设备详情
     */
    public String getDeviceDetail() {
        // Keys are filled in order. If any put throws, the later keys are skipped, but the partial
        // object is still returned as a JSON string.
        JSONObject obj = new JSONObject();
        try {
            obj.put("model", Build.MODEL);//设备型号
            obj.put("device_id", getAndroidId(cr));  //获取设备ID
            obj.put("mac", getMacAddress(wm));   //MAC地址
            obj.put("network", getNetworkState(cm));  //网络状态
            obj.put("os_version", Build.VERSION.RELEASE);  //系统版本号
            obj.put("system_name", "android");   //系统类型名
            obj.put("cpu_abi", Build.CPU_ABI);	  //CPU架构
            obj.put("broken", getRootStatus());  //ROOT状态
            obj.put("sdk_version", Build.VERSION.SDK_INT); //获取SDK版本号
            obj.put("brand", Build.BRAND);  //获取手机品牌
            obj.put("imei", getIMEI(tm));  //获取IMEI
            obj.put("total_memory", getTotalMemory(am)); //获取系统总内存
            obj.put("rom_size", getRomSize());//获取内部存储可用空间
            obj.put("sdcard_size", getSDCardSize());//返回SD卡剩余空间
            obj.put("country_code", getCountryCode());
            obj.put("cpu_max_freq", getMaxCpuFreq());
            obj.put("cpu_min_freq", getMinCpuFreq());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 获取IMEI号码 平板为空,获取不到, 所以该功能只适用于手机
     */
    private static String getIMEI(TelephonyManager tm) {
        String imei = "";
        // A device with no phone radio returns an empty string without asking the
        // TelephonyManager. On phones, any exception, such as a missing permission, also leaves
        // the result empty.
        if (isTablet()) {
            return imei;
        } else {
            try {
                imei = tm.getDeviceId();
            } catch (Exception e) {
            }
            return imei;
        }
    }

    /**
     * 判断是否为平板电脑
     *
     * @return true:平板,false:手机
     */
    private static boolean isTablet() {
        // Tablet here only means phone type NONE, so a tablet with a cellular radio counts as a
        // phone.
        return (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? true
                : false);
    }

    /**
     * 获取设备ID
     */
    private static String getAndroidId(ContentResolver cr) {
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取SIM卡状态
     */
    private static int get_SimState(TelephonyManager tm) {
        return tm.getSimState();
    }

    /**
     * 获取网络状态
     */
    private static String getNetworkState(ConnectivityManager connectivity) {
        // Returns null only when there is no ConnectivityManager. A Wi-Fi connection gives WIFI
        // and any mobile connection gives GPRS. Being disconnected, or connected through another
        // type such as Ethernet, gives NO_NET.
        if (connectivity == null) {
            return null;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "GPRS";
            }
        }
        return "NO_NET";
    }

    /**
     * 获取网络状态
     *
     * @return true:已连接,false:未连接
     */
    public boolean getNetworkStatus() {
        // Unlike getNetworkState, this reports any connected network type as true.
        if (cm == null) {
            return false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            } else {
                return false;
            }
        }
    }

    /**
     * 获取手机总内存大小(kB)
     */
    private static long getTotalMemory(ActivityManager am) {
        long totalMemory;
        String str = null;
        BufferedReader buffer = null;

        /* 从/proc/meminfo中获取手机内存大小 */
        try {
            // Only the first line is read, which in /proc/meminfo is the MemTotal entry.
            buffer = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            if ((str = buffer.readLine()) != null) {
                // Keeps the text between the colon and the first k, so MemTotal:   3809036 kB
                // gives 3809036 after trimming.
                str = str.substring(str.indexOf(':') + 1, str.indexOf('k'));
                str = str.trim();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffer != null)
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        totalMemory = Integer.parseInt(str);

        return totalMemory;
    }

    /**
     * 获取MAC地址 只能取到wlan0的MAC
     */
    private static String getMacAddress(WifiManager wm) {
        // An empty string is returned when wlan0 is absent, when it has no hardware address, or
        // when enumeration throws.
        String mac = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0及其以上的系统:
            try {
                // Only the interface named wlan0 is read. The first match returns, and all other
                // interfaces are skipped.
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                        continue;
                    }
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon, and the
                        // trailing colon is removed afterwards. Bytes 0x0A and 0xB1 give 0A:B1,
                        // because Formatter treats a negative byte as unsigned.
                        sb.append(String.format("%02X:", b));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mac;
        } else {
            //Android 6.0以下的系统:
            WifiInfo info = wm.getConnectionInfo();

            if (info != null) {
                mac = info.getMacAddress();
            }

            return mac;
        }
    }

    /**
     * 获取设备ID
     */
    public String getDeviceID() {
        // Same value as the device_id key in getDeviceDetail.
        return getAndroidId(cr);
	}
    
    private String readIDFromFile(File object_file) throws IOException {
    	// Returns the file's first line. The result is empty when the file does not exist, and
    	// null when it exists but has no lines.
    	String uuid = "";
        
    	if(object_file.exists()) {
        	BufferedReader reader = new BufferedReader(new FileReader(object_file));
        	uuid = reader.readLine();
            reader.close();       
        }
        return uuid;
    }
    
    private void writeIDToFile(File object_file, String uuid) throws IOException {
    	// Parent directories and the file are created as needed. The FileWriter then replaces any
    	// existing content with uuid.
    	if(!object_file.getParentFile().exists())
    		object_file.getParentFile().mkdirs();
    	if(!object_file.exists())
        	object_file.createNewFile();
        FileWriter writer = new FileWriter(object_file);
        writer.write(uuid);
        writer.flush();
        writer.close(); 
    }

    /**
     * 判断设备是否是ROOT
     */
    private static int getRootStatus() {
        // Gives 1 when an su binary exists at either system path, otherwise 0. A check that throws
        // also leaves 0.
        int rootStatus = 0;
        try {
            if ((new File("/system/bin/su").exists())
                    || (new File("/system/xbin/su").exists())) {
                rootStatus = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootStatus;
    }

    /**
     * 返回内部存储可用空间(KB)
     */
    private static String getRomSize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        // Available bytes are converted to KB. For example, 1,000,000 free blocks of 4096 bytes
        // give 4,000,000.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024 + "";

    }

    /**
     * 返回SD卡可用空间(KB)
     */
    private static String getSDCardSize() {
        // Returns "" when external storage is not mounted.
        String sdcSize = "";
        boolean bFlag = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (bFlag == true) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long blockSize = statfs.getBlockSize();
            long nAvailaBlock = statfs.getAvailableBlocks();
            sdcSize = nAvailaBlock * blockSize / 1024 + "";
        }
        return sdcSize;
    }

    private static String getCountryCode() {
        // The SIM's country is returned as reported. Only when it is empty is the locale's country
        // used, uppercased. The result is empty if neither gives a value.
        String sCountry = "";

        try {
            if (tm != null) {
                sCountry = tm.getSimCountryIso();
            }
            if (sCountry.isEmpty()) {
                if (act != null) {
                    sCountry = act.getResources().getConfiguration().locale.getCountry().toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sCountry;
    }


    public int getMaxCpuFreq() {
        // A nonzero cached value is returned without starting a process.
        if (mMaxCpuFreg != 0) {
            return mMaxCpuFreg;
        }

        String result = "";
        StringBuffer sb = new StringBuffer();
        // The value is read through a cat child process. cpufreq files report frequencies in kHz.
        String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
        InputStream is = null;
        try {

            ProcessBuilder process = new ProcessBuilder(args);
            Process proc = process.start();
            is = proc.getInputStream();
            if (is != null) {
                // Output is read in 24-byte chunks. Newlines and the buffer's NUL padding are
                // stripped before each chunk is appended.
                byte[] bt = new byte[24];

                while ((is.read(bt)) != -1) {

                    sb.append(new String(bt).replace("\n", "").replace("\0", ""));

                }

                is.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // A process or read failure becomes 0, which parses cleanly and leaves the cache
            // unset.
            sb = new StringBuffer("0");
        } finally {

            try {

                if (is != null) {

                    is.close();

                }

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        result = sb.toString();
        try {
            // Output that is not numeric leaves the previous cached value, 0, in place.
            mMaxCpuFreg = Integer.valueOf(result);
        } catch (Exception e) {

        }
        return mMaxCpuFreg;
    }

    public int getMinCpuFreq() {
        // Mirrors getMaxCpuFreq for the minimum-frequency file, with the same caching and fallback
        // rules.
        if (mMinCpuFreg != 0) {
            return mMinCpuFreg;
        }

        String result = "";
        StringBuffer sb = new StringBuffer();
        String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
        InputStream is = null;
        try {

            ProcessBuilder process = new ProcessBuilder(args);
            Process proc = process.start();
            is = proc.getInputStream();
            if (is != null) {
                byte[] bt = new byte[24];

                while ((is.read(bt)) != -1) {

                    sb.append(new String(bt).replace("\n", "").replace("\0", ""));

                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            sb = new StringBuffer("0");
        } finally {

            try {

                if (is != null) {

                    is.close();

                }

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        result = sb.toString();
        try {
            mMinCpuFreg = Integer.valueOf(result);
        } catch (Exception e) {

        }
        return mMinCpuFreg;

    }

    public int getCurCpuFreq() {
        // This value is not cached, because the current frequency changes. A missing file or a
        // number that fails to parse returns 0.
        String result = "0";
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            br = new BufferedReader(fr);
            result = br.readLine().trim();

            if (br != null) {
                br.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        int freg = 0;
        try {
            freg = Integer.valueOf(result);
        } catch (Exception e) {

        }

        return freg;
    }

    public String getMemInfoType(String memtype) {

        String memSize;
        String result = "";
        BufferedReader br = null;// 读取文件
        String statuFileName = "/proc/meminfo";
        try {

            FileReader localFileReader = new FileReader(statuFileName);
            br = new BufferedReader(localFileReader, 4096);

            // Stops at the first line that contains memtype anywhere, so a short name matches
            // whichever line holding it comes first.
            while ((result = br.readLine()) != null) {

                if (result.contains(memtype)) {
                    break;
                }

            }
            // The second whitespace-separated token is the value, so MemFree:  123456 kB gives
            // 123456. No match gives 0, and any exception also gives 0.
            memSize = result == null ? "0" : result.split("\\s+")[1];
        } catch (Exception ex) {
            ex.printStackTrace();
            memSize = "0";
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return memSize;
    }


}
