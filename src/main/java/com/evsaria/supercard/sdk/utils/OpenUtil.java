/*
 * Builds, signs and sends requests to the open API, and checks the signatures on its replies.
 * wrapRequest fills a request with a random id and a millisecond timestamp, then signs it.
 * object2SignStr gathers the fields that are not null, sorts their names, joins them as key=value&
 * pairs and appends the secret. generateSign hashes that string with SHA-256 or MD5. sendRequest
 * serializes the payload to JSON and posts the signed request synchronously, turning HTTP errors
 * and IOExceptions into response objects, while checkSign rebuilds a reply's sign string and
 * compares the hashes.
 */
package com.evsaria.supercard.sdk.utils;

import android.util.Log;

import app.util2.MD5Utils;
import com.blankj.utilcode.util.GsonUtils;
import com.evsaria.supercard.sdk.ApiProvider;
import com.evsaria.supercard.sdk.net.HttpManager;
import com.evsaria.supercard.sdk.net.SupercardApi;
import com.evsaria.supercard.sdk.vo.OpenBaseRequest;
import com.evsaria.supercard.sdk.vo.OpenBaseResponse;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import retrofit2.Call;

public class OpenUtil {
    private static final String TAG = "OpenUtil";

    /** 返回请求签名 */
    public static String generateSign(String signType, String content) {
        // Only the exact text "SHA256" selects SHA-256; "MD5" and every other value, including
        // "sha256", fall through to MD5.
        switch (signType) {
            case "SHA256": {
                return SHA1Util.SHA256(content);
            }
            case "MD5":
            default: {
                return MD5Utils.getStringMd5(content);
            }
        }
    }

    /** 拼接请求的待签名字符串 */
    public static String object2SignStr(OpenBaseRequest request, String bsSecret) {
        // A null field adds no pair at all; sign and signType are never part of the signed string.
        Map<String, String> map = new HashMap<>();
        if (request.getVersion() != null) {
            map.put("version", request.getVersion());
        }

        if (request.getBsKey() != null) {
            map.put("bsKey", request.getBsKey());
        }

        if (request.getData() != null) {
            map.put("data", request.getData());
        }

        if (request.getRequestId() != null) {
            map.put("requestId", request.getRequestId());
        }

        if (request.getTimestamp() != null) {
            map.put("timestamp", request.getTimestamp());
        }

        if (request.getSdkVersion() != null) {
            // sdkVersion is turned into text with String.valueOf before it is signed.
            map.put("sdkVersion", String.valueOf(request.getSdkVersion()));
        }

        if (request.getPackageName() != null) {
            map.put("packageName", request.getPackageName());
        }

        if (request.getClientType() != null) {
            map.put("clientType", request.getClientType());
        }

        Set<String> set = map.keySet();
        String[] keyArray = set.toArray(new String[set.size()]);
        // Sorting the names makes the string independent of HashMap order, e.g. bsKey K, data D,
        // requestId R and timestamp T give "bsKey=K&data=D&requestId=R&timestamp=T&secret=S".
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (String k : keyArray) {
            sb.append(k).append("=").append(map.get(k)).append("&");
        }
        // The secret always comes last, after the final "&", and is not sorted with the other
        // keys.
        sb.append("secret=").append(bsSecret);
        return sb.toString();
    }

    /** 返回请求签名 */
    public static String generateSign(OpenBaseRequest request, String bsSecret) {
        // All signed fields must be set before this call, because later changes are not covered by
        // the sign.
        String rawData = OpenUtil.object2SignStr(request, bsSecret);
        return OpenUtil.generateSign(request.getSignType(), rawData);
    }

