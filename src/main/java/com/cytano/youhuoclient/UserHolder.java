/*
 * Process-wide application object that runs start-up setup and holds shared session state.
 * onCreate stores itself for getInstance. It then sets up the image loader, the map SDK, push
 * (started and at once stopped), the preference helper and the channel read from manifest
 * meta-data. The login flag and the logged-in user live in preferences, the user as Gson JSON
 * cached in a field on first read. Activities register here so exitApp can log out, finish them
 * and end the process; location, address and the message flags stay in memory only.
 */
package com.cytano.youhuoclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.util.FileUtils;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * UserHolder的作用：<br/>
 * 全局应用对象，保存登录用户、定位等状态
 * 
 */

public class UserHolder extends Application implements
		Thread.UncaughtExceptionHandler {
	// preference 键值
	private static final String PREF_LOGINSTATE = "isLogined";
	private static final String PREF_CURRENTVERSION = "currentVersion";
	private static final String PREF_LOGINUSER = "loginuser";
	private static final String META_NAME_FLURRY_QMDG_CHANNEL = "com.flurry.QMDG_CHANNEL";
	/**
	 * Null until onCreate runs, so getInstance callers must run after the application is created.
	 */
	private static UserHolder instance;
	private String REGISTRATION_ID;
	private String flurryChannel="";
	private String IMEI = "";

	private Boolean isHaveMessage = false;
	/**
	 * Activities added by addActivity and not removed stay here until exitApp finishes them.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Both coordinates read 0 until a setter is called; they are not persisted.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private String address;
	private Boolean isOpen = false;
	/**
	 * Cache of the user stored in preferences; null means not yet loaded or no stored user.
	 */
	private User loginUser;

	public static UserHolder getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup, so getInstance already returns this object while the
		// steps below run.
		instance = this;

		// initialise universal image loader
		initImageloader();
		SDKInitializer.initialize(this);

		JPushInterface.setDebugMode(true); // 实际使用中请关闭，以免影响性能
		JPushInterface.init(this);
		// The push service is initialised and then stopped at once, so no pushes are received
		// right after start-up.
		JPushInterface.stopPush(this);
		// Preference-backed methods such as getLoginUser, isLogined and getIsFristOpen need this
		// to have run.
		PrefUtils.init(this);

		initFlurryChannel();
	}

	public void addActivity(Activity act) {
		activities.add(act);
	}

	public void removeActivity(Activity act) {
		activities.remove(act);
	}

	/**
	 * Clears the login flag and stored user, finishes every registered activity, then calls
	 * System.exit(0) in finally so the process ends even if a finish call throws.
	 */
	public void exitApp() {
		super.onTerminate();
		getInstance().loginOut();
		try {

			for (Activity act : activities) {

				act.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	/**
	 * Loads lazily: with no stored value the string is null, Gson returns null, and the lookup
	 * repeats on the next call.
	 */
	public User getLoginUser() {

		if (loginUser == null) {

			String str_user = PrefUtils.getString(PREF_LOGINUSER, null);
			Gson gson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			loginUser = gson.fromJson(str_user, User.class);
		}
		return loginUser;

	}

	/**
	 * Writes preferences before updating the cache. Passing null stores the JSON text "null",
	 * which getLoginUser later reads back as a null user, using the same date pattern so Date
	 * fields round-trip.
	 */
	public void setLoginUser(User loginUser) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		String str_loginuser = gson.toJson(loginUser);
		PrefUtils.putString(PREF_LOGINUSER, str_loginuser);
		this.loginUser = loginUser;
	}

	// Image Loader 的默认配置
	private void initImageloader() {
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888; placeholders cover
		// loading, failure and empty URIs.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.ic_picture_loading)
				.showImageOnFail(R.drawable.ic_picture_loadfailed)
				.showImageForEmptyUri(R.drawable.ic_picture_loadfailed)
				.delayBeforeLoading(00).build();

		// Three download threads at priority NORM_PRIORITY - 2 = 3, LIFO so the newest request
		// loads first, decoded images capped at 480x800 in memory, and a disk limit of 50 * 1024 *
		// 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration ImageConfig = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024
						* 1024).memoryCacheSizePercentage(13)
				.memoryCacheExtraOptions(480, 800).discCache(
						new UnlimitedDiscCache(new File(FileUtils
								.getCachePath())))
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions).writeDebugLogs()
				.imageDownloader(new BaseImageDownloader(this) {
					// 图片地址也经 HttpUtil.getUrl，设置了 youhuo.server 时指向它
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(HttpUtil.getUrl(imageUri), extra);
					}
				})
				.build();

		ImageLoader.getInstance().init(ImageConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public String getREGISTRATION_ID() {
		return REGISTRATION_ID;
	}

	public void setREGISTRATION_ID(String rEGISTRATION_ID) {
		REGISTRATION_ID = rEGISTRATION_ID;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            要设置的 address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 获取登录状态
	 *
	 */

	public Boolean isLogined() {
		// Reads only the preference flag, which is stored apart from the user; any exception while
		// reading yields false.
		Boolean loginStatus = false;
		try {
			loginStatus = PrefUtils.getBoolean(PREF_LOGINSTATE, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginStatus;
	}

	public void loginOut() {
		setLoginState(false);
		setLoginUser(null);
	}

	public void setLoginState(Boolean isLogined) {
		PrefUtils.putBoolean(PREF_LOGINSTATE, isLogined);
	}

	/**
	 * Stores version as the last opened one; getIsFristOpen compares against it.
	 */
	public void setIsHaveOpen(String version) {

		PrefUtils.putString(PREF_CURRENTVERSION, version);
	}

	/**
	 * With nothing stored the default "0.0.0" is compared: current "1.2.0" gives true, and after
	 * setIsHaveOpen("1.2.0") the same call gives false.
	 */
	public boolean getIsFristOpen(String currentVersion) {
		String preVersion = PrefUtils.getString(PREF_CURRENTVERSION, "0.0.0");
		return !preVersion.equals(currentVersion);

	}

	/**
	 * Any uncaught exception routed here ends the app through exitApp, so the login state is
	 * cleared too.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		exitApp();
	}

	public Boolean getIsHaveMessage() {
		return isHaveMessage;
	}

	public void setIsHaveMessage(Boolean isHaveMessage) {
		this.isHaveMessage = isHaveMessage;
	}

	/**
	 * 判断最近运行的任务中是否有本应用的界面位于顶部
	 *
	 */
	@SuppressWarnings("deprecation")
	public static Boolean isBackgroud(Context context) {
		// Scans at most 20 running tasks and returns true on the first whose top activity has the
		// literal package name; an empty list gives false.
		ActivityManager am = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(20);
		Boolean result = false;
		for (int i = 0; i < task_info.size(); i++) {

			if ("com.cytano.youhuoclient".equals(
					task_info.get(i).topActivity.getPackageName())) {
				result = true;
				break;
			}

		}
		return result;
	}

	public Boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	/**
	 * Tries a string first, then an int, since a numeric meta-data value is stored as an int and
	 * getString returns null for it. Value 1001 gives "1001", a missing key gives "0", and a
	 * missing bundle throws, is caught and leaves the channel empty.
	 */
	private void initFlurryChannel(){
		ApplicationInfo ai;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			flurryChannel = ai.metaData.getString(META_NAME_FLURRY_QMDG_CHANNEL);
			if (TextUtils.isEmpty(flurryChannel)) {
				flurryChannel = ai.metaData.getInt(META_NAME_FLURRY_QMDG_CHANNEL)+"";
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public String getFlurryChannel() {
		return flurryChannel;
	}

	public void setFlurryChannel(String flurryChannel) {
		this.flurryChannel = flurryChannel;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
}
