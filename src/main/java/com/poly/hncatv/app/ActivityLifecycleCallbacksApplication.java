/*
 * Tracks live activities and their lifecycle state for the application. Each created activity is
 * appended to the shared list kept by the parent class and removed again when it is destroyed.
 * Resume, pause and stop each write a state string into preferences under the activity's class
 * name. Destruction first cancels the activity's HTTP requests through the client wrapper, and
 * only then removes the activity from the list.
 */
package com.poly.hncatv.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;

abstract class ActivityLifecycleCallbacksApplication extends DataApplication implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        getList().add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // The same preference entry is overwritten on each resume, pause and stop, so it holds
            // only the latest of these three states. A failure is printed and ignored, so it does
            // not escape the lifecycle callback.
            HncatvApplicationUtils.putStringPreference(activity,
                    activity.getComponentName().getClassName(),
                    getString(R.string.app_activity_state_key),
                    getString(R.string.app_activity_state_resumed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            HncatvApplicationUtils.putStringPreference(activity,
                    activity.getComponentName().getClassName(),
                    getString(R.string.app_activity_state_key),
                    getString(R.string.app_activity_state_paused));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            HncatvApplicationUtils.putStringPreference(activity,
                    activity.getComponentName().getClassName(),
                    getString(R.string.app_activity_state_key),
                    getString(R.string.app_activity_state_stopped));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        HncatvAsyncHttpClient.cancelRequests(activity, true);
        getList().remove(activity);
    }
}
