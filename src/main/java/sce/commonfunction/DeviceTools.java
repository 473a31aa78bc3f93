/*
 * Works out how far a display cutout intrudes into each screen edge so callers can keep content
 * clear of it. The public getSafeInsets picks a path by SDK level. On API 28 and later it reads
 * the window's DisplayCutout directly. On API 26 exactly it asks a lazily chosen IDevice for a
 * notch height, caching it in mNotchHeight, and puts it on the requested edge. Each IDevice
 * subclass probes system properties, resources, features or hidden classes, mostly by reflection,
 * and treats any failure as no notch. Lower SDK levels get all zeros.
 */
package sce.commonfunction;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class DeviceTools
{
	/**
	 * Lazily created by getInstance; it exists only to hold the chosen device strategy.
	 */
	private static DeviceTools deviceTools;
	
    private static final String TAG = DeviceTools.class.getSimpleName();
    
    /**
     * Process-wide cache of the notch height. The value -1 means not computed yet, so a computed 0
     * is kept and never recomputed.
     */
    private static int mNotchHeight = -1;
    
    private final static int CURRENT_SDK = Build.VERSION.SDK_INT;

    /**
     * Strategy for one family of devices. getNotchHeight returns pixels, with 0 meaning no notch
     * was detected.
     */
    private interface IDevice
    {
        int getNotchHeight(Context context);
    }

    /**
     * Fallback strategy that reports no notch, and shared helpers for the subclasses.
     */
    private static class CommonDevice implements IDevice
    {
        /**
         * Calls the hidden get(String) through reflection. Any exception is printed and leaves the
         * empty string. A non-null result is trimmed.
         */
        protected static String getSystemProperty(String proName)
        {
        	String ret = "";
            try
            {
                Class<?> clzSystemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = clzSystemProperties.getMethod("get", new Class<?>[] { String.class });
                ret = (String)getMethod.invoke(clzSystemProperties, new Object[] { proName });
                if (ret != null)
                {
                    ret = ret.trim();
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            
            return ret;
        }

        /**
         * Rounds to the nearest pixel. For example, density 2.75 and 25 dp give 68.75 + 0.5 =
         * 69.25, which becomes 69.
         */
        protected int dip2px(Context context, float dpValue)
        {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int)(dpValue * scale + 0.5f);
        }

        /**
         * Reads the platform dimen first. A missing resource leaves 0, which is returned as is.
         * The reflective lookup and the 25 dp default apply only when the value is negative.
         */
        protected int getStatusBarHeight(Context context)
        {
            int statusBarHeight = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            if (statusBarHeight < 0)
            {
                try
                {
                    Class<?> clzDimen = Class.forName("com.android.internal.R$dimen");
                    Object object = clzDimen.newInstance();
                    int height = Integer.parseInt(clzDimen.getField("status_bar_height").get(object).toString());
                    statusBarHeight = context.getResources().getDimensionPixelSize(height);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            
            // Any value still negative here is replaced by 25 dp converted to pixels.
            return statusBarHeight < 0 ? dip2px(context, 25) : statusBarHeight;
        }

        @Override
        public int getNotchHeight(Context context)
        {
            return 0;
        }
    }

    private static class VivoDevice extends CommonDevice
    {
        /**
         * Treats the device as matching when the named system property is non-empty. An exception
         * in getSystemProperty also gives an empty result, so it does not match.
         */
        public static boolean checkDevice()
        {
            String os = getSystemProperty("ro.vivo.os.name");
            return !TextUtils.isEmpty(os);
        }

        @Override
        public int getNotchHeight(Context context)
        {
            boolean isNotch = false;

            try
            {
                ClassLoader classLoader = context.getClassLoader();
                Class<?> ftFeatureClass = classLoader.loadClass("android.util.FtFeature");
                Method method = ftFeatureClass.getMethod("isFeatureSupport", int.class);
                // Invokes the static isFeatureSupport on the hidden class with this flag. If the
                // class or method is absent, the catch leaves isNotch false.
                isNotch = (Boolean)method.invoke(ftFeatureClass, 0x00000020);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            
            // This strategy has no notch size, so a detected notch is reported as the status bar
            // height.
            return isNotch ? getStatusBarHeight(context) : 0;
        }
    }

    private static class SamsungDevice extends CommonDevice
    {
        public static boolean checkDevice()
        {
            return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
        }

        @Override
        public int getNotchHeight(Context context)
        {
            boolean isNotch = false;

            try
            {
                Resources resources = context.getResources();
                // A non-empty cutout spec string in the platform resources is taken as proof of a
                // notch. The spec's contents are not parsed.
                int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String spec = null;
                if (resourceId > 0)
                {
                    spec = resources.getString(resourceId);
                }
                if (spec != null && !TextUtils.isEmpty(spec))
                {
                    isNotch = true;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            
            return isNotch ? getStatusBarHeight(context) : 0;
        }
    }

    private static class OppoDevice extends CommonDevice
    {
        public static boolean checkDevice()
        {
            return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
        }

        @Override
        public int getNotchHeight(Context context)
        {
            PackageManager pm = context.getPackageManager();
            // A plain feature query with no reflection, so nothing here can fail quietly.
            boolean isNotch = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            return isNotch ? getStatusBarHeight(context) : 0;
        }
    }

    private static class MiuiDevice extends CommonDevice
    {
        public static boolean checkDevice()
        {
            String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
            return !TextUtils.isEmpty(miuiVersion);
        }

        @Override
        public int getNotchHeight(Context context)
        {
            // The notch flag must be exactly "1". When it is set but the notch_height dimen is
            // missing, the result is still 0.
            if ("1".equals(getSystemProperty("ro.miui.notch")))
            {
                int height = 0;
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0)
                {
                    height = context.getResources().getDimensionPixelSize(resourceId);
                }
                return height;
            }
            return 0;
        }
    }

    private static class HuaWeiDevice extends CommonDevice
    {
        public static boolean checkDevice()
        {
            String manufacturer = Build.MANUFACTURER;
            return !TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI");
        }

        @Override
        public int getNotchHeight(Context context)
        {
            // Defaults to {0, 0} so that a missing class, no notch or an exception all yield 0.
            int[] ret = new int[] { 0, 0 };
            
            try
            {
                ClassLoader classLoader = context.getClassLoader();
                Class<?> hwNotchSizeUtilClass = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method hasNotchInScreenMethod = hwNotchSizeUtilClass.getMethod("hasNotchInScreen");
                if ((Boolean)hasNotchInScreenMethod.invoke(hwNotchSizeUtilClass))
                {
                    Method getNotchSizeMethod = hwNotchSizeUtilClass.getMethod("getNotchSize");
                    // Takes the array returned by getNotchSize. Only element 1 is used as the
                    // height below.
                    ret = (int[])getNotchSizeMethod.invoke(hwNotchSizeUtilClass);
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            
            return ret[1];
        }
    }

    /**
     * Lazy creation, with a second null check inside the class lock so that concurrent first calls
     * create only one instance.
     */
    public static DeviceTools getInstance()
    {
    	if (deviceTools == null)
    	{
			synchronized (DeviceTools.class) 
			{
				if (deviceTools == null)
				{
					deviceTools = new DeviceTools();
				}
			}
    	}
    	
        return deviceTools;
    }
    
    private DeviceTools()
    {
    	
    }
    
    /**
     * Set once by getDevice and reused, so device detection runs at most once per instance.
     */
    private IDevice device;
    
    /**
     * Returns {left, top, right, bottom} in pixels. On API 26 only the edge chosen by side is
     * filled, mapped as 0 to top, 1 to left, 2 to bottom and 3 to right. For example, side 1 with
     * an 80 px notch gives {80, 0, 0, 0}. An unknown side, or an SDK below 26, gives all zeros.
     */
    public static int[] getSafeInsets(Activity activity, int side)
    {
    	int[] insets = { 0, 0, 0, 0 };
    	
        if (CURRENT_SDK == Build.VERSION_CODES.O)
        {
        	int notchHeight = getNotchHeight(activity.getWindow());
        	
        	switch (side)
            {
                case 0:
                    insets[1] = notchHeight;
                    break;
                case 1:
                    insets[0] = notchHeight;
                    break;
                case 2:
                    insets[3] = notchHeight;
                    break;
                case 3:
                    insets[2] = notchHeight;
                    break;
                default:
                    break;
            }
        }
        else if (CURRENT_SDK >= Build.VERSION_CODES.P)
        {
        	Rect rect = getSafeInsets(activity.getWindow());
            insets[0] = rect.left;
            insets[1] = rect.top;
            insets[2] = rect.right;
            insets[3] = rect.bottom;
        }
        
        return insets;
    }

    /**
     * Computes the height through the singleton's device strategy on the first call and serves the
     * cache after that.
     */
    private static int getNotchHeight(Window window)
    {
        if (mNotchHeight == -1)
        {
            mNotchHeight = getInstance().getDevice().getNotchHeight(window.getContext());
        }
        
        return mNotchHeight;
    }

    /**
     * The first matching check wins, in the order shown. A device matching none of them gets
     * CommonDevice, which always reports 0.
     */
    private IDevice getDevice()
    {
        if (device != null)
        {
            return device;
        }

        if (HuaWeiDevice.checkDevice())
        {
            device = new HuaWeiDevice();
        }
        else if (MiuiDevice.checkDevice())
        {
            device = new MiuiDevice();
        }
        else if (OppoDevice.checkDevice())
        {
            device = new OppoDevice();
        }
        else if (SamsungDevice.checkDevice())
        {
            device = new SamsungDevice();
        }
        else if (VivoDevice.checkDevice())
        {
            device = new VivoDevice();
        }
        else
        {
            device = new CommonDevice();
        }
        
        return device;
    }
    
    private static Rect getSafeInsets(Window window)
    {
        View decorView = window.getDecorView();
        // Returns null when the decor view is not attached yet, for example before the first
        // layout. That case yields empty insets rather than an error.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null)
        {
            return new Rect(0, 0, 0, 0);
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        // A missing cutout means the screen has none, so all four insets are 0.
        if (displayCutout == null || displayCutout.getBoundingRects() == null)
        {
            return new Rect(0,  0, 0, 0);
        }
        else
        {
            return new Rect(displayCutout.getSafeInsetLeft(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetBottom());
        }
    }
}
