// Stand-in for an obfuscated copy of Gson that the app calls (its classes are not served): r gives
// an object as JSON, handed on to Gson.
package e.f.c;

import com.google.gson.Gson;

public class e_2 {
    public String r(Object src) {
        return new Gson().toJson(src);
    }
}
