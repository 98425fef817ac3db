/*
 * Handles results an H5 page passes back to the app. h5Callback resolves the operation name, and
 * for a login it parses the JSON result, caches the member session and fetches member info. It
 * returns the result string unchanged for every operation.
 */
package com.evsaria.supercard.sdk;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evsaria.supercard.sdk.vo.LoginResult;
import com.evsaria.supercard.sdk.vo.MemberResult;
import com.evsaria.supercard.sdk.vo.MemberSession;

public class H5CallbackHandler {

    /**
     * Expects code and message at the top level and, when code is 0, data.session.session and
     * data.session.expireAt. Any other code only copies code and message. Non-object input or
     * missing fields make the Gson calls throw.
     */
    private static LoginResult callbackLogin(Context context, String resultString) {
        LoginResult result = new LoginResult();
        JsonObject object = JsonParser.parseString(resultString).getAsJsonObject();
        int code = object.get("code").getAsInt();
        String message = object.get("message").getAsString();
        result.setCode(String.valueOf(code));
        result.setMessage(message);
        if (code == 0) {
            MemberSession session = new MemberSession();
            JsonObject dataObject = object.getAsJsonObject("data");
            JsonObject sessionObject = dataObject.getAsJsonObject("session");
            String sessionString = sessionObject.get("session").getAsString();
            long expireAt = sessionObject.get("expireAt").getAsLong();
            session.setSession(sessionString);
            session.setExpireAt(expireAt);
            SupercardSDK.updateSessionCache(context, session);
            MemberResult memberResult = SupercardSDK.getInfo(context);
            // memberInfo is null when getInfo fails; the session stays cached all the same.
            if (memberResult.getMemberInfo() != null) {
                memberResult.getMemberInfo().setSession(session);
                result.setMemberInfo(memberResult.getMemberInfo());
            }
        }
        return result;
    }

    /**
     * H5回调
     *
     * @param operateName H5跳出应用js中，参数operate
     * @param resultString 参数result
     * @return 返回给h5的结果。
     */
    public static String h5Callback(Context context, String operateName, String resultString) {
        Constants.Operate operate = Constants.Operate.fromName(operateName);

        switch (operate) {
            case login:
                // 登录结果回调
                callbackLogin(context, resultString);
            default:
                break;
        }

        // The input is echoed back unchanged; the LoginResult built above is not used here.
        return resultString;
    }

}
