// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent.api): the base class of the app's push receiver
// (see PushReceiver for what it receives).
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
