// Stand-in for the identity SDK: the face compare flow's parameters. Each set value is kept under
// its setter's name, for AuthBuilder to hand back in the flow's result.
package com.authreal.api;

import com.alibaba.fastjson.JSONObject;

public class VideoParameter {

    public enum PhotoType { NORMAL }

    final JSONObject values = new JSONObject(true);

    public static VideoParameter getInstance() {
        return new VideoParameter();
    }

    public void setPhoteType(PhotoType type) {
        values.put("setPhoteType", type.name());
    }

    public void setCustomerBitmap64(String base64) {
        values.put("setCustomerBitmap64", base64);
    }

    public void setLinkOrderid(String orderId) {
        values.put("setLinkOrderid", orderId);
    }
}
