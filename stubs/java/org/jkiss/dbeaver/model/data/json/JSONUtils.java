// Stand-in for the host application's class org.jkiss.dbeaver.model.data.json.JSONUtils.
package org.jkiss.dbeaver.model.data.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.Map;

public class JSONUtils {
    public static Map<String, Object> parseMap(Gson gson, Reader reader) {
        return gson.fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
    }
}
