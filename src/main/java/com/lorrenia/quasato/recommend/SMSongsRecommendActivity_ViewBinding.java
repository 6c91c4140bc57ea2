/*
 * Looks up each view that SMSongsRecommendActivity needs, stores it on the activity's fields, and
 * wires the close button to closeClick(); unbind() later clears them all. The one-argument
 * constructor searches from the window's decor view, so the activity's content must already be set
 * when it runs. Every lookup is required, so a missing id or a view of another class stops
 * construction with an exception that names the field. The close view is also kept in this object
 * so unbind() can detach its listener after the activity's field is cleared.
 */
package com.lorrenia.quasato.recommend;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.nativead.view.PlayDetailAdView;

public class SMSongsRecommendActivity_ViewBinding implements Unbinder {
   private SMSongsRecommendActivity target;
   /**
    * Kept apart from target.mCloseView because unbind() nulls the activity's field before it
    * removes the click listener from this view.
    */
   private View closeClickView;

   /**
    * Searches the whole window for the ids below, so every bound view must be somewhere in the
    * activity's view tree.
    */
   public SMSongsRecommendActivity_ViewBinding(SMSongsRecommendActivity activity) {
      this(activity, activity.getWindow().getDecorView());
   }

   public SMSongsRecommendActivity_ViewBinding(final SMSongsRecommendActivity target, View source) {
      this.target = target;
      // The description string goes into the exception message when R.id.imb_close is missing, so
      // it names both the field and the click method tied to this view.
      View closeView = Utils.findRequiredView(source, R.id.imb_close, "field 'mCloseView' and method 'closeClick'");
      target.mCloseView = closeView;
      this.closeClickView = closeView;
      // ButterKnife's DebouncingOnClickListener drops extra taps until the next frame, so a quick
      // double tap calls closeClick() only once.
      closeView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View view) {
            target.closeClick();
         }
      });
      target.mBackgroundImg = Utils.findRequiredViewAsType(source, R.id.share_bg_img, "field 'mBackgroundImg'", ImageView.class);
      target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcc_sublist, "field 'mRecyclerView'", RecyclerView.class);
      // Bound as a plain View rather than a typed lookup, so any view class at this id is
      // accepted.
      target.mRecommendView = Utils.findRequiredView(source, R.id.lyt_songs_recommend, "field 'mRecommendView'");
      target.mAdsFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_container_item_ads, "field 'mAdsFrameLayout'", FrameLayout.class);
      target.mTxtMore = Utils.findRequiredView(source, R.id.txt_more, "field 'mTxtMore'");
      target.mVOrginalSongCard = Utils.findRequiredView(source, R.id.v_orginal_song_card_activity_song_recommend, "field 'mVOrginalSongCard'");
      target.mIvOrginalSongCover = Utils.findRequiredViewAsType(source, R.id.iv_cover_view_original_song_share, "field 'mIvOrginalSongCover'", ImageView.class);
      target.mTvOrginalSongReason = Utils.findRequiredViewAsType(source, R.id.tv_recommend_reason_view_original_song_share, "field 'mTvOrginalSongReason'", TextView.class);
      target.mTvOrginalSongOperation = Utils.findRequiredViewAsType(source, R.id.tv_operation_view_original_song_share, "field 'mTvOrginalSongOperation'", TextView.class);
      target.mTitle = Utils.findRequiredViewAsType(source, R.id.lyt_songs_recommend_title, "field 'mTitle'", TextView.class);
      target.mListTitle = Utils.findRequiredViewAsType(source, R.id.txt_list_title, "field 'mListTitle'", TextView.class);
      target.mLytRecommendFamily = Utils.findRequiredView(source, R.id.lyt_recommend_family, "field 'mLytRecommendFamily'");
      // These two ids must hold the app's own view classes; if the layout declares another class
      // there, the typed lookup throws instead of returning a mismatched view.
      target.mLytRecommendParty = Utils.findRequiredViewAsType(source, R.id.lyt_party_recommend, "field 'mLytRecommendParty'", SMPartyRecommendView.class);
      target.mLytRecommendLive = Utils.findRequiredViewAsType(source, R.id.lyt_live_recommend, "field 'mLytRecommendLive'", SMLiveRecommendView.class);
      target.mAdView = Utils.findRequiredViewAsType(source, R.id.songs_recommend_ad_view, "field 'mAdView'", PlayDetailAdView.class);
   }

   @Override
   public void unbind() {
      // The binder is single-use: the first call clears target, so a second call takes the else
      // branch and throws.
      SMSongsRecommendActivity target = this.target;
      if (target != null) {
         this.target = null;
         target.mCloseView = null;
         target.mBackgroundImg = null;
         target.mRecyclerView = null;
         target.mRecommendView = null;
         target.mAdsFrameLayout = null;
         target.mTxtMore = null;
         target.mVOrginalSongCard = null;
         target.mIvOrginalSongCover = null;
         target.mTvOrginalSongReason = null;
         target.mTvOrginalSongOperation = null;
         target.mTitle = null;
         target.mListTitle = null;
         target.mLytRecommendFamily = null;
         target.mLytRecommendParty = null;
         target.mLytRecommendLive = null;
         target.mAdView = null;
         // Removing the listener drops the anonymous listener's reference to the activity, which
         // the close view would otherwise keep holding.
         this.closeClickView.setOnClickListener(null);
         this.closeClickView = null;
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
