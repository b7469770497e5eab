// Stand-in for update_app's UpdateCallback: small working replacement handing on to OkHttp.
package com.vector.update_app;

public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    public abstract void onBefore();

    public abstract void onAfter();

    public abstract void noNewApp(String error);

    public abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);
}
