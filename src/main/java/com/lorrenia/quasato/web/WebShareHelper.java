/*
 * Fetches share content for a web activity id and shows a share sheet built from it, logging the
 * contest flag when a channel is picked. requestActivity stores isContested and starts the
 * request. activityCallback turns the returned bean into ShareParams and passes them to share.
 * Errors only show a toast, and nothing is reported back to the page.
 */
package com.lorrenia.quasato.web;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.WebActivityBean;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.share.ShareHelper2;
import com.lorrenia.quasato.share.ShareHelper;
import com.lorrenia.quasato.share.ShareHelper4;
import com.lorrenia.quasato.share.ShareTracker;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.share.ui.ShareDialog;
import com.lorrenia.quasato.share.ui.ShareItemModel;

import org.json.JSONException;
import org.json.JSONObject;

class WebShareHelper {
    /**
     * Boxed Boolean, assigned before the request starts: getBoolean runs first, and if it throws
     * no request is made, so onShareItemSelected always reads a value.
     */
    private Boolean isContested;

    void requestActivity(JSONObject jsonObject) {
        try {
            isContested = jsonObject.getBoolean("isContested");
            // A missing activityId also throws JSONException, which is logged and swallowed.
            ShareHelper.INSTANCE.getShareContentByActivityId2(jsonObject.getString("activityId"))
                    .subscribe(activityCallback);
        } catch (JSONException e) {
            Logger.error("web share data error", e);
        }
    }

    /**
     * Created with the helper, and subscribed once by that helper's requestActivity.
     */
    private ApiSubscriber<WebActivityBean> activityCallback = new ApiSubscriber<WebActivityBean>() {

        @Override
        public void onData(WebActivityBean bean) {
            showShare(bean);
        }

        private void showShare(WebActivityBean bean) {
            ShareParams shareParams = ShareHelper2.INSTANCE.buildWebShareParams(bean);
            share(shareParams);
        }

        @Override
        public void showError(int code, String error) {
            // Code -1 stands for a network failure here and shows the generic resource string; any
            // other code shows the server's text.
            if (code != -1) {
                CommonUtils.showToast(error);
            } else {
                CommonUtils.showToast(ResourceUtils.getString(R.string.network_error));
            }
        }

        @Override
        public void onNetworkError() {
            // Routes to the -1 branch, so the text passed here is never shown.
            this.showError(-1, "network error");
        }

        @Override
        public void onFinish() {

        }
    };

    private void share(ShareParams shareParams) {
        // Channels from ShareHelper2 pass through filterUnsupportedChannels before the sheet is
        // shown.
        ShareHelper4.INSTANCE.showShareSheet(shareParams, ShareHelper.INSTANCE.filterUnsupportedChannels(ShareHelper2.INSTANCE.getShareChannels()), new ShareDialog.ShareItemListener() {
            @Override
            public void onShareItemSelected(ShareItemModel item) {
                // Logs the chosen item's type name, null, and isContested as 1 or 0.
                ShareTracker.logWebShareContest(item.shareTypeName, null, isContested ? 1 : 0);
            }

            @Override
            public void onSheetDismissed(boolean shareActive) {

            }
        });
    }
}
