/*
 * Runs the launch sequence from permissions to the first real screen. Once permission results are
 * in, or the permissions are already held, handleLaunchIntent reads notification or deep-link data
 * into type and urlWithParams, decides whether this is a first or upgraded start, and initialises
 * H5ManagerV3, whose callback calls checkLaunchState. That method shows guide pages, requests a
 * launch ad, or goes on directly. proceedToNext is the shared exit: it waits while isShowAd is
 * true, opens the upgrade page when _isAdReady and splashReady are both set, and otherwise opens
 * the main screen.
 */
package com.evsaria.newretail.Activity;

import app.config.BasicConfig2;

import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.MD5Utils;
import app.util2.IntentUtil;
import util.KeyValueStore;
import app.util2.PrefsStore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evsaria.newretail.R;
import com.evsaria.newretail.ad.AdView;
import com.evsaria.newretail.ali.AliService;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.IntStateManager;
import com.evsaria.newretail.model.HtmlVersionInfoEntity;
import com.evsaria.newretail.model.LaunchImageEntity;
import com.evsaria.newretail.model.UrlBean;
import com.evsaria.newretail.webapp.H5ManagerV3;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;

import launch.LaunchImageManager;

import permission.PermissionRequest;

import com.google.android.gms.common.GoogleApiAvailability;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 应用启动页 SplashActivity
 * 职责：
 * 1. 展示 Native 开屏页
 * 2. 按需展示引导页或开屏广告，结束后进入主页面
 */
public class SplashActivity extends Activity {

	/**
	 * Set to this activity in onCreate; GuidePageAdapter builds its views and sizes its button
	 * with this context through getAppContext.
	 */
	public static Context appContext;

	/**
	 * 标记是否已经处理过一次引导页逻辑，避免重复展示/重复加载广告
	 */
	public static boolean bSplashLoaded = false;

	public View splashView;
	public ViewPager viewPager;
	public AdView adView;
	public GuidePageAdapter guideAdapter;
	/**
	 * While true, proceedToNext returns without navigating. Guide pages and a showing ad set it;
	 * the guide button, ad skip and ad finish clear it before calling proceedToNext.
	 */
	public boolean isShowAd = false;
	public CompositeDisposable disposables;

	/**
	 * Stays -1 until set: from the notification "type" extra, or 0 for a deep link or ad click. It
	 * is passed with urlWithParams to the screen that opens next.
	 */
	public int type = -1;
	/**
	 * JSON of a UrlBean for the page to open; when empty, launchHome opens the main screen without
	 * parameters.
	 */
	public String urlWithParams;

	public HtmlVersionInfoEntity mHtmlVersionInfoEntity;
	public Handler handler;

	/**
	 * True on the first start or right after an app upgrade; guide pages are considered only then.
	 */
	public boolean _isFirst = false;
	/**
	 * On Android P and later the two storage flags are preset in requestPermissions, so only the
	 * camera result is awaited.
	 */
	public boolean isSupportExternalStorage = false;
	public boolean isSupportExtranlRead = false;
	public boolean isSupportExternalCamera = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.info("SplashActivity", "SplashActivity onCreate！！！！！=============");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		appContext = this;
		AliService.getInstance().checkDownloadQueue();
		handler = new Handler();
		// 初始化语言
		initLanguage();

		// 绑定布局视图
		bindViews();

		disposables = new CompositeDisposable();

		// The rest of the launch chain starts from here, after permission results arrive or at
		// once if all are already held.
		requestPermissions();

		AppLogger.info("SplashActivity","googlePlayServicesAvailable "+GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Disposing first cancels a permission subscription that may still be waiting, so its
		// callback does not run after destroy.
		disposables.dispose();


		if (handler != null) {
			// Passing null removes every pending callback and message on this handler.
			handler.removeCallbacksAndMessages(null);
		}

		if (splashView != null) {
			splashView = null;
		}
		if (viewPager != null) {
			viewPager = null;
		}

		if (adView != null) {
			adView.clearAdViewListener();
			adView = null;
		}

		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager = null;
		}

