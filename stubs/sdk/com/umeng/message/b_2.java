// Stand-in for the Umeng push SDK (com.umeng.message), under the name the app's code uses for the callback of the
// registration (f.a(b_2)): the device token, or why it failed.
package com.umeng.message;

public interface b_2 {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
