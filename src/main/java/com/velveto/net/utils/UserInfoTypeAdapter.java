/*
 * Gson adapter that builds and writes UserInfo by reflecting over its declared fields, matching
 * JSON keys to field names. Reading turns gender codes "1", "2" and "0" into text labels, and
 * writing turns those labels back into codes. Only fields whose type name ends in String or int
 * are copied either way, so long, boolean or object fields are skipped.
 */
package com.velveto.net.utils;

import com.velveto.pojo.UserInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 用于定制序列化和反序列化一些字段
 */
public class UserInfoTypeAdapter implements JsonDeserializer<UserInfo>, JsonSerializer<UserInfo> {

    @Override
    public UserInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        UserInfo userInfo = new UserInfo();

        // This runs outside the try, so a JSON value that is not an object makes the whole call
        // throw.
        JsonObject object = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> set = object.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            // getDeclaredFields lists only fields declared on UserInfo itself, so inherited fields
            // are never matched.
            Field[] fields = userInfo.getClass().getDeclaredFields();
            for (Field f : fields) {
                // Without this, setting a private field throws IllegalAccessException, which the
                // empty catch would swallow, leaving every field unset.
                f.setAccessible(true);//去掉私有属性访问权限
                String fieldName = f.getName();
                try {
                    if (entry.getKey().equals(fieldName)) {
                        if ("gender".equals(fieldName)) {
                            // The switch has no default, so a gender code outside "1", "2" and "0"
                            // leaves the field at its default value.
                            switch (entry.getValue().getAsString()) {
                                case "1":
                                    f.set(userInfo, "男");
                                    break;
                                case "2":
                                    f.set(userInfo, "女");
                                    break;
                                case "0":
                                    f.set(userInfo, "保密");
                                    break;
                            }
                        } else {
                            // getName gives "java.lang.String" or "int" here, so the endsWith
                            // checks tell the two kinds apart.
                            String typeName = f.getType().getName();
                            if (typeName.endsWith("String")) {
                                f.set(userInfo, entry.getValue().getAsString());
                            } else if (typeName.endsWith("int")) {
                                f.set(userInfo, entry.getValue().getAsInt());
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        return userInfo;
    }

    /**
     * Turns the gender text back into a code for the JSON only; src keeps its text. gender must
     * not be null, because a switch on a null String throws.
     */
    @Override
    public JsonElement serialize(UserInfo src, Type typeOfSrc, JsonSerializationContext context) {
        String gender = src.getGender();
        switch (gender) {
            case "男":
                gender = "1";
                break;
            case "女":
                gender = "2";
                break;
            case "保密":
                gender = "0";
                break;
        }
        JsonObject jsonObject = new JsonObject();
        Field[] fields = src.getClass().getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            // Class.toString gives "class java.lang.String" for a String field and plain "int" for
            // a primitive, so the same suffix checks still work.
            String typeName = f.getType().toString();
            try {
                if (typeName.endsWith("String")) {
                    jsonObject.addProperty(f.getName(), (String) f.get(src));
                } else if (typeName.endsWith("int")) {
                    // For an int field, f.get returns a boxed Integer, so this cast holds.
                    jsonObject.addProperty(f.getName(), (Integer) f.get(src));
                }
            } catch (Exception e) {

            }
        }
        // This overwrites the gender property the loop wrote from the text label, so the JSON
        // carries the code; a label outside the three cases is written unchanged.
        jsonObject.addProperty("gender", gender);
        return jsonObject;
    }
}
