// Stand-in for the JSON converter under its shrunk name (c.c.e.p): hands on to Gson, so JSON written
// through p and through Gson is the same.
package c.c.e;

import com.google.gson.Gson;

public class p {

    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
