/*
 * Deserializes JSON text into the user and driver models through one Gson instance that is reused
 * for every call.
 */
package cn.bralera.kehu.utils;

import cn.bralera.kehu.model.DriverModel;
import cn.bralera.kehu.model.UserModel;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static UserModel jsonToUserBean(String json) {
        return gson.fromJson(json, UserModel.class);
    }

    public static DriverModel jsonToDriverBean(String json) {
        return gson.fromJson(json, DriverModel.class);
    }
}
