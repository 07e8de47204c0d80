// Stand-in for the Umeng push SDK (com.umeng.message), under the name the app's code uses for its message class:
// a (the message id), g (title), h (text), u (the extra key/value pairs).
package com.umeng.message.a;

import java.util.Map;

public class a_2 {
    public String a;
    public String g;
    public String h;
    public Map<String, String> u;
}
