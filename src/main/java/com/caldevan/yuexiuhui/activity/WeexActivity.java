/*
 * Hosts a Weex page: initView reads URL and title from the intent, titles the toolbar and wires
 * its edit button to EidtUrlDialog. It then adds the view returned by renderByUrl to the
 * container.
 */
package com.caldevan.yuexiuhui.activity;

import android.widget.FrameLayout;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.dialog.EidtUrlDialog;
import com.taobao.weex.WXSDKInstance;

/**
 * Shows a Weex page: extras "extraUrl" and "extraTitle". The toolbar's edit button offers the
 * page's URL for editing.
 */
public class WeexActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weex;
    }

    @Override
    protected void initView() {
        // The edit-button lambda captures these locals, so the dialog always gets the URL and
        // title the page was opened with.
        final String url = getIntent().getStringExtra("extraUrl");
        final String title = getIntent().getStringExtra("extraTitle");
        initBackToolbar(title).setRightMenu(R.drawable.ic_edit,
                v -> new EidtUrlDialog(url, title).show(getFragmentManager()));
        FrameLayout container = findViewById(R.id.weex_container);
        container.addView(new WXSDKInstance(this).renderByUrl(url));
    }

    @Override
    protected void initData() {
    }
}
