/*
 * Screen listing the user's third-party accounts with their bind status. On create it binds views,
 * hands the intent's "filter" extra to the presenter, sets up the list, shows the loading dialog
 * and asks the presenter to load accounts. The presenter answers through the View2 methods, mainly
 * showAccounts, onAccountBound and onAccountUnbound, which either fill the list or trigger another
 * load. Row taps arrive in onResult and choose an action by account status. Disconnect taps open
 * DisconnectDialog, whose callback unbinds the account.
 */
package com.lorrenia.quasato.connect.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.connect.ConnectResultListener;
import com.lorrenia.quasato.connect.ThirdPartyContract;
import com.lorrenia.quasato.connect.adapter.ThirdPartyAdapter;
import com.lorrenia.quasato.connect.permission.contacts.AppStoreUtils;
import com.lorrenia.quasato.connect.presenter2.ThirdPartyConnectPresenter;
import com.lorrenia.quasato.connect.view.DisconnectDialog;
import com.lorrenia.quasato.user.connect.ConnectTypes;
import com.lorrenia.quasato.user.connect.ConnectTypes.SocialPlatform;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyDataModel;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyModel;
import com.lorrenia.quasato.util.ProfileNavigator;

public class ThirdPartyActivity extends BaseMvpActivity implements ThirdPartyAdapter.OnDisconnectListener, ConnectResultListener, ThirdPartyContract.View2, DisconnectDialog.OnDisconnectListener {


    private ThirdPartyAdapter adapter;
    private LoadingDialog loadingDialog;

    @BindView(R.id.connect_account_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.title_tv)
    TextView mTvTitle;
    @BindView(R.id.search_iv)
    ImageView mImgSearch;
    @BindView(R.id.ly_no_network)
    FrameLayout mLayoutNoNetwork;

