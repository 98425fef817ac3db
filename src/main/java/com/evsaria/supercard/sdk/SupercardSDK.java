/*
 * Static entry point of the SDK. init reads string resources once into the shared config and
 * ApiProvider, and every request and page method calls it first. The member calls getInfo,
 * getQrCode and logout take the session JSON cached in private SharedPreferences under "session"
 * and send a signed request through OpenUtil with the configured credentials and package name. A
 * response code of "0" becomes success; any other code and its message are copied into the result,
 * and a missing session yields a 401 result. The show methods open SuperCardWebActivity with the
 * requested operation, and setFileDir records a directory and file-provider authority for later
 * use through the getters.
 */
package com.evsaria.supercard.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evsaria.supercard.sdk.activity.SuperCardWebActivity;
import com.evsaria.supercard.sdk.net.HttpManager;
import com.evsaria.supercard.sdk.net.SupercardApi;
import com.evsaria.supercard.sdk.utils.OpenUtil;
import com.evsaria.supercard.sdk.utils.TelephonyUtils;
import com.evsaria.supercard.sdk.vo.AbstractResult;
import com.evsaria.newretail.js.jsbean.DeviceInfo;
import com.evsaria.supercard.sdk.vo.MemberInfo;
import com.evsaria.supercard.sdk.vo.MemberQrCode;
import com.evsaria.supercard.sdk.vo.MemberResult;
import com.evsaria.supercard.sdk.vo.MemberSession;
import com.evsaria.supercard.sdk.vo.OpenBaseResponse;
import com.evsaria.supercard.sdk.vo.SdkInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SupercardSDK {
    /**
     * 默认缓存文件名
     */
    public static final String CACHE_FILE_NAME = "SupcardSDK";

    private static final String TAG = "SupcardSDK";

    /**
     * SDK版本号
     */
    private static final int sdkVersion = 1;

    /**
     * 签名类型
     */
    private static final String SIGN_TYPE = "MD5";

    /**
     * 10 * 60 * 1000 = 600000 milliseconds, which is ten minutes.
     */
    private static final long CACHE_TIME = 10 * 60 * 1000;

    /**
     * 客户端类型
     */
    private static final String clientType = "Android";

    /**
     * 是否已经初始化
     */
    private static boolean isInit = false;

    /**
     * Single instance shared by every static method. init fills it, and setEnvironment changes its
     * two environment fields.
     */
    private static SdkConfig config = new SdkConfig();

    /**
     * Stays null until init reads the "google_web_client_id" string resource.
     */
    public static String googleWebClientId = null;

    /**
     * Removes only the cached session and leaves any other keys in the same preferences file.
     * commit writes synchronously.
     */
    public static void clearSessionCache(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE).edit();
        editor.remove("session");
        editor.commit();
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.system = clientType;
        deviceInfo.systemVersion = TelephonyUtils.getSysVersion();
        deviceInfo.deviceName = TelephonyUtils.getDeviceModel();
        deviceInfo.deviceId = TelephonyUtils.getDeviceId(context);
        return deviceInfo;
    }

    private static File getExternalCacheDir(Context context) {
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Empty until setFileDir stores the authority passed to it.
     */
    private static String fileProvider = "";

    /**
     * Null until setFileDir is called.
     */
    private static File fileDir = null;

    public static File getFileDir() {
        return fileDir;
    }

    public static String getFileProvider() {
        return fileProvider;
    }

    /**
     * Returns a 401 result when no session is cached. Otherwise it asks the server for member
     * details using the cached session string.
     */
    public static MemberResult getInfo(Context context) {
        MemberResult memberResult = new MemberResult();
        init(context);
        MemberSession memberSession = getMemberSession(context);
        if (memberSession != null) {
            Log.i(TAG, "memberSession expireAt: " + memberSession.getExpireAt());
            JsonObject data = new JsonObject();
            data.addProperty("memberSession", memberSession.getSession());
            OpenBaseResponse response = OpenUtil.sendRequest(ApiProvider.API_GET_INFO, config.getBsKey(), config.getSecret(), SIGN_TYPE, config.getPackageName(), data);
            if ("0".equals(response.getCode())) {
                MemberInfo memberInfo = GsonUtils.fromJson(response.getData(), MemberInfo.class);
                // The session attached to the result is the cached one, not one taken from the
                // response.
                memberInfo.setSession(memberSession);
                memberResult.setMemberInfo(memberInfo);
                memberResult.setCode("0");
                memberResult.setMessage("success");
            } else {
                memberResult.setCode(response.getCode());
                memberResult.setMessage(response.getMessage());
            }
        } else {
            memberResult = wrapNoAuthResult(MemberResult.class);
        }
        return memberResult;
    }

    /**
     * Returns null when the key is absent or holds an empty string. expireAt is only read from the
     * cache and never checked here.
     */
    public static MemberSession getMemberSession(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE);
        String json = sharedPreferences.getString("session", null);
        if (!TextUtils.isEmpty(json))
            return GsonUtils.fromJson(json, MemberSession.class);
        return null;
    }

    public static MemberQrCode getQrCode(Context context, String type, int size) {
        MemberQrCode memberQrCode;
        init(context);
        MemberSession memberSession = getMemberSession(context);
        if (memberSession != null) {
            JsonObject data = new JsonObject();
            data.addProperty("memberSession", memberSession.getSession());
            // A null or empty type is sent as "plain". size is added only when it is positive, so
            // 0 or -1 leaves it out of the request.
            data.addProperty("type", TextUtils.isEmpty(type) ? "plain" : type);
            if (size > 0) data.addProperty("size", size);
            OpenBaseResponse response = OpenUtil.sendRequest(ApiProvider.API_GET_QR_CODE, config.getBsKey(), config.getSecret(), SIGN_TYPE, config.getPackageName(), data);
            if ("0".equals(response.getCode())) {
                memberQrCode = GsonUtils.fromJson(response.getData(), MemberQrCode.class);
                memberQrCode.setCode("0");
                memberQrCode.setMessage("success");
            } else {
                memberQrCode = new MemberQrCode();
                memberQrCode.setCode(response.getCode());
                memberQrCode.setMessage(response.getMessage());
            }
        } else {
            memberQrCode = wrapNoAuthResult(MemberQrCode.class);
        }
        return memberQrCode;
    }

    /**
     * The package name comes from PackageManager. If that lookup throws, the exception is ignored
     * and the package name stays unset while the other fields are still filled.
     */
    public static SdkInfo getSdkInfo(Context context) {
        init(context);
        SdkInfo sdkInfo = new SdkInfo();
        sdkInfo.setAppId("APP_ID_PLACEHOLDER");
        sdkInfo.setBsKey(config.getBsKey());
        sdkInfo.setSdkVersion(sdkVersion);
        sdkInfo.setSupportThirdTypes(config.getSupportThirdTypes());
        sdkInfo.setEnvironmentPrd(config.isEnvironmentPrd());
        sdkInfo.setEnvironment(config.getEnvironment());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sdkInfo.setPackageName(info.packageName);
        } catch (Exception e) {
        }
        return sdkInfo;
    }

    /**
     * Looks up a string resource by name in the app's own package. getIdentifier returns 0 for an
     * unknown name and getString then throws, so each name read in init must exist as a string
     * resource.
     */
    private static String getString(Context context, String name) {
        String pkgName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", pkgName);
        return context.getString(resId);
    }

    /**
     * Runs once per process. isInit is set only on the last line, so if an earlier step throws,
     * the next call tries again from the start.
     */
    public static void init(Context context) {
        if (isInit) return;
        Log.d(TAG, "packageName = " + context.getPackageName());
        String bsKey = getString(context, "supercard_bs_key");
        String secret = getString(context, "supercard_secret");
        String environment = getString(context, "supercard_environment");
        String supportThirdTypes = getString(context, "supercard_third_login_types");
        Log.d(TAG, "bsKey = " + bsKey);
        // Only whether the secret is empty is logged; a non-empty value appears as asterisks.
        Log.d(TAG, "secret = " + (TextUtils.isEmpty(secret) ? "" : "******"));
        Log.d(TAG, "thirdLoginTypes = " + supportThirdTypes);
        Log.d(TAG, "environment = " + environment);
        config.setBsKey(bsKey);
        // Only the exact value "prd" sets the production flag; any other value clears it.
        config.setEnvironmentPrd("prd".equals(environment));
        ApiProvider.setEnvironment(environment);
        config.setEnvironment(environment);
        config.setSecret(secret);
        // An empty or missing value leaves supportThirdTypes unset. Otherwise, for example,
        // "google, facebook" becomes {"google", "facebook"}, duplicates collapse, and "a,,b" also
        // adds an empty string.
        if (!TextUtils.isEmpty(supportThirdTypes)) {
            String[] typeArray = supportThirdTypes.split(",");
            Set<String> types = new HashSet<String>(typeArray.length);
            for (String type : typeArray) {
                types.add(type.trim());
            }
            config.setSupportThirdTypes(types);
        }
        googleWebClientId = getString(context, "google_web_client_id");
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            config.setPackageName(info.packageName);
        } catch (Exception e) {
        }
        isInit = true;
    }

    private static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * With no cached session it returns true without any request. With a session, the cache is
     * cleared whatever the server answers, and the method returns true only when the code is "0".
     */
    public static boolean logout(Context context) {
        init(context);
        MemberSession memberSession = getMemberSession(context);
        if (memberSession != null) {
            JsonObject data = new JsonObject();
            data.addProperty("memberSession", memberSession.getSession());
            OpenBaseResponse response = OpenUtil.sendRequest(ApiProvider.API_LOG_OUT, config.getBsKey(), config.getSecret(), SIGN_TYPE, config.getPackageName(), data);
            clearSessionCache(context);
            if ("0".equals(response.getCode())) return true;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Performs the same three environment steps as init. Called before init, its values are
     * overwritten when init later reads the environment resource.
     */
    public static void setEnvironment(String environment) {
        config.setEnvironmentPrd("prd".equals(environment));
        ApiProvider.setEnvironment(environment);
        config.setEnvironment(environment);
    }

    /**
     * Uses the external storage root when BasicConfig reports external storage as available or
     * when that storage is not removable; otherwise it uses the app's cache directory. For
     * example, with dirName "logs" it gives "<root>/logs".
     */
    public static void setFileDir(Context context, String dirName, String fileProvider) {
        String saveDir = null;
        if (BasicConfig.getInstance().isExternalStorageAvailable() || !isExternalStorageRemovable()) {
            File externalCacheDir = getExternalCacheDir(context);
            saveDir = externalCacheDir.getPath();
        } else {
            saveDir = context.getCacheDir().getPath();
        }
        fileDir = new File(saveDir + File.separator + dirName);
        // The authority does not depend on the directory. If the directory cannot be created,
        // fileDir still points at the missing path.
        SupercardSDK.fileProvider = fileProvider;
        // mkdirs is tried only when the directory does not exist yet, and a failure is only
        // logged.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            Log.i(TAG, "Can't create log dir " + dirName);
            return;
        }
    }

    /**
     * 跳转到绑定邮箱
     *
     * @param activity
     * @param requestCode
     */
    public static void showBindEmail(Context activity, int requestCode) {
        startActivityForResult(activity, requestCode, Constants.Operate.bindEmail.name());
    }

    /**
     * 跳转到绑定手机
     *
     * @param activity
     * @param requestCode
     */
    public static void showBindPhone(Context activity, int requestCode) {
        startActivityForResult(activity, requestCode, Constants.Operate.bindPhone.name());
    }

    /**
     * 跳转到修改密码
     *
     * @param activity
     * @param requestCode
     */
    public static void showChangePwd(Context activity, int requestCode) {
        startActivityForResult(activity, requestCode, Constants.Operate.changePwd.name());
    }

    /**
     * 跳转到登录
     *
     * @param activity
     * @param requestCode
     */
    public static void showLogin(Context activity, int requestCode) {
        startActivityForResult(activity, requestCode, Constants.Operate.login.name());
    }

    /**
     * 显示指定的页面
     *
     * @param activity
     * @param requestCode
     * @param operate
     */
    public static void showPage(Context activity, int requestCode, String operate) {
        startActivityForResult(activity, requestCode, operate);
    }

    /**
     * 跳转到第三方绑定页面
     *
     * @param activity
     * @param requestCode
     */
    public static void showThirdBind(Context activity, int requestCode) {
        startActivityForResult(activity, requestCode, Constants.Operate.thirdBind.name());
    }

    /**
     * The Context is cast to Activity, so callers must pass an Activity or a ClassCastException is
     * thrown. The operation name travels in the intent extras under the key "operate".
     */
    private static void startActivityForResult(Context activity, int requestCode, String operate) {
        init(activity);
        Bundle bundle = new Bundle();
        bundle.putString("operate", operate);
        Intent intent = new Intent(activity, SuperCardWebActivity.class);
        intent.putExtras(bundle);
        Activity caller = (Activity) activity;
        caller.startActivityForResult(intent, requestCode);
        // overridePendingTransition is called right after starting the activity so the slide-in
        // animations apply to this transition.
        caller.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 使用固定的测试账号登录并缓存会话
     *
     * @return
     */
    public static boolean testLogin(Context context) {
        // Logs in with the fixed values in the call and caches the returned session. The session
        // and expireAt are read from data.session in the response JSON. Only IOException is
        // caught, so a response missing those fields throws to the caller.
        init(context);
        try {
            String result = GsonUtils.toJson(HttpManager.instance().getApi(SupercardApi.class).testLogin(ApiProvider.getBaseUrl() + "/api/user/login", "APP_ID_PLACEHOLDER", "tester@mail.example", "PASSWORD_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER").execute().body());
            JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject().get("data").getAsJsonObject().get("session").getAsJsonObject();
            String sessionValue = jsonObject.get("session").getAsString();
            long expireAt = jsonObject.get("expireAt").getAsLong();
            MemberSession memberSession = new MemberSession();
            memberSession.setSession(sessionValue);
            memberSession.setExpireAt(expireAt);
            updateSessionCache(context, memberSession);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "getInfo error " + e.getMessage());
        }
        return false;
    }

    /**
     * 缓存会话
     *
     * @param context
     * @param session
     */
    public static void updateSessionCache(Context context, MemberSession session) {
        // Stores the session as JSON under the same key that getMemberSession reads and
        // clearSessionCache removes.
        SharedPreferences.Editor editor = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE).edit();
        editor.putString("session", GsonUtils.toJson(session));
        editor.commit();
    }

    /**
     * Creates the result through reflection, so each result class needs an accessible no-argument
     * constructor. If creation fails, the error is logged and null is returned, and getInfo and
     * getQrCode then return null.
     */
    private static <T extends AbstractResult> T wrapNoAuthResult(Class<T> clazz) {
        try {
            T result = clazz.newInstance();
            result.setCode("401");
            result.setMessage("Login timeout or not logged in");
            return result;
        } catch (Exception e) {
            Log.e(TAG, "wrapNoAuthResult error");
        }
        return null;
    }
}
