/*
 * Fragment base that tags requests with its class name and cancels every MyVolley request under
 * that tag when the fragment is detached.
 */
package com.fentarex.niu.ui;

import android.support.v4.app.Fragment;

import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.RequestTemplate;

/**
 * fragment基类，所有都应该继承它
 */
public class BaseFragment extends Fragment {

    protected RequestTemplate newRequestTemplate() {
        String tag = getClass().getName();
        return new RequestTemplate(tag);
    }

    @Override
    public void onDetach() {
        // Cancels before super.onDetach, using the same tag that newRequestTemplate uses.
        MyVolley.cancelAllRequest(getClass().getName());
        super.onDetach();
    }
}
