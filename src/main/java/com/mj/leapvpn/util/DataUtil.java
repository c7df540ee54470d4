/*
 * Loads saved settings from data.json in the working directory into public static fields of
 * Define, using reflection to match each key to its field.
 */
package com.mj.leapvpn.util;

import com.alibaba.fastjson.JSONObject;
import com.mj.leapvpn.Define;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class DataUtil {

    /**
     * 读取保存的设置，没有文件时保留默认值
     */
    public static void load() {
        // user.dir is the process's working directory, so the file location depends on where the
        // program was started.
        File file = new File(System.getProperty("user.dir"), "data.json");
        if (!file.exists()) {
            return;
        }
        // Any failure, such as malformed JSON or a missing public field, is printed and stops the
        // loop. Keys already applied keep their new values.
        try {
            JSONObject data = JSONObject.parseObject(Files.readString(file.toPath()));
            // Only these listed keys are copied, and only when they are present in the JSON. Each
            // is converted to the declared type of the matching Define field, so {"pac": false}
            // sets the boolean Define.pac to false.
            for (String key : new String[]{"autoStart", "autoConnect", "pac", "autoLogin", "username", "password", "neverShowMessageDialog"}) {
                if (data.containsKey(key)) {
                    Field field = Define.class.getField(key);
                    field.set(null, data.getObject(key, field.getType()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
