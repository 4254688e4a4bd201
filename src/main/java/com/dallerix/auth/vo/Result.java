/*
 * Builds JSON response strings. success puts the payload under data with success true, while fail
 * puts a code and message under code and msg with success false.
 */
package com.dallerix.auth.vo;

import com.alibaba.fastjson.JSONObject;

public class Result {
    public static String success() {
        // fastjson omits null values by default, so this yields only the success flag.
        return success(null);
    }
    
    public static String success(Object data) {
        JSONObject result = new JSONObject();
        result.put("data", data);
        result.put("success", true);
        return result.toJSONString();
    }
    
    public static String fail(Object data) {
        // Defaults the code to the number 500.
        return fail(500, data);
    }

    public static String fail(int code, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", data);
        result.put("success", false);
        return result.toJSONString();
    }

    /**
     * The code is serialised as a JSON string rather than a number.
     */
    public static String fail(String code, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", data);
        result.put("success", false);
        return result.toJSONString();
    }
    
}
