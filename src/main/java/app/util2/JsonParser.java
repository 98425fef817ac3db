/*
 * Thin wrappers over Gson that turn lists and objects into JSON and parse JSON back, sharing one
 * default-configured Gson instance.
 */
package app.util2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public abstract class JsonParser {

    public static Gson gson = new GsonBuilder().create();

    public static String toJson(List list)
    {
        return new Gson().toJson(list);
    }
    /**
     * Parses jsonStr as a JSON array and converts each element to mclass in order. Input that is
     * not an array throws from getAsJsonArray.
     */
    public static List parseJsonArray(String jsonStr, Class mclass)
    {
        JsonArray mJsonArray = new com.google.gson.JsonParser().parse(jsonStr).getAsJsonArray();
        List tempList = new ArrayList();
        for(JsonElement jsonElement : mJsonArray)
        {
            Object item = gson.fromJson(jsonElement, mclass);
            tempList.add(item);
        }
        return tempList;
    }




    public static <T> T fromJson(String jsonStr,Class<T> mClass)
    {
        return gson.fromJson(jsonStr,mClass);
    }




    /**
     * Returns "{}" when serialization throws, instead of passing the exception on.
     */
    public static String toJsonOrEmpty(Object object)
    {
        String result = "{}";
        try {

            result = gson.toJson(object);
        }catch(Exception e)
        {
            AppLogger.error("JsonParser","jdoe" + e);

        }
        return result;

    }





}