    /** 拼接返回参数的待签名字符串 */
    public static String object2SignStr(OpenBaseResponse response, String bsSecret) {
        // Uses the same scheme as the request form, with code and message in place of timestamp,
        // sdkVersion, packageName and clientType.
        Map<String, String> map = new HashMap<>();
        if (response.getVersion() != null) {
            map.put("version", response.getVersion());
        }

        if (response.getBsKey() != null) {
            map.put("bsKey", response.getBsKey());
        }

        if (response.getData() != null) {
            map.put("data", response.getData());
        }

        if (response.getRequestId() != null) {
            map.put("requestId", response.getRequestId());
        }

        if (response.getCode() != null) {
            map.put("code", response.getCode());
        }

        if (response.getMessage() != null) {
            map.put("message", String.valueOf(response.getMessage()));
        }

        Set<String> set = map.keySet();
        String[] keyArray = set.toArray(new String[set.size()]);
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (String k : keyArray) {
            sb.append(k).append("=").append(map.get(k)).append("&");
        }
        sb.append("secret=").append(bsSecret);
        return sb.toString();
    }

    /** 校验返回参数正确性 */
    public static boolean checkSign(OpenBaseResponse response, String secret) {
        String responseSign = response.getSign();
        String rawData = object2SignStr(response, secret);
        // The hash is rebuilt with the reply's own signType and compared with its sign, so a reply
        // without a sign gives false.
        return generateSign(response.getSignType(), rawData).equals(responseSign);
    }


    private static String randomString() {
        // The request id is the decimal text of a random long's magnitude, from a new Random on
        // each call.
        long value = new Random().nextLong();
        return String.valueOf(Math.abs(value));
    }

    /** 请求服务 */
    public static OpenBaseResponse sendRequest(String action, String bsKey, String bsSecret, String signType, String packageName, Object data) {
        // The payload becomes JSON first, so the signed data is exactly the string that is sent.
        OpenBaseRequest request = wrapRequest(bsKey, bsSecret, signType, packageName, GsonUtils.toJson(data));

        // execute() blocks the calling thread until the reply arrives or an IOException is thrown.
        Call<OpenBaseResponse> call = HttpManager.instance().getApi(SupercardApi.class).request(ApiProvider.getBaseUrl() + action, request);
        try {
            retrofit2.Response<OpenBaseResponse> resp = call.execute();
            // The body of a 2xx reply is returned as is, without checkSign being applied here.
            if (resp.isSuccessful()) {
                OpenBaseResponse response = resp.body();
                Log.d(TAG, response.toString());
                return response;
            } else {
                String errMsg = resp.errorBody().string();
                Log.e(TAG, "sendRequest error " + errMsg);
                OpenBaseResponse errResponse = null;
                try {
                    // An error body in the reply's JSON shape is passed through, and a parse
                    // failure is swallowed so the fallback below takes over.
                    errResponse = GsonUtils.fromJson(errMsg, OpenBaseResponse.class);
                } catch (JsonParseException e) {
                }
                if (errResponse == null) {
                    // A body that is empty or not JSON: the HTTP status stands in for the code.
                    errResponse = new OpenBaseResponse();
                    errResponse.setCode(String.valueOf(resp.code()));
                    errResponse.setMessage(resp.message());
                }
                return errResponse;
            }
        } catch (IOException e) {
            Log.e(TAG, "sendRequest error " + e.getMessage());
            OpenBaseResponse openBaseResponse = new OpenBaseResponse();
            // Network and read failures become code "500", which by code alone looks the same as
            // an HTTP 500 reply.
            openBaseResponse.setCode("500");
            openBaseResponse.setMessage("IOException");
            return openBaseResponse;
        }
    }

    /**
     * version, sdkVersion and clientType are not set here, so they are signed only if a new
     * OpenBaseRequest already holds them.
     */
    public static OpenBaseRequest wrapRequest(String bsKey, String bsSecret, String signType, String packageName, String data) {
        OpenBaseRequest request = new OpenBaseRequest();
        request.setBsKey(bsKey);
        request.setSignType(signType);
        request.setPackageName(packageName);
        request.setData(data);
        request.setRequestId(OpenUtil.randomString());
        request.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // The sign is set last because requestId and timestamp, set just above, are part of the
        // signed string.
        request.setSign(generateSign(request, bsSecret));
        return request;
    }
}