		if (guideAdapter != null) {
			guideAdapter = null;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are forwarded to PermissionRequest's static handler; requestPermissions
		// subscribes through that class.
		PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * 绑定布局视图
	 */
	public final void bindViews() {
		// adView 位于 splash 区域（与引导页互斥显示）
		adView = findViewById(R.id.adview);

		// 引导页容器
		viewPager = findViewById(R.id.vpGuide);

		// Native 启动页根布局
		splashView = findViewById(R.id.logo_layout);
	}


	public boolean _isProcessed = false;

	/**
	 * Set together with splashReady when H5ManagerV3 reports a forced upgrade newer than the local
	 * H5 version.
	 */
	public boolean _isAdReady = false;

	public final void requestPermissions() {
		String[] permissions;
		// On API 28 (P) and above only CAMERA is requested and both storage flags start true;
		// below it all three are requested, and each flag must be set by a result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			permissions = new String[]{Manifest.permission.CAMERA};
			isSupportExternalStorage = true;
			isSupportExtranlRead = true;
		} else {
			permissions = new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA
			};
		}

		// When everything is already held the launch continues at once, without touching the
		// flags.
		if (!EasyPermissions.hasPermissions(this, permissions)) {
			// 请求权限（统一处理）
			Disposable disposable = new PermissionRequest(this)
					.requestEach(permissions)
					.subscribe(permission -> {
						// 处理单个权限结果
						if (permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// A flag is set whenever an emitted result names its permission;
							// permission.granted is not read here.
							isSupportExternalStorage = true;
						} else if (permission.name.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							isSupportExtranlRead = true;
						} else if (permission.name.equalsIgnoreCase(Manifest.permission.CAMERA)) {
							isSupportExternalCamera = true;
						}

						// 检查所有权限是否都已处理
						if (isSupportExternalStorage && isSupportExtranlRead && isSupportExternalCamera) {
							// Runs once all three flags are true, that is, after the last awaited
							// result arrives.
							handleLaunchIntent();
						}
					});

			// Kept in disposables so onDestroy can dispose the subscription.
			disposables.add(disposable);
		} else {
			// 已有权限，直接处理
			handleLaunchIntent();

		}
	}


	/**
	 * 处理启动 Intent
	 */
	public final void handleLaunchIntent() {
		Intent mIntent = getIntent();
		AppLogger.info("SplashActivity", "*** intent.getAction() : " + mIntent.getAction());
		// For a notification launch "type" arrives as a string extra; when it is missing or not a
		// number, parseInt throws and the int extra is used instead, defaulting to 1.
		if ("com.evsaria.newretail_notification".equals(mIntent.getAction())) {
			try {
				type = Integer.parseInt(mIntent.getStringExtra("type"));
			} catch (Exception e) {
				type = mIntent.getIntExtra("type", 1);
			}
			urlWithParams = mIntent.getStringExtra("urlWithParams");
		} else {
			Uri data = mIntent.getData();
			if (data != null) {
				try {
					AppLogger.info("SplashActivity", "*** intent.getData() : " + data.toString());
					// For a deep-link launch the whole data URI goes into params.frUrl of a
					// UrlBean aimed at the universal link handler page, and type becomes 0.
					type = 0;

					UrlBean bean = new UrlBean();
					bean.url = "index/index.html#/app/universalLinkHandler";

					UrlBean params = new UrlBean();

					params.frUrl = data.toString();
					bean.params = params;

					urlWithParams = GsonUtils.toJson(bean);
					AppLogger.info("SplashActivity", "*** app link url: " + urlWithParams);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 首次启动或版本升级判断
		_isFirst = PrefsStore.getInstance().getBoolean("KEY_FIRSRT_START", true) || isVersionUpgraded();

		// 初始化 H5 插件
		H5ManagerV3.getInstance().init(this, "supnr_plugin", ApiUrls.onBase("https://www.app.example/h5app"), new H5ManagerV3.LoadCallback() {
			@Override
			public void onSuccess(Object value) {
				// 服务端要求强制升级时，广告之后走 launchWithVersion() 进入升级页
				HtmlVersionInfoEntity latest = H5ManagerV3.latestVersionInfo;
				// Example: forceUpgrade 1, a latest versionCode of 12 and a local H5 version of 10
				// set both flags, so proceedToNext later chooses launchWithVersion; with a local
				// version of 12 nothing is flagged.
				if (latest != null && latest.forceUpgrade == 1 && latest.versionCode > H5ManagerV3.getLocalHtmlVersion()) {
					mHtmlVersionInfoEntity = latest;
					_isAdReady = splashReady = true;
				}
				// 加载成功，检查启动状态
				checkLaunchState();

				// 收集设备信息
				BasicConfig2.getInstance().collectDeviceInfo();
			}

			@Override
			public void onFail(String error) {
				checkLaunchState();
			}
		});
	}

	public final void initLanguage() {
		//获取当前语言
		String currentLanguage = PrefsStore.getInstance().getString("appLanguage");
		// An empty preference falls back to "zh-hk"; the fallback goes only to DataManager and is
		// not written back to preferences.
		if (TextUtils.isEmpty(currentLanguage)) {
			currentLanguage = "zh-hk";
			DataManager.getInstance().setLanguage(currentLanguage);
		} else {
			DataManager.getInstance().setLanguage(currentLanguage);
		}
	}

	/**
	 * 检查 引导页 是否有变更 的方法
	 *
	 * @return 引导页是否有变更
	 */
	public final boolean isGuideChanged() {
		// Compares the stored MD5 with one freshly built from the current guide image; on a
		// mismatch the new value is stored first, so the next call returns false for the same
		// image.
		String guideImageMd5 = PrefsStore.getInstance().getStringOrDefault("KEY_GUIDE_SHOW_MD5", "");
		String guideImageMd5temp = "";
		guideImageMd5temp = buildGuideImageMd5();
		if (guideImageMd5.equals(guideImageMd5temp)) {
			return false;
		}

		// 引导页变化了，更新 MD5
		PrefsStore.getInstance().putString("KEY_GUIDE_SHOW_MD5", guideImageMd5temp);

		return true;
	}

	/**
	 * 检测应用版本是否已更新
	 *
	 * @return true 表示版本已更新，false 表示版本未更新
	 */
	public final boolean isVersionUpgraded() {
		// Writes the current version code on every call, so it reports true only on the first
		// check after an upgrade. Example: a stored 3 and an installed 4 store 4 and return true;
		// the next call compares 4 with 4 and returns false. If the package lookup fails, the
		// current code is 0 and the result is false for any non-negative stored value.
		KeyValueStore prefsStore = PrefsStore.getInstance();
		int savedVersionCode = prefsStore.getInt("KEY_VERSION_CODE", 0);

		PackageInfo packageInfo = null;
		PackageManager packageManager = getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int currentVersionCode = (packageInfo != null)
				? packageInfo.versionCode
				: 0;

		// 保存当前版本号
		PrefsStore.getInstance().putInt("KEY_VERSION_CODE", currentVersionCode);

		// 如果版本号变大了，说明刚升级
		return currentVersionCode > savedVersionCode;
	}

	/**
	 * Splash和Guide页共用一个 KEY_GUIDE_SHOW_MD5
	 * 方法功能：用于读取启动页图片，生成MD5
	 * @return MD5
	 */
	public final String buildGuideImageMd5() {
		// Decodes the first guide image and writes it through saveBitmap to temp_guide_1.png in
		// the cache directory, the same path as temppath; it then recycles the bitmap and hashes
		// the file.
		Bitmap mBitmap = ImageUtils.getBitmap(R.mipmap.splash_guide_page_1);
		String temppath = getCacheDir().getAbsolutePath() + File.separator + "temp_guide_1.png";
		saveBitmap(mBitmap,"temp_guide_1.png");
		if (!mBitmap.isRecycled()) {
			mBitmap.recycle();
		}

		return MD5Utils.getFileMd5ByPath(temppath);
	}

	/**
	 * 开启请求开屏广告的方法
	 */

	public final void requestLaunchAd() {
		/**
		 * 启动页数据返回的回调
		 */
		LaunchImageManager.getInstance().loadLaunchImage(new LaunchImageManager.Callback() {

			// Both outcomes call loadLaunchAd, which picks from whatever LaunchImageManager holds,
			// so this callback only decides when the pick happens.
			@Override
			public void onEmpty() {
				loadLaunchAd();
			}

			@Override
			public void onReady(LaunchImageEntity imageEntity) {
				loadLaunchAd();
			}
		});
	}

	/**
	 * 检查启动状态，决定后续流程
	 */
	public final void checkLaunchState() {
		// 只在首次或版本更新且引导页有变更时才显示引导页
		if (_isFirst && isGuideChanged()) {

			// isGuideChanged runs only when _isFirst is true, because of the &&. Example: the
			// first start after the guide image changes shows the guide pages and returns before
			// any ad is requested.
			showGuidePages();
			// isShowAd : 引导页显示时阻止 proceedToNext 提前跳转
			isShowAd = true;
			bSplashLoaded = true;
			return;
		}

		// bSplashLoaded is static, so a later SplashActivity in the same process skips the ad
		// request and proceeds directly; the first pass requests the ad and sets the flag.
		if (bSplashLoaded) {
			proceedToNext();
		} else {
			requestLaunchAd();
			bSplashLoaded = true;
		}
	}

	/**
	 * 统一的流程处理方法
	 */
	public final void proceedToNext() {
		// isShowAd : 引导页或广告显示期间禁止跳转
		if (isShowAd) {
			// Navigation resumes when a guide button, ad skip or ad finish clears the flag and
			// calls this again.
			return;
		} else if (_isAdReady && splashReady){
			// Both flags are set only by the forced-upgrade check in handleLaunchIntent.
			launchWithVersion();
		} else {
			launchHome();
		}
	}


	/**
	 * 启动带版本信息的应用
	 */
	public final void launchWithVersion() {
		// 防重入：已触发页面跳转时直接返回，避免重复 startActivity
		if (hasLaunched) return;
		// Set before the upgrade page is opened, so a second call from another callback returns
		// early.
		hasLaunched = true;

		// Both navigation paths set the same value 1 before opening the next screen.
		IntStateManager.getInstance().setValue(1);
		IntentUtil.openUpgradePage(this, type, urlWithParams, mHtmlVersionInfoEntity);
		finish();
	}



	// 幂等标志，防止 launchWithVersion() 重复跳转
	public boolean hasLaunched = false;

	// 与 _isAdReady 同时为 true 时 proceedToNext() 走 launchWithVersion()
	public static boolean splashReady;

	// 是否已经走过 onLaunchTimeout()
	public boolean _isTimeout = false;

	/**
	 * 加载开屏广告
	 */

	public final void loadLaunchAd() {
		LaunchImageEntity adEntity = LaunchImageManager.getInstance().pickRandomLaunchImage();
		if (adEntity != null) {
			showLaunchAd(adEntity);
			return;
		}
		// With no ad to show, this navigates straight away unless isShowAd is already true.
		onLaunchTimeout();
	}

	/**
	 * 显示开屏广告
	 */
	public final void showLaunchAd(LaunchImageEntity adEntity) {
		adView.setAdViewListener(new AdView.AdListener() {
			/**
			 * 开始展示广告时的回调
			 * @param entity
			 */
			@Override
			public void onAdShow(LaunchImageEntity entity) {
				// With an entity, isShowAd is set before onLaunchTimeout, so that call does not
				// navigate and the launch waits for finish, skip or a click; with no entity it
				// navigates at once.
				if (entity == null) {
					isShowAd = false;
				} else {
					isShowAd = true;
				}
				onLaunchTimeout();
			}
			@Override
			public void onAdFinish(LaunchImageEntity entity) {
				// With a null entity onLaunchTimeout runs first; if isShowAd is still true
				// afterwards, it is cleared and proceedToNext runs again.
				if (entity == null) {
					onLaunchTimeout();
				}
				AppLogger.info("SplashActivity", "onAdFinsh");
				if (isShowAd){
					isShowAd = false;
					proceedToNext();
				}
			}
			/**
			 * 点击广告时的回调
			 * @param entity
			 */
			@Override
			public void onAdClick(LaunchImageEntity entity) {
				// Both link types do the same thing: wrap the ad's URL in UrlBean JSON, set type 0
				// and open the main screen directly, bypassing proceedToNext and so the upgrade
				// page; other link types do nothing.
				switch (entity.getLinkType()) {
					case "innerLink":
						urlWithParams = entity.getUrl().getUrlwithParams().getUrl();
						//一个新建对象
						UrlBean urlBean = new UrlBean();
						urlBean.url = urlWithParams;
						Gson mGson = new Gson();
						//toJson 把对象转为字符串
						urlWithParams = mGson.toJson(urlBean);
						type = 0;
						launchHome();
						break;
					case "outerLink":
						urlWithParams = entity.getUrl().getUrlwithParams().getUrl();
						//一个新建对象
						UrlBean urlBeanOuter = new UrlBean();
						urlBeanOuter.url = urlWithParams;
						Gson mGsonOuter = new Gson();
						//toJson 把对象转为字符串
						urlWithParams = mGsonOuter.toJson(urlBeanOuter);
						type = 0;
						launchHome();
						break;
					default:
						break;
				}
			}
			/**
			 * 点击跳过时的回调
			 * @param entity
			 */
			@Override
			public void onSkipClick(LaunchImageEntity entity) {
				isShowAd = false;
				proceedToNext();
			}
		});
		adView.setAdBean(adEntity);
	}

	/**
	 * 标记超时并进入统一流程处理
	 */
	public final void onLaunchTimeout() {
		// _isTimeout is only recorded; proceedToNext decides from isShowAd, _isAdReady and
		// splashReady.
		_isTimeout = true;
		proceedToNext();
	}



	/**
	 * 显示引导页
	 */
	public final void showGuidePages() {
		// 隐藏启动画面
		splashView.setVisibility(View.GONE);

		// 显示引导页
		viewPager.setVisibility(View.VISIBLE);

		// 设置 ViewPager 适配器
		guideAdapter = new GuidePageAdapter();
		// Every page the adapter creates calls onLaunchTimeout, which navigates only if isShowAd
		// is false at that moment; checkLaunchState sets it to true right after this method
		// returns.
		viewPager.setAdapter(guideAdapter);

		String guideImageMd5 = buildGuideImageMd5();
		PrefsStore.getInstance().putString("KEY_GUIDE_SHOW_MD5", guideImageMd5);
	}
	/**
	 * 将位图以 PNG 格式写入缓存目录
	 */
	public final void saveBitmap(Bitmap bitmap, String name) {
		try {
			File file = new File(getCacheDir(), name);
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}
			FileOutputStream out = null;
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 10 does not change the output; the same image
			// gives the same file and the same MD5.
			bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
			out.flush();
			out.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 进入主页面，有参数时带参数打开
	 */
	public final void launchHome() {
		IntStateManager.getInstance().setValue(1);

		// A non-empty urlWithParams from a notification, deep link or ad click opens the main
		// screen with that page and type; otherwise it opens with no parameters.
		if (!TextUtils.isEmpty(urlWithParams)) {
			IntentUtil.openMainActivityWithParams(this, type, urlWithParams);
		} else {
			IntentUtil.openMainActivity(this);
		}

		finish();
	}

	/**
	 * 引导页 ViewPager 适配器
	 */
	public class GuidePageAdapter extends PagerAdapter {

		/**
		 * Holds one image, so position 0 is also the last page and gets the layout with the
		 * full-screen button. Example: with length 1, 0 < 0 is false and the else branch runs;
		 * adding images gives plain ImageView pages, and only the final page keeps the button.
		 */
		public final int[] guideImages = {
				R.mipmap.splash_guide_page_1
		};

		/**
		 * Return the number of views available.
		 */
		@Override
		public int getCount() {
			return guideImages.length;
		}

		/**
		 * 创建引导页，最后一页带有覆盖全屏的透明按钮，点击后继续启动流程
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// try to reuse the view
			View view = container.findViewWithTag(position);
			// The tag is the autoboxed position; a page already in the container is returned as it
			// is, without being added again or calling onLaunchTimeout.
			if (view == null) {
				if (position < (guideImages.length - 1)) {

					final ImageView imageView = new ImageView(getAppContext());
					imageView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					Glide
							.with(getAppContext())
							.load(Integer.valueOf(guideImages[position]))
							.into(imageView);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view = imageView;
				} else {
					final RelativeLayout relativeLayout =
							new RelativeLayout(getAppContext());
					relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					final ImageView imageView = new ImageView(getAppContext());
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));

					imageView.setImageDrawable(getResources().getDrawable(guideImages[position]));

					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					relativeLayout.addView(imageView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

					final Button resumeButton = new Button(getAppContext());
					// 像素
					int width = getScreenMetrics(getAppContext()).widthPixels;
					int height = getScreenMetrics(getAppContext()).heightPixels;
					RelativeLayout.LayoutParams layoutParams =
							new RelativeLayout.LayoutParams(width, height);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					resumeButton.setLayoutParams(layoutParams);

					relativeLayout.addView(resumeButton, layoutParams);

					resumeButton.setBackgroundColor(Color.TRANSPARENT);
					resumeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							isShowAd = false;
							proceedToNext();
						}
					});
					view = relativeLayout;
				}
				view.setTag(position);
				container.addView(view);

				// Runs for each newly created page; while isShowAd is true it only sets
				// _isTimeout.
				onLaunchTimeout();
			}

			return view;
		}

		/**
		 * Determines whether a page View is associated with a specific key object
		 * as returned by instantiateItem(ViewGroup, int).
		 *
		 * @param view   Page View to check for association with object
		 * @param object Object to check for association with view
		 * @return true if view is associated with the key object object
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(final ViewGroup container, int position,
		                        final Object object) {
			if (object instanceof View) {
				final View view = (View) object;
				final Object tag = view.getTag();
				// Removes the view only when its tag, set in instantiateItem, matches the
				// position.
				if (tag instanceof Integer && (int) tag == position) {
					container.removeView(view);
				}
			}
		}

		public final DisplayMetrics getScreenMetrics(Context context) {
			return context.getResources().getDisplayMetrics();
		}

		public GuidePageAdapter() {
		}
	}

	public static Context getAppContext() {
		// Returns the activity most recently stored in onCreate, or null before any onCreate.
		return appContext;
	}

}