    /**
     * The framework obtains the presenter here; newPresenter supplies a ThirdPartyConnectPresenter
     * that the rest of the class casts getPresenter() back to.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @OnClick(R.id.back_iv)
    void back() {
        finish();
    }

    /**
     * Retry tapped on the no-network layout: shows loading and reloads, and refreshAccounts hides
     * that layout again.
     */
    @OnClick(R.id.ll_nodata_refresh)
    void noNetRefresh() {
        showLoading(true);
        refreshAccounts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_account);
        ButterKnife.bind(this);
        // Runs before initViews so the presenter already holds the filter when initAdapter
        // triggers the first loadAccounts.
        applyFilterFromIntent();
        initViews();
    }

    private void applyFilterFromIntent() {
        // getStringExtra returns null when the intent has no "filter" extra, and that null is
        // passed on to the presenter as is.
        String filter =   getIntent().getStringExtra("filter");
        ((ThirdPartyContract.Presenter) getPresenter()).setFilter(filter);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    private void initViews() {
        mImgSearch.setVisibility(View.INVISIBLE);
        mTvTitle.setText(getString(R.string.title_activity_connect_account));
        initAdapter();
    }

    private void initAdapter() {
        // loadingDialog is created here, and the showLoading call just below needs it to be
        // non-null.
        loadingDialog = new LoadingDialog(this);
        adapter = new ThirdPartyAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        showLoading(true);
        refreshAccounts();
    }

    /**
     * 刷新账户绑定信息
     */
    private void refreshAccounts() {
        // Hides the no-network layout before each reload so an earlier failure is not left on
        // screen during the new request.
        ThirdPartyActivity.this.showNoNetwork(false);
        ((ThirdPartyContract.Presenter) getPresenter()).loadAccounts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10001 is handled. A denied or cancelled request, with an empty
        // grantResults, hides the loading dialog.
        if (AppStoreUtils.REQUEST_CODE_CONTACTS == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((ThirdPartyContract.Presenter) getPresenter()).onContactsPermissionGranted();
            } else {
                showLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((ThirdPartyContract.Presenter) getPresenter()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the activity is destroyed so its window does not
        // stay attached after the activity goes away.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public ThirdPartyContract.Presenter newPresenter() {
        return new ThirdPartyConnectPresenter();
    }

    @Override
    public void onDisconnectClick(SocialPlatform platform) {
        // The platform travels to the dialog as a Serializable argument under "type", and this
        // activity is its listener, so the dialog's callback lands in onDisconnect below.
        DisconnectDialog dialog = new DisconnectDialog();
        dialog.setListener(this);
        Bundle data = new Bundle();
        data.putSerializable("type", platform);
        dialog.setArguments(data);
        dialog.showDialog(getSupportFragmentManager(), "DisconnectDialog");
    }


    @Override
    public void onResult(int position) {
        // position indexes the presenter's current accountList, so it must be within that list's
        // range.
        ThirdPartyModel model = ((ThirdPartyContract.Presenter) getPresenter()).getThirdPartyData().accountList.get(position);
        SocialPlatform platform = ConnectTypes.findPlatformByAppName(model.appName);
        if (null == platform) {
            return;
        }

        // Status 1 opens the platform's friends page; 0 shows loading and binds; 3 shows a refresh
        // toast and binds again without the loading dialog; 2 only shows a toast. Any other value
        // does nothing.
        if (1 == model.accountStatus) {
            ProfileNavigator.openThirdPartyFriends(this, platform);

        } else if (model.accountStatus == 0) {
            showLoading(true);
            ((ThirdPartyContract.Presenter) getPresenter()).bindAccount(platform, this);

        } else if (3 == model.accountStatus) {
            CommonUtils.showToast(getString(R.string.tip_connect_need_refresh, model.appName));
            ((ThirdPartyContract.Presenter) getPresenter()).bindAccount(platform, this);

        } else if (2 == model.accountStatus) {
            CommonUtils.showToast(getString(R.string.tip_connect_loading, model.appName));
        }
    }

    @Override
    public void onDisconnect(SocialPlatform platform) {
        // The loading dialog stays up until the presenter's next callback hides it, for example
        // showAccounts after onAccountUnbound reloads the list.
        showLoading(true);
        ((ThirdPartyContract.Presenter) getPresenter()).unbindAccount(platform);
    }

    @Override
    public void showAccounts(ThirdPartyDataModel accounts) {
        // Loading is hidden first, so a null accountList is treated as a failed load and shows the
        // no-network layout instead of an empty list.
        showLoading(false);
        if (null == accounts.accountList) {
            showNoNetwork(true);
            return;
        }
        adapter.setModels(accounts.accountList);
        // Row click and disconnect listeners are registered again on every successful load.
        adapter.setListeners(this, this);
    }

    @Override
    public void onAccountBound(SocialPlatform type) {
        // Binding contacts also needs the contacts permission. If it is held the presenter is told
        // at once; otherwise the request's answer comes back in onRequestPermissionsResult. Any
        // other platform just reloads the list.
        if (type == SocialPlatform.TYPE_CONTACTS) {
            if (AppStoreUtils.hasContactsPermission(this)) {
                ((ThirdPartyContract.Presenter) getPresenter()).onContactsPermissionGranted();
            } else {
                AppStoreUtils.requestContactsPermission(this);
            }
        } else {
            refreshAccounts();

        }
    }

    @Override
    public void onAccountUnbound(SocialPlatform type) {
        refreshAccounts();
    }

    @Override
    public void onLoadFailed() {
        // Comes after the contacts upload succeeded (a failed load shows the no-network layout
        // instead): the accounts are loaded again.
        refreshAccounts();
    }

    @Override
    public void showLoading(boolean show) {
        // Relies on loadingDialog from initAdapter; both show and dismiss go through the same
        // dialog instance.
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showNoNetwork(boolean show) {
        if (show) {
            mLayoutNoNetwork.setVisibility(View.VISIBLE);

        } else {
            mLayoutNoNetwork.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(int resId) {
        CommonUtils.showToast(ThirdPartyActivity.this, resId);
    }

}
