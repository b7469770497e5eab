/*
 * Persists values in one private SharedPreferences file. Put and get choose the typed accessor
 * from the runtime class of the value or the default. saveObject and readObject store a
 * serializable object as Base64 text of its Java serialization under a string key. Writes use
 * apply, which commits to disk asynchronously while later reads see the new value in memory.
 */
package cn.bralera.kehu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtils {

    private static final String FILE_NAME = "kehu_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, including null, is stored as its String.valueOf text; a null becomes
            // the string "null", and a Double comes back as a string.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * The default's type decides which getter runs, so it must match the type the key was stored
     * with. A String or null default reads the value as a string.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * 保存可序列化对象
     */
    public static void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            // NO_WRAP keeps the encoded text on one line; readObject decodes with the same flag.
            put(context, key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // If serialization fails, nothing is written and the old value under the key stays.
            e.printStackTrace();
        }
    }

    public static Object readObject(Context context, String key) {
        String str = sp(context).getString(key, null);
        // A key never written, or one removed, returns null without trying to deserialize.
        if (str == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
