/*
 * Obtains the device location and turns it into a LocationInfo holding coordinates and, when the
 * platform geocoder returns an address, the country, province, city and district. setContext must
 * be called first, to store the context that startLocationUpdates uses. getLocationInfo then
 * registers a fresh listener, reads the last known location into the shared static fields and
 * reverse-geocodes it. Fixes delivered later to the listener overwrite lastLocation. All state is
 * static and shared across callers.
 */
package app.util2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.evsaria.newretail.model.LocationInfo;

import java.io.IOException;
import java.util.List;

public abstract  class LocationUtil {
    public static LocationManager locationManager;
    public static String provider;
    /**
     * The most recent fix. It is written both by startLocationUpdates, from getLastKnownLocation
     * and possibly null, and by the listener's onLocationChanged, and it is read by
     * getLocationInfo.
     */
    public static Location lastLocation;
    /**
     * Copied from lastLocation only when getLastKnownLocation returns a fix; the listener does not
     * update them.
     */
    public static double longitude, latitude;
    public static Context context;
    /**
     * The listener from the latest startLocationUpdates call, kept so that the next call can
     * unregister it.
     */
    public static LocationListener listener;

    /**
     * Returns an empty LocationInfo when no fix is known. Otherwise it fills lag and lng from the
     * fix. If the geocoder finds an address, it overwrites them with the address's coordinates and
     * adds the place names. If starting updates fails, lastLocation keeps its earlier value, so an
     * older fix may still be reported. getFromLocation may block on network I/O.
     */
    public static LocationInfo getLocationInfo(Context callerContext) {
        LocationInfo locationInfo = new LocationInfo();
        try {
            // Starts updates with the static context from setContext, not callerContext. If setContext
            // was never called, getSystemService throws a NullPointerException here, which is
            // caught and logged.
            startLocationUpdates(context);
        } catch (Exception e) {
            AppLogger.info("定位錯誤", e.getMessage());
            e.printStackTrace();
        }
        if (null != lastLocation) {
            locationInfo.lag = lastLocation.getLatitude();
            locationInfo.lng = lastLocation.getLongitude();
            final StringBuilder strBuffer = new StringBuilder();
            Geocoder geocoder = new Geocoder(callerContext);
            AppLogger.info("位置信息", "the flag is " + Geocoder.isPresent());
            List<Address> addresses;
            try {
                // Asks for at most one address. An empty or null result leaves the raw fix
                // coordinates in place.
                addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // Address lines run from 0 to getMaxAddressLineIndex inclusive. That index is
                    // -1 when there are no lines, in which case the loop is skipped.
                    for (int line = 0; line <= address.getMaxAddressLineIndex(); line++) {
                        strBuffer.append(address.getAddressLine(line)).append("\n");
                    }
                    // The joined string is used only for the log line below, and absent fields
                    // appear in it as the text null.
                    strBuffer.append(address.getCountryName())//国家
                            .append("_").append(address.getFeatureName())//周边信息
                            .append("_").append(address.getLocality())//城市
                            .append("_").append(address.getPostalCode())//邮政编码
                            .append("_").append(address.getCountryCode())//国家编号
                            .append("_").append(address.getAdminArea())//省
                            .append("_").append(address.getSubAdminArea())
                            .append("_").append(address.getThoroughfare())//路
                            .append("_").append(address.getSubLocality())//区
                            .append("_").append(address.getLatitude())//纬度
                            .append("_").append(address.getLongitude());//经度
                    AppLogger.info("获取到的地理位置为：", strBuffer.toString());
                    locationInfo.country = address.getCountryName();
                    locationInfo.province = address.getAdminArea();
                    locationInfo.city =address.getLocality() ;
                    locationInfo.district = address.getSubLocality();
                    locationInfo.lag = address.getLatitude();
                    locationInfo.lng = address.getLongitude();
                }
            } catch (IOException e) {
                AppLogger.info("获取到的地理位置失败", strBuffer.toString());
                e.printStackTrace();
            }
        }
        return locationInfo;
    }

    /**
     * Must run before getLocationInfo, which passes this stored context to startLocationUpdates.
     */
    public static void setContext(Context context) {
        Handler handler = new Handler();
        LocationUtil.context = context;
    }

    /**
     * Picks a provider, records the last known fix and registers a listener for further fixes.
     * Among all providers, enabled or not, GPS is preferred over network. The best provider for
     * the criteria then replaces that choice whenever one exists. Without either location
     * permission, nothing is read or registered and lastLocation keeps its old value.
     */
    public static void startLocationUpdates(Context context) {
        LocationListener locationListener = new LocationListener() {
            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                AppLogger.info("LocationUtil", "onStatusChanged:" + provider);
            }

            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
                AppLogger.info("LocationUtil", "onProviderEnabled:" + provider);
            }

            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {
                AppLogger.info("LocationUtil", "onProviderDisabled:" + provider);
            }

            //当坐标改变时触发此函数
            @Override
            public void onLocationChanged(Location location) {
                AppLogger.info("LocationUtil", "onLocationChanged:" + location.toString());
                lastLocation = location;
            }
        };

        //定位服务
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(false) also lists disabled providers, so GPS can be chosen while it is
        // switched off.
        List<String> providerList = locationManager.getProviders(false);
        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            //GPS定位
            provider = LocationManager.GPS_PROVIDER;
        } else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            //网络定位
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            AppLogger.info("LocationUtil", "GPS=>" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            AppLogger.info("LocationUtil", "NETWORK=>" + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            AppLogger.info("LocationUtil", "请检查网络或GPS是否打开！");
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 精度
        criteria.setAltitudeRequired(false); // 是否需要获取其海拔
        criteria.setBearingRequired(false); // 是否需要获取其方向
        criteria.setCostAllowed(true); // 是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 获取供电方式
        Location location;
        String best;

        // With enabledOnly set to false, getBestProvider can return a disabled provider. The
        // earlier choice stays only when it returns null.
        if ((best = locationManager.getBestProvider(criteria, false)) != null)
            provider = best;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            if (null != provider) {
                location = locationManager.getLastKnownLocation(provider);
                // Assigned even when null, so a missing last known fix clears any earlier value.
                lastLocation = location;
                if (null != location) {
                    String coordinates = "纬度为：" + lastLocation.getLatitude() + ",经度为：" + lastLocation.getLongitude();
                    longitude = lastLocation.getLongitude();
                    latitude = lastLocation.getLatitude();
                    AppLogger.info("位置信息", "the flag is " + coordinates);
                }
                // Callbacks come at most every 60000 ms (one minute) and only after a move of at
                // least 1 metre. The calling thread must have a Looper, and each call replaces the
                // listener of the call before.
                if (listener != null) {
                    locationManager.removeUpdates(listener);
                }
                listener = locationListener;
                locationManager.requestLocationUpdates(provider, 60000L, 1, locationListener);//1分钟刷新一次位置信息
            }
        }
    }
}
