/*
 * Common base for the screens. onCreate fetches the App, its Engine and the saved user, then calls
 * initView, setListener and processLogic in that order. Subclasses can therefore rely on views
 * existing before listeners attach, and on both before their logic runs. Every subclass acts as
 * its own click listener.
 */
package cn.bralera.kehu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.bralera.kehu.application.App;
import cn.bralera.kehu.engine.Engine;
import cn.bralera.kehu.model.UserModel;
import cn.bralera.kehu.utils.SPUtils;
import cn.bralera.kehu.utils.ToastUtil;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected App mApp;
    protected Engine mEngine;
    protected UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (App) getApplication();
        mEngine = mApp.mEngine;
        userModel = (UserModel) SPUtils.readObject(mApp, "usermodel");
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //登录、退出后立即生效
        userModel = (UserModel) SPUtils.readObject(mApp, "usermodel");
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);

    protected View getViewById(int id) {
        return findViewById(id);
    }

    protected void showToast(String text) {
        ToastUtil.show(text);
    }

    protected void callTel(String tel) {
        // ACTION_DIAL opens the dialler with the number filled in but does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }
}
