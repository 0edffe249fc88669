package com.welbetec.gaeagame.base.android.model;

import com.welbetec.gaeagame.lib.http.GaeaResponse;

/**
 * 服务器返回（retCode / retMsg / data），data 以 JSON 文本给出
 */
public class GaeaGameResponse {

    private final GaeaResponse response;

    /**
     * Parsing the content is left to GaeaResponse; this class only exposes its values.
     */
    public GaeaGameResponse(String content) {
        response = new GaeaResponse(content);
    }

    public int getCode() {
        return response.getCode();
    }

    public String getMessage() {
        return response.getMessage();
    }

    /** The data as JSON text, or null when there is none. */
    public String getData() {
        Object data = response.getData();
        // Depends on the data object's toString giving its JSON text.
        return data == null ? null : data.toString();
    }
}
