/*
 * Supplies per-type answers to the ModelFactory interface it implements. getSupportedClasses
 * returns a fixed array of model classes, getFieldValue pulls one key member out of a model,
 * deepEquals and equalsByClass compare two models member by member, and hashCodeOf and
 * hashCodeByClass sum per-member terms into a double. Every per-type decision is an if-chain
 * matched with Class.equals, so the Class passed in, not the object's ancestry, picks the block.
 * getFieldValue answers which item a model is, while the equality and hash methods judge whether
 * its content changed; each method chooses its members per type on its own. No state is kept, so
 * calls may come in any order.
 */
package com.quavarex.lego.factory;

import com.quavarex.lego.ModelFactory;
import com.lorrenia.quasato.chat.post.ChatPostComponent;
import com.lorrenia.quasato.chat.post.collab.SendCollabComponent;
import com.lorrenia.quasato.connect.adapter.ConnectItemComponent;
import com.lorrenia.quasato.contentclassify.category.ui.component.CategoryItemComponent;
import com.lorrenia.quasato.contentclassify.category.ui.component.CategoryTitleComponent;
import com.lorrenia.quasato.contentclassify.topic.rank.TopicRankComponent;
import com.lorrenia.quasato.contentclassify.topic.search.component.TopicSearchHeaderComponent;
import com.lorrenia.quasato.contentclassify.topic.search.component.TopicSearchItemComponent;
import com.lorrenia.quasato.detail.adapter.CommentItemBinder;
import com.lorrenia.quasato.detail.adapter.ExhibitVideoBinder;
import com.lorrenia.quasato.detail.adapter.RecordingItemBinder;
import com.lorrenia.quasato.detail.adapter.SectionItemBinder;
import com.lorrenia.quasato.detail.adapter.TopicAdapter;
import com.lorrenia.quasato.detail.adapter.TweetExhibitAdapter;
import com.lorrenia.quasato.detail.adapter.TweetItemBinder;
import com.lorrenia.quasato.detail.adapter.VideoItemBinder;
import com.lorrenia.quasato.discover.chart.PictureChartModel;
import com.lorrenia.quasato.discover.model.RecordingChartModel;
import com.lorrenia.quasato.discover.chart.UserChartModel;
import com.lorrenia.quasato.guide.component.GuideItemComponent;
import com.lorrenia.quasato.hastagvideo.model.HashtagSummaryViewModel;
import com.lorrenia.quasato.locker.component.PlayControlComponent;
import com.lorrenia.quasato.lofter.composer.component.AttachmentComponent;
import com.lorrenia.quasato.lofter.post.component.PostMediaComponent;
import com.lorrenia.quasato.magicad.MagicAdBannerComponent;
import com.lorrenia.quasato.magicad.MagicAdCardComponent;
import com.lorrenia.quasato.magicad.MagicAdListComponent;
import com.lorrenia.quasato.magicad.MagicAdVideoComponent;
import com.lorrenia.quasato.message.component.MessageHeaderComponent;
import com.lorrenia.quasato.message.component.item.ImageMessageComponent;
import com.lorrenia.quasato.message.component.item.TextMessageComponent;
import com.lorrenia.quasato.message.model.GeneralMessageModel;
import com.lorrenia.quasato.message.model.base.BaseModel;
import com.lorrenia.quasato.message.model.base.BaseTweetImageMessageModel;
import com.lorrenia.quasato.message.model.base.BaseTweetMessageModel;
import com.lorrenia.quasato.message.model.base.CommentTemplateMessageModel;
import com.lorrenia.quasato.message.model.base.ImageModel;
import com.lorrenia.quasato.message.model.base.MultiUserTemplateMessageModel;
import com.lorrenia.quasato.message.model.base.VocalTemplateMessageModel;
import com.lorrenia.quasato.message.model.follow.AskFollowerVotesModel;
import com.lorrenia.quasato.message.model.follow.AskVotesAgainModel;
import com.lorrenia.quasato.message.model.follow.EnterBestSoloModel;
import com.lorrenia.quasato.message.model.follow.EnterGiftRankingModel;
import com.lorrenia.quasato.message.model.follow.EnterShareRankingModel;
import com.lorrenia.quasato.message.model.follow.EnterStarRankingModel;
import com.lorrenia.quasato.message.model.follow.FollowUserModel;
import com.lorrenia.quasato.message.model.follow.LikeRecordImageModel;
import com.lorrenia.quasato.message.model.follow.LikeRecordMultiImageModel;
import com.lorrenia.quasato.message.model.follow.MultiGiftModel;
import com.lorrenia.quasato.message.model.follow.NewRecordModel;
import com.lorrenia.quasato.message.model.follow.PostCollaborationModel;
import com.lorrenia.quasato.message.model.follow.PostRecordCommentModel;
import com.lorrenia.quasato.message.model.follow.PraiseRecordCommentModel;
import com.lorrenia.quasato.message.model.follow.ReplyCommentAggregationModel;
import com.lorrenia.quasato.message.model.follow.ReplyRecordCommentModel;
import com.lorrenia.quasato.message.model.follow.RepostRecordModel;
import com.lorrenia.quasato.message.model.follow.SingleGiftModel;
import com.lorrenia.quasato.message.model.follow.StarCollabModel;
import com.lorrenia.quasato.message.model.me.AskVoterProgressModel;
import com.lorrenia.quasato.message.model.me.AskVoterStartModel;
import com.lorrenia.quasato.message.model.me.CommentPraisedModel;
import com.lorrenia.quasato.message.model.me.CommentRepliedModel;
import com.lorrenia.quasato.message.model.me.FriendShareRecordingModel;
import com.lorrenia.quasato.message.model.me.InvitedCollaborationModel;
import com.lorrenia.quasato.message.model.me.MentionedByFriendModel;
import com.lorrenia.quasato.message.model.me.MultiFollowAggregationModel;
import com.lorrenia.quasato.message.model.me.NewFansModel;
import com.lorrenia.quasato.message.model.me.NewLikeModel;
import com.lorrenia.quasato.message.model.me.ReceiveGiftAggregationModel;
import com.lorrenia.quasato.message.model.me.ReceiveGiftModel;
import com.lorrenia.quasato.message.model.me.RecommendFacebookModel;
import com.lorrenia.quasato.message.model.me.RecommendFollowModel;
import com.lorrenia.quasato.message.model.me.RecommendPymkModel;
import com.lorrenia.quasato.message.model.me.RecordingCommentedModel;
import com.lorrenia.quasato.message.model.me.RecordingSharedModel;
import com.lorrenia.quasato.message.model.me.RelivePushModel;
import com.lorrenia.quasato.message.model.me.ReliveShareModel;
import com.lorrenia.quasato.message.model.me.RepostImageModel;
import com.lorrenia.quasato.message.model.me.RepostVideoModel;
import com.lorrenia.quasato.message.model.me.SingleFollowAggregationModel;
import com.lorrenia.quasato.message.model.me.UserJoinCollaborationModel;
import com.lorrenia.quasato.message.model.rank.RecordingOnTheListModel;
import com.lorrenia.quasato.message.model.system.FreeGiftModel;
import com.lorrenia.quasato.message.model.system.SongOnTrendingModel;
import com.lorrenia.quasato.message.model.system.SystemCommonModel;
import com.lorrenia.quasato.message.model.system.SystemEnterBestSoloModel;
import com.lorrenia.quasato.message.model.system.SystemEnterGiftRankingModel;
import com.lorrenia.quasato.message.model.system.SystemEnterShareRankingModel;
import com.lorrenia.quasato.message.model.system.SystemEnterSongTopModel;
import com.lorrenia.quasato.message.model.system.SystemEnterStarRankingModel;
import com.lorrenia.quasato.message.model.system.SystemOutGiftRankingModel;
import com.lorrenia.quasato.message.model.system.SystemOutStarRankingModel;
import com.lorrenia.quasato.message.model.top.MessageKtvModel;
import com.lorrenia.quasato.message.model.top.MessageLiveModel;
import com.lorrenia.quasato.message.model.visitor.VisitorHeadModel;
import com.lorrenia.quasato.playdetail.component.PlayDetailCommentComponent;
import com.lorrenia.quasato.playdetail.component.PlayDetailInfoComponent;
import com.lorrenia.quasato.playdetail.component.PlayDetailRecommendComponent;
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel;
import com.lorrenia.quasato.profile.ProfileCardComponent;
import com.lorrenia.quasato.profile.rank.RankItemComponent;
import com.lorrenia.quasato.publish.edit.location.LocationHeaderComponent;
import com.lorrenia.quasato.share.ShareIconComponent;
import com.lorrenia.quasato.share.ShareTypeComponent;
import com.lorrenia.quasato.share.component.CheckableFriendComponent;
import com.lorrenia.quasato.share.component.ShareCellComponent;
import com.lorrenia.quasato.share.component.item.ShareTargetComponent;
import com.lorrenia.quasato.share.ui.ShareFriendComponent;
import com.lorrenia.quasato.sing.adapter.ArtistSortItemBinder;
import com.lorrenia.quasato.sing.adapter.ChartItemBinder;
import com.lorrenia.quasato.sing.adapter.EntranceItemBinder;
import com.lorrenia.quasato.sing.adapter.FilterItemBinder;
import com.lorrenia.quasato.sing.adapter.HotSongBinder;
import com.lorrenia.quasato.sing.adapter.LabelItemBinder;
import com.lorrenia.quasato.sing.adapter.LetterItemBinder;
import com.lorrenia.quasato.sing.adapter.PopularCategoriesBinder;
import com.lorrenia.quasato.sing.adapter.SectionTitleBinder;
import com.lorrenia.quasato.sing.adapter.SingerItemBinder;
import com.lorrenia.quasato.sing.adapter.SongCategoriesItemBinder;
import com.lorrenia.quasato.sing.adapter.SongCategoryItemBinder;
import com.lorrenia.quasato.sing.adapter.SongItemBinder;
import com.lorrenia.quasato.sing.adapter.VerticalLabelBinder;
import com.lorrenia.quasato.trend.adapter3.LocationGuideBinder;
import com.lorrenia.quasato.trend.adapter3.TabLabelBinder;
import com.lorrenia.quasato.trend.adapter3.card.NearbyCardComponent;
import com.lorrenia.quasato.trend.adapter3.card.NearbyUserCardComponent;
import com.lorrenia.quasato.trend.adapter3.section.SectionHeaderComponent;
import com.lorrenia.quasato.trend.bean.MomentsHeaderCountViewModel;
import com.lorrenia.quasato.trend.bean.TrendAudioViewModel;
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel;
import com.lorrenia.quasato.trend.bean.TrendClickSplitLineViewModel;
import com.lorrenia.quasato.trend.bean.TrendDataNumViewModel;
import com.lorrenia.quasato.trend.bean.TrendGuideViewModel;
import com.lorrenia.quasato.trend.bean.TrendHotTopicViewModel;
import com.lorrenia.quasato.trend.bean.TrendLiveRecommendViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByAudioViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByRecordingViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByVideoViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearbyMusicViewModel;
import com.lorrenia.quasato.trend.bean.TrendPYMKVerticalViewModel;
import com.lorrenia.quasato.trend.bean.TrendPYMKViewModel;
import com.lorrenia.quasato.trend.bean.TrendRecordEntranceViewModel;
import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel;
import com.lorrenia.quasato.trend.bean.TrendRecordingViewModel;
import com.lorrenia.quasato.trend.bean.TrendSplitViewModel;
import com.lorrenia.quasato.trend.bean.TrendTabLabelViewModel;
import com.lorrenia.quasato.trend.bean.TrendTopCardPaddingViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetTextViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel;
import com.lorrenia.quasato.trend.bean.TrendVideoViewModel;
import com.lorrenia.quasato.trend.subpage.billboard.BillboardItemModel;
import com.lorrenia.quasato.connect.adapter.SectionBinder;
import com.lorrenia.quasato.detail.adapter.AudioExhibitAdapter;
import com.lorrenia.quasato.detail.adapter.CommentAdapter;
import com.lorrenia.quasato.detail.adapter.CommentTitleAdapter;
import com.lorrenia.quasato.detail.adapter.RepostItemBinder;
import com.lorrenia.quasato.discover.chart.FeaturedWorkChartModel;
import com.lorrenia.quasato.lofter.composer.image.ImageListModel;
import com.lorrenia.quasato.lofter.post.component.PostItemComponent;
import com.lorrenia.quasato.magicad.AdItemComponent;
import com.lorrenia.quasato.magicad.AdListComponent;
import com.lorrenia.quasato.magicad.ParbatAdItemProvider;
import com.lorrenia.quasato.message.component.PymkTitleComponent;
import com.lorrenia.quasato.message.adapter.notice.SystemFamilyJoinAdapter;
import com.lorrenia.quasato.playdetail.adapter.AudioDelegate;
import com.lorrenia.quasato.playdetail.adapter.CommentDelegate;
import com.lorrenia.quasato.playdetail.adapter.TweetDelegate;
import com.lorrenia.quasato.profile.RecommendBinder;
import com.lorrenia.quasato.profile.blocklist.BlockedUserDelegate;
import com.lorrenia.quasato.profile.rank.UserRankRecordingBinder;
import com.lorrenia.quasato.publish.edit.location.LocationTextComponent;
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent;
import com.lorrenia.quasato.sing.adapter.PopularSingerDelegate;
import com.lorrenia.quasato.trend.adapter3.TrendConnectAdapter;
import com.lorrenia.quasato.trend.banner.BannerDelegate;
import com.lorrenia.quasato.trend.label.KtvLabelDelegate;
import com.lorrenia.quasato.trend.label.LiveLabelDelegate;
import com.lorrenia.quasato.vocal.adapter.VocalComponent;
import com.lorrenia.quasato.vocal.adapter.VocalItemComponent;
import com.lorrenia.quasato.vocal.adapter.VocalTitleComponent;
import com.lorrenia.quasato.detail.adapter.ExhibitEmptyComponent;
import com.lorrenia.quasato.share.ui.ShareActionAdapter;
import com.lorrenia.quasato.sing.adapter.HorizontalLabelBinder;
import com.lorrenia.quasato.sing.adapter.SingCommonSongDelegate;
import com.lorrenia.quasato.sing.adapter.TagLabelDelegate;
import com.lorrenia.quasato.sing.adapter.ArtistLabelDelegate;
import com.lorrenia.quasato.sing.adapter.SingerListDelegate;
import com.lorrenia.quasato.sing.adapter.SingSongComponent;
import com.lorrenia.quasato.guide.stars.VideoStarsGuideAdapter;
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate;
import com.lorrenia.quasato.contentclassify.category.ui.item.TagDetailDelegate;
import com.lorrenia.quasato.contentclassify.topic.search.adapter.CategoryAdapter;
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter;
import com.lorrenia.quasato.magicad.PlayDetailAdItemProvider;
import com.lorrenia.quasato.playdetail.adapter2.PlayDetailDelegate;
import com.lorrenia.quasato.playdetail.adapter2.PlayDetailFooterDelegate;
import com.lorrenia.quasato.publish.edit.location.HideLocationAdapter;
import com.lorrenia.quasato.publish.edit.location.LocationAdapter;
import com.lorrenia.quasato.message.adapter.notice.FamilyMessageDelegate;
import com.lorrenia.quasato.chat.post.SendPostAdapter;
import com.lorrenia.quasato.test.avatar.AvatarDelegate;
import com.lorrenia.quasato.magicad.AdItemDelegate;
import com.lorrenia.quasato.magicad.MagicAdDelegate;
import com.lorrenia.quasato.chat.post.SendPostAdapter.SendPostModel;
import com.lorrenia.quasato.contentclassify.topic.search.adapter.CategoryAdapter.CategoryModel;
import com.lorrenia.quasato.detail.adapter.AudioExhibitBinder.AudioExhibitModel;
import com.lorrenia.quasato.detail.adapter.CommentAdapter.CommentModel;
import com.lorrenia.quasato.detail.adapter.CommentTitleAdapter.CommentTitleModel;
import com.lorrenia.quasato.detail.adapter.ExhibitEmptyComponent.ExhibitEmptyModel;
import com.lorrenia.quasato.detail.adapter.ExhibitVideoBinder.VideoModel;
import com.lorrenia.quasato.detail.adapter.TweetExhibitAdapter.TweetModel;
import com.lorrenia.quasato.guide.stars.VideoStarsGuideAdapter.VideoStarModel;
import com.lorrenia.quasato.lofter.composer.image.ImageListModel.ImageItem;
import com.lorrenia.quasato.magicad.MagicAdDelegate.MagicAdModel;
import com.lorrenia.quasato.magicad.MagicAdItemComponent.MagicAdItem;
import com.lorrenia.quasato.magicad.PlayDetailAdItemProvider.PlayDetailAdModel;
import com.lorrenia.quasato.message.component.PymkTitleComponent.PymkTitleModel;
import com.lorrenia.quasato.message.adapter.notice.FamilyMessageDelegate.FamilyApplication;
import com.lorrenia.quasato.playdetail.adapter.PlayDetailLabelComponent;
import com.lorrenia.quasato.playdetail.adapter.PlayDetailTitleComponent.PlayDetailTitleItem;
import com.lorrenia.quasato.profile.RecommendBinder.RecommendModel;
import com.lorrenia.quasato.publish.edit.location.HideLocationAdapter.HideLocationModel;
import com.lorrenia.quasato.publish.edit.location.LocationAdapter.LocationModel;
import com.lorrenia.quasato.share.component.CheckableFriendComponent.CheckableFriendItem;
import com.lorrenia.quasato.share.component.ShareCellComponent.ShareCellItem;
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent.StickyTitleItem;
import com.lorrenia.quasato.share.ui.ShareActionAdapter.ShareItemModel;
import com.lorrenia.quasato.trend.adapter3.TrendConnectAdapter.ConnectItem;
import com.lorrenia.quasato.trend.banner.BannerDelegate.BannerModel;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Final and without fields, so every instance behaves the same and returns arrays with identical
 * contents from getSupportedClasses(). The model types are the fixed list in getSupportedClasses();
 * adding or removing a registered type means editing that list and the per-type blocks below.
 */
public final class LegoFactory implements ModelFactory {

    // Model classes registered with Lego
    @Override
    public Class[] getSupportedClasses() {
        // A new array is built on every call, so a caller may change the returned array without
        // affecting later calls. No entry can be null because each entry is a class literal. The
        // order of the entries has no effect anywhere in this class. Being listed here does not by
        // itself give a type a key, an equality rule or a hash. Those come only from the per-type
        // blocks in getFieldValue, equalsByClass and hashCodeByClass, which name their types
        // independently of this list.
        Class[] classes = new Class[]{
                VocalItemComponent.Model.class,
                CommentRepliedModel.class,
                TrendRecordingViewModel.class,
                SingleGiftModel.class,
                AttachmentComponent.Model.class,
                ArtistSortItemBinder.Model.class,
                TopicAdapter.TopicModel2.class,
                RecordingOnTheListModel.class,
                ExhibitVideoBinder.VideoModel.class,
                UserChartModel.class,
                ShareTypeComponent.Model.class,
                TrendNearByVideoViewModel.class,
                TextMessageComponent.Model.class,
                SendCollabComponent.Model.class,
                SystemOutStarRankingModel.class,
                PlayDetailCommentComponent.Model.class,
                LetterItemBinder.Model.class,
                NewFansModel.class,
                TrendLiveRecommendViewModel.class,
                MultiUserTemplateMessageModel.class,
                MultiFollowAggregationModel.class,
                MagicAdListComponent.Model.class,
                TrendNearbyMusicViewModel.class,
                MagicAdCardComponent.Model.class,
                StarCollabModel.class,
                CheckableFriendComponent.CheckableFriendItem.class,
                SystemEnterBestSoloModel.class,
                ReliveShareModel.class,
                ImageMessageComponent.Model.class,
                SystemEnterStarRankingModel.class,
                PlayListItemViewModel.class,
                NearbyCardComponent.Model.class,
                BlockedUserDelegate.Model.class,
                ShareTargetComponent.Model.class,
                MagicAdVideoComponent.Model.class,
                NearbyUserCardComponent.Model.class,
                CommentTemplateMessageModel.class,
                SingerItemBinder.Model.class,
                EntranceItemBinder.Model.class,
                EnterShareRankingModel.class,
                TrendNearByAudioViewModel.class,
                NewRecordModel.class,
                RecommendFacebookModel.class,
                TrendTweetPublishBarViewModel.class,
                GuideItemComponent.Model.class,
                AvatarDelegate.Model.class,
                AskVoterStartModel.class,
                TrendRecordingPublishBarViewModel.class,
                LikeRecordImageModel.class,
                PostCollaborationModel.class,
                MessageLiveModel.class,
                RecordingItemBinder.Model.class,
                RepostRecordModel.class,
                MomentsHeaderCountViewModel.class,
                TrendNearByRecordingViewModel.class,
                SystemEnterShareRankingModel.class,
                TopicRankComponent.Model.class,
                RecordingChartModel.class,
                TrendTweetMusicViewModel.class,
                TrendBaseTweetViewModel.class,
                PopularCategoriesBinder.Model.class,
                RepostImageModel.class,
                LabelItemBinder.Model.class,
                SongOnTrendingModel.class,
                ReplyRecordCommentModel.class,
                CategoryItemComponent.Model.class,
                PostMediaComponent.Model.class,
                PictureChartModel.class,
                MentionedByFriendModel.class,
                SectionHeaderComponent.Model.class,
                LocationGuideBinder.GuideState.class,
                SectionTitleBinder.Model.class,
                SongCategoriesItemBinder.Model.class,
                TweetItemBinder.Model.class,
                BaseTweetMessageModel.class,
                TrendGuideViewModel.class,
                TrendTweetTextViewModel.class,
                MessageHeaderComponent.Model.class,
                SystemCommonModel.class,
                FilterItemBinder.Model.class,
                SystemOutGiftRankingModel.class,
                ShareFriendComponent.Model.class,
                TabLabelBinder.Model.class,
                TrendHotTopicViewModel.class,
                TrendPYMKVerticalViewModel.class,
                TrendTabLabelViewModel.class,
                ImageModel.class,
                InvitedCollaborationModel.class,
                SingleFollowAggregationModel.class,
                PlayDetailRecommendComponent.Model.class,
                AskVotesAgainModel.class,
                ProfileCardComponent.Model.class,
                EnterGiftRankingModel.class,
                HotSongBinder.Model.class,
                CommentPraisedModel.class,
                RankItemComponent.Model.class,
                TweetExhibitAdapter.TweetModel.class,
                CategoryTitleComponent.Model.class,
                MultiGiftModel.class,
                TrendRecordEntranceViewModel.class,
                ChatPostComponent.Model.class,
                ConnectItemComponent.Model.class,
                FollowUserModel.class,
                RecommendFollowModel.class,
                EnterStarRankingModel.class,
                SectionItemBinder.Model.class,
                SongItemBinder.Model.class,
                TrendTweetImageViewModel.class,
                AskFollowerVotesModel.class,
                RelivePushModel.class,
                SongCategoryItemBinder.Model.class,
                GeneralMessageModel.class,
                RecordingSharedModel.class,
                AskVoterProgressModel.class,
                LocationAdapter.LocationModel.class,
                RecommendPymkModel.class,
                SystemEnterGiftRankingModel.class,
                TopicSearchHeaderComponent.Model.class,
                PostRecordCommentModel.class,
                PlayDetailInfoComponent.Model.class,
                MagicAdBannerComponent.Model.class,
                LikeRecordMultiImageModel.class,
                PraiseRecordCommentModel.class,
                ReceiveGiftAggregationModel.class,
                TrendTopCardPaddingViewModel.class,
                FreeGiftModel.class,
                TopicSearchItemComponent.Model.class,
                VocalTemplateMessageModel.class,
                RecordingCommentedModel.class,
                SystemEnterSongTopModel.class,
                CommentItemBinder.ItemModel.class,
                VocalTitleComponent.Model.class,
                VerticalLabelBinder.Model.class,
                TrendSplitViewModel.class,
                TrendClickSplitLineViewModel.class,
                TrendVideoViewModel.class,
                TrendNearByUserViewModel.class,
                TrendTweetVideoViewModel.class,
                TrendDataNumViewModel.class,
                VideoItemBinder.Model.class,
                BaseModel.class,
                HashtagSummaryViewModel.class,
                TrendTweetMusicVideoViewModel.class,
                RepostVideoModel.class,
                ReceiveGiftModel.class,
                BaseTweetImageMessageModel.class,
                NewLikeModel.class,
                ChartItemBinder.Model.class,
                ShareIconComponent.Model.class,
                UserJoinCollaborationModel.class,
                LocationHeaderComponent.Model.class,
                TrendPYMKViewModel.class,
                TrendAudioViewModel.class,
                ShareCellComponent.ShareCellItem.class,
                VisitorHeadModel.class,
                ReplyCommentAggregationModel.class,
                MessageKtvModel.class,
                FriendShareRecordingModel.class,
                TrendTweetMusicAudioViewModel.class,
                PlayControlComponent.PlayControlModel.class,
                BillboardItemModel.class,
                EnterBestSoloModel.class,
                CommentItemBinder.HeaderModel.class
        };
        return classes;
    }

    /**
     * Returns one key member of object, chosen by cls, or null when no block matches. Blocks are
     * tested top to bottom, and the first whose class equals cls returns. Each block casts object
     * to cls without a check, so an object of another class throws ClassCastException. A null
     * object throws NullPointerException when the member is read; only the ExhibitEmptyModel block
     * reads nothing from object. A primitive member comes back boxed, so an int member is returned
     * as an Integer.
     */
    @Override
    public Object getFieldValue(Object object, Class cls) {

        if (PopularSingerDelegate.Model.class.equals(cls)) {
            PopularSingerDelegate.Model casted = (PopularSingerDelegate.Model) object;
            // The member is returned as it stands. A null id therefore yields null, which is also
            // what the method returns when cls matches nothing, so the result alone cannot tell
            // those two cases apart.
            return casted.id;
        }

        if (ImageListModel.ImageItem.class.equals(cls)) {
            ImageListModel.ImageItem casted = (ImageListModel.ImageItem) object;
            // The key is imagePath, but the ImageItem equality branch compares only imageType,
            // imageWidth and imageHeight, and the hash sums the same three. Two items with the
            // same path and a different size share a key yet differ in content. Two items at
            // different paths with the same size compare equal in content.
            return casted.imagePath;
        }


        // Lofter
        if (PostItemComponent.Model.class.equals(cls)) {
            PostItemComponent.Model casted = (PostItemComponent.Model) object;
            // PostItemComponent.Model is keyed by index. Neither equalsByClass nor hashCodeByClass
            // has a branch for this type. Its content is therefore compared by its own equals(),
            // and hashCodeOf gives -1 for every instance.
            return casted.index;
        }


        // Share
        if (ShareActionAdapter.ShareItemModel.class.equals(cls)) {
            ShareActionAdapter.ShareItemModel casted = (ShareActionAdapter.ShareItemModel) object;
            // The key is name, while the ShareItemModel equality branch compares type and icon. A
            // change to name alone alters the key without altering content equality or the hash.
            return casted.name;
        }

        // Share
        if (ShareTypeComponent.Model.class.equals(cls)) {
            ShareTypeComponent.Model casted = (ShareTypeComponent.Model) object;
            // ShareTypeComponent.Model also returns name. Its equality branch likewise compares
            // only type and icon, so name never takes part in its content checks.
            return casted.name;
        }

        // Share
        if (ShareTypeComponent.Model.class.equals(cls)) {
            ShareTypeComponent.Model casted = (ShareTypeComponent.Model) object;
            return casted.name;
        }


        // Publish Edit Location
        if (LocationTextComponent.Model.class.equals(cls)) {
            LocationTextComponent.Model casted = (LocationTextComponent.Model) object;
            // LocationTextComponent.Model is keyed by text. No equality or hash branch names this
            // type, so its own equals() decides its content and hashCodeOf gives -1 for it.
            return casted.text;
        }


        // Publish Edit Location
        if (LocationAdapter.LocationModel.class.equals(cls)) {
            LocationAdapter.LocationModel casted = (LocationAdapter.LocationModel) object;
            // Keyed by name. The LocationModel equality branch compares latitude, longitude, city,
            // subCity and selected but not name. Two entries with the same name thus share one
            // key, and their content differs when, for example, selected flips on one of them.
            return casted.name;
        }

        if (TrendConnectAdapter.ConnectItem.class.equals(cls)) {
            TrendConnectAdapter.ConnectItem casted = (TrendConnectAdapter.ConnectItem) object;
            // TrendConnectAdapter.ConnectItem is keyed by its member named key. Its equality
            // branch and its hash both read only connect, so key never affects content.
            return casted.key;
        }

        if (LocationGuideBinder.GuideState.class.equals(cls)) {
            LocationGuideBinder.GuideState casted = (LocationGuideBinder.GuideState) object;
            // This returns the model's own member named hash, not a value from hashCodeByClass.
            // That method has no branch for LocationGuideBinder.GuideState and gives -1 for it.
            // Equality for this type falls back to its own equals().
            return casted.hash;
        }

        if (KtvLabelDelegate.KtvLabelModel.class.equals(cls)) {
            KtvLabelDelegate.KtvLabelModel casted = (KtvLabelDelegate.KtvLabelModel) object;
            // KtvLabelModel and LiveLabelModel both return a member named modelId, but each block
            // is entered only for its own class. Neither type has an equality or hash branch, so
            // their own equals() decides content and each hashes to -1.
            return casted.modelId;
        }

        if (LiveLabelDelegate.LiveLabelModel.class.equals(cls)) {
            LiveLabelDelegate.LiveLabelModel casted = (LiveLabelDelegate.LiveLabelModel) object;
            return casted.modelId;
        }

        if (BannerDelegate.BannerModel.class.equals(cls)) {
            BannerDelegate.BannerModel casted = (BannerDelegate.BannerModel) object;
            // Keyed by uniqueKey. The BannerModel equality branch compares only banners, element
            // by element in order if it is a List, and the hash adds banners' own hashCode().
            return casted.uniqueKey;
        }

        // Trend
        if (TrendAudioViewModel.class.equals(cls)) {
            TrendAudioViewModel casted = (TrendAudioViewModel) object;
            // TrendAudioViewModel is keyed by index. It has no equality branch, so its own
            // equals() decides content, and hashCodeByClass has no branch for it either, giving
            // -1.
            return casted.index;
        }


        // Trend
        if (TrendClickSplitLineViewModel.class.equals(cls)) {
            TrendClickSplitLineViewModel casted = (TrendClickSplitLineViewModel) object;
            // TrendClickSplitLineViewModel is keyed by index. No equality or hash branch names
            // this type, so its content is compared by its own equals() and its hash is -1.
            return casted.index;
        }


        // Trend
        if (TrendClickSplitLineViewModel.class.equals(cls)) {
            TrendClickSplitLineViewModel casted = (TrendClickSplitLineViewModel) object;
            return casted.content;
        }


        // Trend
        if (TrendClickSplitLineViewModel.class.equals(cls)) {
            TrendClickSplitLineViewModel casted = (TrendClickSplitLineViewModel) object;
            return casted.callback;
        }


        // Trend
        if (TrendClickSplitLineViewModel.class.equals(cls)) {
            TrendClickSplitLineViewModel casted = (TrendClickSplitLineViewModel) object;
            return casted.link;
        }


        // Trend
        if (TrendClickSplitLineViewModel.class.equals(cls)) {
            TrendClickSplitLineViewModel casted = (TrendClickSplitLineViewModel) object;
            return casted.isLoading;
        }


        // Trend
        if (TrendDataNumViewModel.class.equals(cls)) {
            TrendDataNumViewModel casted = (TrendDataNumViewModel) object;
            // TrendDataNumViewModel is keyed by id. No equality or hash branch names it, so its
            // own equals() decides content and hashCodeOf returns -1.
            return casted.id;
        }


        // Trend
        if (TrendDataNumViewModel.class.equals(cls)) {
            TrendDataNumViewModel casted = (TrendDataNumViewModel) object;
            return casted.content;
        }


        // Trend
        if (TrendGuideViewModel.class.equals(cls)) {
            TrendGuideViewModel casted = (TrendGuideViewModel) object;
            // TrendGuideViewModel is keyed by id, while its equality branch and its hash read only
            // guideCard. Two guide models with one id but different cards share a key and differ
            // in content.
            return casted.id;
        }

        // Trend
        if (TrendHotTopicViewModel.class.equals(cls)) {
            TrendHotTopicViewModel casted = (TrendHotTopicViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendLiveRecommendViewModel.class.equals(cls)) {
            TrendLiveRecommendViewModel casted = (TrendLiveRecommendViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendNearByAudioViewModel.class.equals(cls)) {
            TrendNearByAudioViewModel casted = (TrendNearByAudioViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendNearByUserViewModel.class.equals(cls)) {
            TrendNearByUserViewModel casted = (TrendNearByUserViewModel) object;
            // Keyed by index. The TrendNearByUserViewModel equality branch compares only records,
            // and its hash adds only the own hashCode() of records.
            return casted.index;
        }


        // Trend
        if (TrendNearByVideoViewModel.class.equals(cls)) {
            TrendNearByVideoViewModel casted = (TrendNearByVideoViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendNearbyMusicViewModel.class.equals(cls)) {
            TrendNearbyMusicViewModel casted = (TrendNearbyMusicViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendPYMKVerticalViewModel.class.equals(cls)) {
            TrendPYMKVerticalViewModel casted = (TrendPYMKVerticalViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendPYMKViewModel.class.equals(cls)) {
            TrendPYMKViewModel casted = (TrendPYMKViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendRecordEntranceViewModel.class.equals(cls)) {
            TrendRecordEntranceViewModel casted = (TrendRecordEntranceViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendRecordEntranceViewModel.class.equals(cls)) {
            TrendRecordEntranceViewModel casted = (TrendRecordEntranceViewModel) object;
            return casted.content;
        }


        // Trend
        if (TrendRecordingPublishBarViewModel.class.equals(cls)) {
            TrendRecordingPublishBarViewModel casted = (TrendRecordingPublishBarViewModel) object;
            // Keyed by recordingDbId. The TrendRecordingPublishBarViewModel equality branch
            // compares state, cover and progress, so each progress step is a content change under
            // the same key.
            return casted.recordingDbId;
        }


        // Trend
        if (TrendSplitViewModel.class.equals(cls)) {
            TrendSplitViewModel casted = (TrendSplitViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendTabLabelViewModel.class.equals(cls)) {
            TrendTabLabelViewModel casted = (TrendTabLabelViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendTopCardPaddingViewModel.class.equals(cls)) {
            TrendTopCardPaddingViewModel casted = (TrendTopCardPaddingViewModel) object;
            return casted.id;
        }


        // Trend
        if (TrendTweetImageViewModel.class.equals(cls)) {
            TrendTweetImageViewModel casted = (TrendTweetImageViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendTweetMusicAudioViewModel.class.equals(cls)) {
            TrendTweetMusicAudioViewModel casted = (TrendTweetMusicAudioViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendTweetMusicVideoViewModel.class.equals(cls)) {
            TrendTweetMusicVideoViewModel casted = (TrendTweetMusicVideoViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendTweetPublishBarViewModel.class.equals(cls)) {
            TrendTweetPublishBarViewModel casted = (TrendTweetPublishBarViewModel) object;
            // The tweet publish bar is keyed by jobId. Its equality branch compares draftId,
            // state, cover and progress, and jobId is not one of them.
            return casted.jobId;
        }


        // Trend
        if (TrendTweetTextViewModel.class.equals(cls)) {
            TrendTweetTextViewModel casted = (TrendTweetTextViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendTweetVideoViewModel.class.equals(cls)) {
            TrendTweetVideoViewModel casted = (TrendTweetVideoViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendVideoViewModel.class.equals(cls)) {
            TrendVideoViewModel casted = (TrendVideoViewModel) object;
            return casted.index;
        }


        // Rank
        if (RecordingOnTheListModel.class.equals(cls)) {
            RecordingOnTheListModel casted = (RecordingOnTheListModel) object;
            return casted.index;
        }


        // MessageFollow
        if (AskFollowerVotesModel.class.equals(cls)) {
            AskFollowerVotesModel casted = (AskFollowerVotesModel) object;
            // From here through the MessageSystem blocks, each message model returns legoIndex.
            // None of the equality branches for these types compares legoIndex, and none of their
            // hash branches adds it. A change to legoIndex alone therefore changes the key but
            // neither content equality nor the hash.
            return casted.legoIndex;
        }


        // MessageFollow
        if (AskVotesAgainModel.class.equals(cls)) {
            AskVotesAgainModel casted = (AskVotesAgainModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (EnterBestSoloModel.class.equals(cls)) {
            EnterBestSoloModel casted = (EnterBestSoloModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (EnterGiftRankingModel.class.equals(cls)) {
            EnterGiftRankingModel casted = (EnterGiftRankingModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (EnterShareRankingModel.class.equals(cls)) {
            EnterShareRankingModel casted = (EnterShareRankingModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (EnterStarRankingModel.class.equals(cls)) {
            EnterStarRankingModel casted = (EnterStarRankingModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (FollowUserModel.class.equals(cls)) {
            FollowUserModel casted = (FollowUserModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (LikeRecordImageModel.class.equals(cls)) {
            LikeRecordImageModel casted = (LikeRecordImageModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (LikeRecordMultiImageModel.class.equals(cls)) {
            LikeRecordMultiImageModel casted = (LikeRecordMultiImageModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (MultiGiftModel.class.equals(cls)) {
            MultiGiftModel casted = (MultiGiftModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (NewRecordModel.class.equals(cls)) {
            NewRecordModel casted = (NewRecordModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (PostCollaborationModel.class.equals(cls)) {
            PostCollaborationModel casted = (PostCollaborationModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (PostRecordCommentModel.class.equals(cls)) {
            PostRecordCommentModel casted = (PostRecordCommentModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (PraiseRecordCommentModel.class.equals(cls)) {
            PraiseRecordCommentModel casted = (PraiseRecordCommentModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (ReplyCommentAggregationModel.class.equals(cls)) {
            ReplyCommentAggregationModel casted = (ReplyCommentAggregationModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (ReplyRecordCommentModel.class.equals(cls)) {
            ReplyRecordCommentModel casted = (ReplyRecordCommentModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (RepostRecordModel.class.equals(cls)) {
            RepostRecordModel casted = (RepostRecordModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (SingleGiftModel.class.equals(cls)) {
            SingleGiftModel casted = (SingleGiftModel) object;
            return casted.legoIndex;
        }


        // MessageFollow
        if (StarCollabModel.class.equals(cls)) {
            StarCollabModel casted = (StarCollabModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (AskVoterProgressModel.class.equals(cls)) {
            AskVoterProgressModel casted = (AskVoterProgressModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (AskVoterStartModel.class.equals(cls)) {
            AskVoterStartModel casted = (AskVoterStartModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (CommentPraisedModel.class.equals(cls)) {
            CommentPraisedModel casted = (CommentPraisedModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (CommentRepliedModel.class.equals(cls)) {
            CommentRepliedModel casted = (CommentRepliedModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (FriendShareRecordingModel.class.equals(cls)) {
            FriendShareRecordingModel casted = (FriendShareRecordingModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (InvitedCollaborationModel.class.equals(cls)) {
            InvitedCollaborationModel casted = (InvitedCollaborationModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (MentionedByFriendModel.class.equals(cls)) {
            MentionedByFriendModel casted = (MentionedByFriendModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (MultiFollowAggregationModel.class.equals(cls)) {
            MultiFollowAggregationModel casted = (MultiFollowAggregationModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (NewFansModel.class.equals(cls)) {
            NewFansModel casted = (NewFansModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (NewLikeModel.class.equals(cls)) {
            NewLikeModel casted = (NewLikeModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (ReceiveGiftAggregationModel.class.equals(cls)) {
            ReceiveGiftAggregationModel casted = (ReceiveGiftAggregationModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (ReceiveGiftModel.class.equals(cls)) {
            ReceiveGiftModel casted = (ReceiveGiftModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RecommendFacebookModel.class.equals(cls)) {
            RecommendFacebookModel casted = (RecommendFacebookModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RecommendFollowModel.class.equals(cls)) {
            RecommendFollowModel casted = (RecommendFollowModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RecommendPymkModel.class.equals(cls)) {
            RecommendPymkModel casted = (RecommendPymkModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RecordingCommentedModel.class.equals(cls)) {
            RecordingCommentedModel casted = (RecordingCommentedModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RecordingSharedModel.class.equals(cls)) {
            RecordingSharedModel casted = (RecordingSharedModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RelivePushModel.class.equals(cls)) {
            RelivePushModel casted = (RelivePushModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (ReliveShareModel.class.equals(cls)) {
            ReliveShareModel casted = (ReliveShareModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RepostImageModel.class.equals(cls)) {
            RepostImageModel casted = (RepostImageModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (RepostVideoModel.class.equals(cls)) {
            RepostVideoModel casted = (RepostVideoModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (SingleFollowAggregationModel.class.equals(cls)) {
            SingleFollowAggregationModel casted = (SingleFollowAggregationModel) object;
            return casted.legoIndex;
        }


        // MessageMe
        if (UserJoinCollaborationModel.class.equals(cls)) {
            UserJoinCollaborationModel casted = (UserJoinCollaborationModel) object;
            return casted.legoIndex;
        }


        // MessageTop
        if (MessageKtvModel.class.equals(cls)) {
            MessageKtvModel casted = (MessageKtvModel) object;
            return casted.legoIndex;
        }


        // MessageTop
        if (MessageLiveModel.class.equals(cls)) {
            MessageLiveModel casted = (MessageLiveModel) object;
            return casted.legoIndex;
        }


        // GeneralMessageModel
        if (GeneralMessageModel.class.equals(cls)) {
            GeneralMessageModel casted = (GeneralMessageModel) object;
            // GeneralMessageModel is keyed by legoIndex like the models above it. Its hash adds
            // the own hashCode() of user, button and image, whereas its equality branch compares
            // those three through deepEquals.
            return casted.legoIndex;
        }


        // MessageSystem
        if (FreeGiftModel.class.equals(cls)) {
            FreeGiftModel casted = (FreeGiftModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SongOnTrendingModel.class.equals(cls)) {
            SongOnTrendingModel casted = (SongOnTrendingModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemCommonModel.class.equals(cls)) {
            SystemCommonModel casted = (SystemCommonModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemEnterBestSoloModel.class.equals(cls)) {
            SystemEnterBestSoloModel casted = (SystemEnterBestSoloModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemEnterGiftRankingModel.class.equals(cls)) {
            SystemEnterGiftRankingModel casted = (SystemEnterGiftRankingModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemEnterShareRankingModel.class.equals(cls)) {
            SystemEnterShareRankingModel casted = (SystemEnterShareRankingModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemEnterSongTopModel.class.equals(cls)) {
            SystemEnterSongTopModel casted = (SystemEnterSongTopModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemEnterStarRankingModel.class.equals(cls)) {
            SystemEnterStarRankingModel casted = (SystemEnterStarRankingModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemOutGiftRankingModel.class.equals(cls)) {
            SystemOutGiftRankingModel casted = (SystemOutGiftRankingModel) object;
            return casted.legoIndex;
        }


        // MessageSystem
        if (SystemOutStarRankingModel.class.equals(cls)) {
            SystemOutStarRankingModel casted = (SystemOutStarRankingModel) object;
            return casted.legoIndex;
        }


        if (PymkTitleComponent.PymkTitleModel.class.equals(cls)) {
            PymkTitleComponent.PymkTitleModel casted = (PymkTitleComponent.PymkTitleModel) object;
            // The title is both the key and one of the two members the PymkTitleModel equality
            // branch compares. A title change therefore alters the key as well as the content.
            return casted.title;
        }


        if (FamilyMessageDelegate.FamilyApplication.class.equals(cls)) {
            FamilyMessageDelegate.FamilyApplication casted = (FamilyMessageDelegate.FamilyApplication) object;
            // The key is the user member. The FamilyApplication equality branch compares
            // updateTime, familyId and type, and its hash sums the same three, so user never
            // affects content.
            return casted.user;
        }


        if (SystemFamilyJoinAdapter.FamilyJoinModel.class.equals(cls)) {
            SystemFamilyJoinAdapter.FamilyJoinModel casted = (SystemFamilyJoinAdapter.FamilyJoinModel) object;
            // SystemFamilyJoinAdapter.FamilyJoinModel is keyed by messageId. No equality or hash
            // branch names it, so its own equals() decides content and its hash is -1.
            return casted.messageId;
        }


        // PlayDetail
        if (AudioDelegate.AudioModel.class.equals(cls)) {
            AudioDelegate.AudioModel casted = (AudioDelegate.AudioModel) object;
            // The AudioDelegate, TweetDelegate and CommentDelegate models are each keyed by a
            // member named value. TweetDelegate.TweetModel is a different class from
            // TweetExhibitAdapter.TweetModel, which is keyed by tweetId further down. Likewise
            // CommentDelegate.CommentModel is not CommentAdapter.CommentModel.
            return casted.value;
        }


        // PlayDetail
        if (TweetDelegate.TweetModel.class.equals(cls)) {
            TweetDelegate.TweetModel casted = (TweetDelegate.TweetModel) object;
            return casted.value;
        }


        // PlayDetail
        if (CommentDelegate.CommentModel.class.equals(cls)) {
            CommentDelegate.CommentModel casted = (CommentDelegate.CommentModel) object;
            return casted.value;
        }


        // AvatarTest
        if (AvatarDelegate.Model.class.equals(cls)) {
            AvatarDelegate.Model casted = (AvatarDelegate.Model) object;
            // The key is widthInPx, whereas the AvatarDelegate.Model equality branch compares
            // heightInPx, decorationId and verifiedInfoModel. Two avatars of the same width share
            // a key, and their content differs when heightInPx differs.
            return casted.widthInPx;
        }


        // BlockedUser
        if (BlockedUserDelegate.Model.class.equals(cls)) {
            BlockedUserDelegate.Model casted = (BlockedUserDelegate.Model) object;
            // BlockedUserDelegate.Model is keyed by id. Its equality branch compares profileImage,
            // stageName, verifiedInfoModel and vipLevel, so id is not part of content.
            return casted.id;
        }


        if (UserRankRecordingBinder.Model.class.equals(cls)) {
            UserRankRecordingBinder.Model casted = (UserRankRecordingBinder.Model) object;
            // Keyed by recordingId. The equality branch for UserRankRecordingBinder.Model compares
            // cover, title, tagList, timestamp and isTagExpanded, not recordingId.
            return casted.recordingId;
        }


        if (RecommendBinder.RecommendModel.class.equals(cls)) {
            RecommendBinder.RecommendModel casted = (RecommendBinder.RecommendModel) object;
            // Keyed by targetId. The RecommendModel equality branch compares eight other members
            // and never targetId, so the key and the content checks are independent.
            return casted.targetId;
        }


        if (EntranceItemDelegate.Model.class.equals(cls)) {
            EntranceItemDelegate.Model casted = (EntranceItemDelegate.Model) object;
            // Keyed by index, whereas the EntranceItemDelegate.Model equality branch compares id,
            // imageUrl and name. For this type id is part of content, not the key.
            return casted.index;
        }


        if (TagDetailDelegate.Model.class.equals(cls)) {
            TagDetailDelegate.Model casted = (TagDetailDelegate.Model) object;
            // TagDetailDelegate.Model is also keyed by index, with id, coverUrl and type as its
            // compared content.
            return casted.index;
        }


        if (com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model.class.equals(cls)) {
            // The fully qualified name is needed because the simple name TopicAdapter is imported
            // from the detail.adapter package. That class's TopicModel2 is keyed by id further
            // down, and this one is a different type.
            com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model casted = (com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) object;
            return casted.id;
        }


        if (CategoryAdapter.CategoryModel.class.equals(cls)) {
            CategoryAdapter.CategoryModel casted = (CategoryAdapter.CategoryModel) object;
            // Keyed by index. The CategoryModel equality branch compares only category, and its
            // hash adds only category's own hashCode().
            return casted.index;
        }


        // TopicRank
        if (TopicRankComponent.Model.class.equals(cls)) {
            TopicRankComponent.Model casted = (TopicRankComponent.Model) object;
            // TopicRankComponent.Model is keyed by topicId. Its equality branch compares name,
            // popNum and actionUrl, so topicId is not part of content.
            return casted.topicId;
        }


        if (AudioExhibitAdapter.AudioExhibitModel.class.equals(cls)) {
            AudioExhibitAdapter.AudioExhibitModel casted = (AudioExhibitAdapter.AudioExhibitModel) object;
            // AudioExhibitAdapter.AudioExhibitModel is keyed by tweetId. Its equality branch does
            // not compare tweetId; it compares followFlags, liked and three counts instead.
            return casted.tweetId;
        }


        if (CommentAdapter.CommentModel.class.equals(cls)) {
            CommentAdapter.CommentModel casted = (CommentAdapter.CommentModel) object;
            // CommentAdapter.CommentModel and CommentAdapter.ReplyModel are both keyed by id. Only
            // CommentModel has an equality branch, so ReplyModel content falls back to its own
            // equals().
            return casted.id;
        }


        if (CommentAdapter.ReplyModel.class.equals(cls)) {
            CommentAdapter.ReplyModel casted = (CommentAdapter.ReplyModel) object;
            return casted.id;
        }


        if (CommentTitleAdapter.CommentTitleModel.class.equals(cls)) {
            CommentTitleAdapter.CommentTitleModel casted = (CommentTitleAdapter.CommentTitleModel) object;
            // The key is count, the same member the CommentTitleModel equality branch compares.
            // Any count change therefore alters the key as well as the content.
            return casted.count;
        }


        // fixed key for this model
        if (ExhibitEmptyComponent.ExhibitEmptyModel.class.equals(cls)) {
            // -1 is returned as an Integer without casting or reading object, so this block
            // accepts a null object. Every ExhibitEmptyModel gets the same key, and showEmpty is
            // what its equality branch compares.
            return -1;
        }


        if (RepostItemBinder.Model.class.equals(cls)) {
            RepostItemBinder.Model casted = (RepostItemBinder.Model) object;
            return casted.id;
        }


        if (TweetExhibitAdapter.TweetModel.class.equals(cls)) {
            TweetExhibitAdapter.TweetModel casted = (TweetExhibitAdapter.TweetModel) object;
            // TweetExhibitAdapter.TweetModel and ExhibitVideoBinder.VideoModel are both keyed by
            // tweetId. Neither equality branch compares tweetId; both compare follow state, like
            // state and counts.
            return casted.tweetId;
        }


        if (TopicAdapter.TopicModel2.class.equals(cls)) {
            TopicAdapter.TopicModel2 casted = (TopicAdapter.TopicModel2) object;
            return casted.id;
        }


        if (ExhibitVideoBinder.VideoModel.class.equals(cls)) {
            ExhibitVideoBinder.VideoModel casted = (ExhibitVideoBinder.VideoModel) object;
            return casted.tweetId;
        }


        if (SectionBinder.Model.class.equals(cls)) {
            SectionBinder.Model casted = (SectionBinder.Model) object;
            // SectionBinder.Model is keyed by title. No equality or hash branch names it, so its
            // own equals() decides content and hashCodeOf gives -1.
            return casted.title;
        }


        if (VideoStarsGuideAdapter.VideoStarModel.class.equals(cls)) {
            VideoStarsGuideAdapter.VideoStarModel casted = (VideoStarsGuideAdapter.VideoStarModel) object;
            // VideoStarModel is keyed by key. Its equality branch includes position, so a model
            // with the same key at a different position is a content change.
            return casted.key;
        }


        if (PlayListItemViewModel.class.equals(cls)) {
            PlayListItemViewModel casted = (PlayListItemViewModel) object;
            // PlayListItemViewModel is keyed by id and compared by mediaSrcEntity alone, in both
            // the equality branch and the hash.
            return casted.id;
        }


        if (SendPostAdapter.SendPostModel.class.equals(cls)) {
            SendPostAdapter.SendPostModel casted = (SendPostAdapter.SendPostModel) object;
            // SendPostModel is keyed by key. Its equality branch compares title, playCount,
            // isPrivate, coverUrl and tweet, not key.
            return casted.key;
        }


        if (VocalComponent.VocalModel.class.equals(cls)) {
            VocalComponent.VocalModel casted = (VocalComponent.VocalModel) object;
            // VocalComponent.VocalModel and VocalTitleComponent.VocalTitleModel are keyed by
            // value. Neither has an equality or hash branch, so their own equals() decides content
            // and each hashes to -1.
            return casted.value;
        }


        if (VocalTitleComponent.VocalTitleModel.class.equals(cls)) {
            VocalTitleComponent.VocalTitleModel casted = (VocalTitleComponent.VocalTitleModel) object;
            return casted.value;
        }


        // MagicAd
        if (PlayDetailAdItemProvider.PlayDetailAdModel.class.equals(cls)) {
            PlayDetailAdItemProvider.PlayDetailAdModel casted = (PlayDetailAdItemProvider.PlayDetailAdModel) object;
            // The key is title, while the PlayDetailAdModel equality branch compares only payload
            // and its hash adds only payload's own hashCode().
            return casted.title;
        }


        // MagicAd
        if (ParbatAdItemProvider.ParbatAdModel.class.equals(cls)) {
            ParbatAdItemProvider.ParbatAdModel casted = (ParbatAdItemProvider.ParbatAdModel) object;
            // ParbatAdItemProvider.ParbatAdModel is keyed by tag. No equality or hash branch names
            // it, so its own equals() decides content.
            return casted.tag;
        }


        if (SendCollabComponent.CollabModel.class.equals(cls)) {
            SendCollabComponent.CollabModel casted = (SendCollabComponent.CollabModel) object;
            // SendCollabComponent.CollabModel is keyed by value. It has no equality or hash
            // branch, so its own equals() decides content and its hash is -1.
            return casted.value;
        }


        if (PictureChartModel.class.equals(cls)) {
            PictureChartModel casted = (PictureChartModel) object;
            // The three chart models here are keyed by legoIndex. None of them has an equality or
            // hash branch, so their content is judged by their own equals() and each hashes to -1.
            return casted.legoIndex;
        }


        if (UserChartModel.class.equals(cls)) {
            UserChartModel casted = (UserChartModel) object;
            return casted.legoIndex;
        }


        if (FeaturedWorkChartModel.class.equals(cls)) {
            FeaturedWorkChartModel casted = (FeaturedWorkChartModel) object;
            return casted.legoIndex;
        }


        if (PlayControlComponent.PlayControlModel.class.equals(cls)) {
            PlayControlComponent.PlayControlModel casted = (PlayControlComponent.PlayControlModel) object;
            // PlayControlComponent.PlayControlModel is keyed by value. It has no equality or hash
            // branch, so its own equals() decides content.
            return casted.value;
        }


        // MagicAd
        if (AdItemComponent.AdItemModel.class.equals(cls)) {
            AdItemComponent.AdItemModel casted = (AdItemComponent.AdItemModel) object;
            // AdItemComponent.AdItemModel, keyed here by value, is a different class from
            // AdItemDelegate.AdItemModel, which has the payload equality branch. This key belongs
            // to the first class only.
            return casted.value;
        }


        // MagicAd
        if (AdListComponent.AdListModel.class.equals(cls)) {
            AdListComponent.AdListModel casted = (AdListComponent.AdListModel) object;
            return casted.value;
        }


        if (CheckableFriendComponent.CheckableFriendItem.class.equals(cls)) {
            CheckableFriendComponent.CheckableFriendItem casted = (CheckableFriendComponent.CheckableFriendItem) object;
            // CheckableFriendItem is keyed by id. Its equality branch compares name, avatar,
            // checked and isGroup, so ticking a friend changes content under the same key.
            return casted.id;
        }


        if (ShareCellComponent.ShareCellItem.class.equals(cls)) {
            ShareCellComponent.ShareCellItem casted = (ShareCellComponent.ShareCellItem) object;
            // ShareCellItem is keyed by userId. Neither its equality branch nor its hash reads
            // userId.
            return casted.userId;
        }


        if (StickyTitleComponent.StickyTitleItem.class.equals(cls)) {
            StickyTitleComponent.StickyTitleItem casted = (StickyTitleComponent.StickyTitleItem) object;
            // StickyTitleItem is keyed by title, yet its equality branch and its hash read only
            // extra. A title change therefore alters the key without altering content.
            return casted.title;
        }


        // Reached when cls matches no block. This includes a null cls, because Class.equals(null)
        // is false for every test above.
        return null;
    }

    /*
     * Gives value equality for the model types listed in equalsByClass, and hashing through hashCodeOf.
     * Every comparison ends either in a per-type field list below or in the objects' own equals().
     * Adding a field to a model changes nothing here unless a matching check is added to that type's
     * branch.
     */
    /**
     * This is the entry point for deep comparison. It handles identity, null, class mismatch,
     * lists and arrays itself, then hands single objects to equalsByClass. It recurses into list
     * elements, array elements and, through equalsByClass, object fields. Nested models are
     * therefore compared by the same rules all the way down.
     */
    @Override
    public boolean deepEquals(Object o1, Object o2) {
        // The identity test also returns true when both arguments are null, because null == null.
        // So deepEquals(null, null) is true and never reaches the null test below.
        if (o1 == o2) {
            return true;
        }
        // Exactly one argument is null here, so deepEquals(null, "a") and deepEquals("a", null)
        // both return false.
        if (o1 == null || o2 == null) {
            return false;
        }

        // Runtime classes must match exactly; being assignable is not enough. This check is what
        // lets equalsByClass cast o2 to o1's class without a ClassCastException. Some results:
        // Integer 1 against Long 1 is false here. int[]{3, 4} against long[]{3, 4} is false. Two
        // lists with the same elements but different List implementation classes are false before
        // any element is read.
        if (!o1.getClass().equals(o2.getClass())) {
            return false;
        }

        // Lists are compared element by element in index order, each pair through deepEquals, so
        // [a, b] and [b, a] differ. Two empty lists of the same class are equal. The list's own
        // equals() is never called on this path.
        if (o1 instanceof List) {
            List arr1 = (List) o1;
            List arr2 = (List) o2;

            // The size test runs first, so [a] against [a, b] is false without any element being
            // compared.
            if (arr1.size() != arr2.size()) {
                return false;
            }
            for (int i = 0, len = arr1.size(); i < len; i++) {
                // A pair of null elements counts as equal through the identity test at the top of
                // the recursive call, so [null] against [null] is true.
                if (!deepEquals(arr1.get(i), arr2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Arrays are reached only when o1 is not a List. Array.getLength and Array.get work for
        // both object and primitive arrays; primitive elements come back boxed. So int[]{1, 2}
        // against int[]{1, 2} compares Integer to Integer and ends in Integer.equals through the
        // fallback in equalsByClass.
        if (o1.getClass().isArray()) {
            int len = Array.getLength(o1);
            // As with lists, a length mismatch returns false before any element is read, so new
            // int[2] against new int[3] is false.
            if (len != Array.getLength(o2)) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                // Boxed primitive elements reach equalsByClass, find no branch and use the boxed
                // type's equals(). Object elements get the same deep comparison as list elements.
                if (!deepEquals(Array.get(o1, i), Array.get(o2, i))) {
                    return false;
                }
            }
            return true;
        }

        // A map or set with no branch ends in its own equals(), which compares its contents with
        // their own equals() rather than through the branches here. Nested models inside a map are
        // therefore not compared member by member.
        return equalsByClass(o1, o2, o1.getClass());
    }

    // Compares the tracked fields of known model types; any other type falls back to equals().
    @Override
    public boolean equalsByClass(Object o1, Object o2, Class clazz) {

        // Branches match on exact class equality, not instanceof. An instance of a subclass of a
        // listed type does not take its parent's branch; it falls through to equals() unless it
        // has a branch of its own. No branch calls another, so a parent's fields are never
        // rechecked inside a child's branch. Each cast assumes o1 and o2 are both instances of
        // clazz. deepEquals guarantees that, but a direct caller passing anything else gets a
        // ClassCastException. Within a branch only the listed fields count: a field not named in
        // its branch can differ and the two objects still compare equal.
        if (CommentRepliedModel.class.equals(clazz)) {
            // Only userModels and commentContent are compared. legoIndex, the key getFieldValue
            // returns for this type, is not, so two items whose legoIndex differs but whose users
            // and comment match are equal here. ReplyRecordCommentModel, CommentPraisedModel,
            // PostRecordCommentModel and RecordingCommentedModel compare the same pair further
            // down. Objects of those classes never reach this branch together with this one,
            // because deepEquals rejects differing classes first.
            CommentRepliedModel csrc = (CommentRepliedModel) o1;
            CommentRepliedModel cdst = (CommentRepliedModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (TrendRecordingViewModel.class.equals(clazz)) {
            // Nested models such as recording, user, song and contest recurse through deepEquals.
            // Each is compared by its own branch if its class has one, otherwise by its equals().
            // isShowed and isShared are part of equality, so flipping either one alone makes two
            // otherwise identical items differ.
            TrendRecordingViewModel csrc = (TrendRecordingViewModel) o1;
            TrendRecordingViewModel cdst = (TrendRecordingViewModel) o2;

            if (!deepEquals(csrc.recording, cdst.recording)) {
                return false;
            }
            if (!deepEquals(csrc.user, cdst.user)) {
                return false;
            }
            if (!deepEquals(csrc.song, cdst.song)) {
                return false;
            }
            if (!deepEquals(csrc.sharedByUserModel, cdst.sharedByUserModel)) {
                return false;
            }
            if (!deepEquals(csrc.invitedUserModel, cdst.invitedUserModel)) {
                return false;
            }
            if (!deepEquals(csrc.contest, cdst.contest)) {
                return false;
            }
            if (!deepEquals(csrc.starModel, cdst.starModel)) {
                return false;
            }
            if (!deepEquals(csrc.usherModel, cdst.usherModel)) {
                return false;
            }
            if (csrc.singSongRank != cdst.singSongRank) {
                return false;
            }
            if (!deepEquals(csrc.rankTags, cdst.rankTags)) {
                return false;
            }
            if (!deepEquals(csrc.rankTagInfo, cdst.rankTagInfo)) {
                return false;
            }
            if (!deepEquals(csrc.userShared, cdst.userShared)) {
                return false;
            }
            if (csrc.isShowed != cdst.isShowed) {
                return false;
            }
            if (csrc.isShared != cdst.isShared) {
                return false;
            }
            if (!deepEquals(csrc.containerType, cdst.containerType)) {
                return false;
            }
        }
        else if (SingleGiftModel.class.equals(clazz)) {
            // The three members go through deepEquals in the order shown, and the first mismatch
            // returns false. If giftInfoModels or userModels is a List, the same gifts or users in
            // another order are a difference.
            SingleGiftModel csrc = (SingleGiftModel) o1;
            SingleGiftModel cdst = (SingleGiftModel) o2;

            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.giftInfoModels, cdst.giftInfoModels)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (PopularCategoriesBinder.Model.class.equals(clazz)) {
            // PopularCategoriesBinder.Model and SongCategoriesItemBinder.Model both compare only
            // singCategoriesBean. A model of one class still never equals a model of the other,
            // since deepEquals checks classes before reaching this method.
            PopularCategoriesBinder.Model csrc = (PopularCategoriesBinder.Model) o1;
            PopularCategoriesBinder.Model cdst = (PopularCategoriesBinder.Model) o2;

            if (!deepEquals(csrc.singCategoriesBean, cdst.singCategoriesBean)) {
                return false;
            }
        }
        else if (ImageListModel.ImageItem.class.equals(clazz)) {
            ImageListModel.ImageItem csrc = (ImageListModel.ImageItem) o1;
            ImageListModel.ImageItem cdst = (ImageListModel.ImageItem) o2;

            // != is a value test for a primitive member and an identity test for a reference
            // member. The hash multiplies all three of these members by 1000, so each is numeric.
            // imagePath, the key, is not compared.
            if (csrc.imageType != cdst.imageType) {
                return false;
            }
            if (csrc.imageWidth != cdst.imageWidth) {
                return false;
            }
            if (csrc.imageHeight != cdst.imageHeight) {
                return false;
            }
        }
        else if (TopicAdapter.TopicModel2.class.equals(clazz)) {
            // name and linkUrl go through deepEquals and type uses !=. id, the key, is not
            // compared. This branch is for TopicModel2 from the detail.adapter package, not for
            // the contentclassify TopicAdapter.Model further down.
            TopicAdapter.TopicModel2 csrc = (TopicAdapter.TopicModel2) o1;
            TopicAdapter.TopicModel2 cdst = (TopicAdapter.TopicModel2) o2;

            if (!deepEquals(csrc.name, cdst.name)) {
                return false;
            }
            if (!deepEquals(csrc.linkUrl, cdst.linkUrl)) {
                return false;
            }
            if (csrc.type != cdst.type) {
                return false;
            }
        }
        else if (RecordingOnTheListModel.class.equals(clazz)) {
            // All nine members go through deepEquals, so a null on one side against a value on the
            // other is a difference. index, the key, is not among them.
            RecordingOnTheListModel csrc = (RecordingOnTheListModel) o1;
            RecordingOnTheListModel cdst = (RecordingOnTheListModel) o2;

            if (!deepEquals(csrc.redirectUrl, cdst.redirectUrl)) {
                return false;
            }
            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
            if (!deepEquals(csrc.recordingTagList, cdst.recordingTagList)) {
                return false;
            }
            if (!deepEquals(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!deepEquals(csrc.recordingCover, cdst.recordingCover)) {
                return false;
            }
            if (!deepEquals(csrc.songName, cdst.songName)) {
                return false;
            }
            if (!deepEquals(csrc.songId, cdst.songId)) {
                return false;
            }
            if (!deepEquals(csrc.userId, cdst.userId)) {
                return false;
            }
            if (!deepEquals(csrc.userName, cdst.userName)) {
                return false;
            }
        }
        else if (TweetExhibitAdapter.TweetModel.class.equals(clazz)) {
            // The five members are compared with !=, so toggling a like or moving any one count by
            // one makes the two unequal. The hash adds the same five, each count times 1000 and
            // liked as 2335 or 1214.
            TweetExhibitAdapter.TweetModel csrc = (TweetExhibitAdapter.TweetModel) o1;
            TweetExhibitAdapter.TweetModel cdst = (TweetExhibitAdapter.TweetModel) o2;

            if (csrc.followState != cdst.followState) {
                return false;
            }
            if (csrc.liked != cdst.liked) {
                return false;
            }
            if (csrc.commentCount != cdst.commentCount) {
                return false;
            }
            if (csrc.repostCount != cdst.repostCount) {
                return false;
            }
            if (csrc.shareCount != cdst.shareCount) {
                return false;
            }
        }
        else if (ShareTypeComponent.Model.class.equals(clazz)) {
            // type and icon are compared and name, the key, is not.
            // ShareActionAdapter.ShareItemModel and ShareIconComponent.Model use the same two
            // members.
            ShareTypeComponent.Model csrc = (ShareTypeComponent.Model) o1;
            ShareTypeComponent.Model cdst = (ShareTypeComponent.Model) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (csrc.icon != cdst.icon) {
                return false;
            }
        }
        else if (ArtistSortItemBinder.Model.class.equals(clazz)) {
            ArtistSortItemBinder.Model csrc = (ArtistSortItemBinder.Model) o1;
            ArtistSortItemBinder.Model cdst = (ArtistSortItemBinder.Model) o2;

            if (!deepEquals(csrc.artist, cdst.artist)) {
                return false;
            }
        }
        else if (PlayDetailDelegate.PlayDetailModel.class.equals(clazz)) {
            // PlayDetailDelegate.PlayDetailModel is compared by content alone. hashCodeByClass has
            // no branch for this class, so hashCodeOf gives it -1.
            PlayDetailDelegate.PlayDetailModel csrc = (PlayDetailDelegate.PlayDetailModel) o1;
            PlayDetailDelegate.PlayDetailModel cdst = (PlayDetailDelegate.PlayDetailModel) o2;

            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (NewFansModel.class.equals(clazz)) {
            // userModels goes through deepEquals and isFollow uses !=, so following back alone is
            // a content change. RecommendPymkModel and SingleFollowAggregationModel compare the
            // same two members.
            NewFansModel csrc = (NewFansModel) o1;
            NewFansModel cdst = (NewFansModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (TrendLiveRecommendViewModel.class.equals(clazz)) {
            TrendLiveRecommendViewModel csrc = (TrendLiveRecommendViewModel) o1;
            TrendLiveRecommendViewModel cdst = (TrendLiveRecommendViewModel) o2;

            if (!deepEquals(csrc.livePartyList, cdst.livePartyList)) {
                return false;
            }
        }
        else if (MultiUserTemplateMessageModel.class.equals(clazz)) {
            // userModels and totalUserNum are compared. MultiFollowAggregationModel below checks
            // the same pair, but objects of the two classes never share a branch.
            MultiUserTemplateMessageModel csrc = (MultiUserTemplateMessageModel) o1;
            MultiUserTemplateMessageModel cdst = (MultiUserTemplateMessageModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (MultiFollowAggregationModel.class.equals(clazz)) {
            MultiFollowAggregationModel csrc = (MultiFollowAggregationModel) o1;
            MultiFollowAggregationModel cdst = (MultiFollowAggregationModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (PlayDetailAdItemProvider.PlayDetailAdModel.class.equals(clazz)) {
            // payload is compared through deepEquals, so the outcome depends on payload's runtime
            // class: its own branch here if it has one, else its equals(). The MagicAdModel and
            // AdItemModel branches compare payload the same way.
            PlayDetailAdItemProvider.PlayDetailAdModel csrc = (PlayDetailAdItemProvider.PlayDetailAdModel) o1;
            PlayDetailAdItemProvider.PlayDetailAdModel cdst = (PlayDetailAdItemProvider.PlayDetailAdModel) o2;

            if (!deepEquals(csrc.payload, cdst.payload)) {
                return false;
            }
        }
        else if (MagicAdDelegate.MagicAdModel.class.equals(clazz)) {
            MagicAdDelegate.MagicAdModel csrc = (MagicAdDelegate.MagicAdModel) o1;
            MagicAdDelegate.MagicAdModel cdst = (MagicAdDelegate.MagicAdModel) o2;

            if (!deepEquals(csrc.payload, cdst.payload)) {
                return false;
            }
        }
        else if (StarCollabModel.class.equals(clazz)) {
            // recordingId, recordingName and userModels all go through deepEquals in that order.
            // The first mismatch stops the checks before the user list is walked.
            StarCollabModel csrc = (StarCollabModel) o1;
            StarCollabModel cdst = (StarCollabModel) o2;

            if (!deepEquals(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (CheckableFriendComponent.CheckableFriendItem.class.equals(clazz)) {
            // name and avatar go through deepEquals, while checked and isGroup use !=. id, the
            // key, is not compared, so checking or unchecking a friend changes content under the
            // same key.
            CheckableFriendComponent.CheckableFriendItem csrc = (CheckableFriendComponent.CheckableFriendItem) o1;
            CheckableFriendComponent.CheckableFriendItem cdst = (CheckableFriendComponent.CheckableFriendItem) o2;

            if (!deepEquals(csrc.name, cdst.name)) {
                return false;
            }
            if (!deepEquals(csrc.avatar, cdst.avatar)) {
                return false;
            }
            if (csrc.checked != cdst.checked) {
                return false;
            }
            if (csrc.isGroup != cdst.isGroup) {
                return false;
            }
        }
        else if (SystemEnterBestSoloModel.class.equals(clazz)) {
            // recordingName is the only compared member. Two such messages with the same recording
            // name are equal however their other members differ.
            SystemEnterBestSoloModel csrc = (SystemEnterBestSoloModel) o1;
            SystemEnterBestSoloModel cdst = (SystemEnterBestSoloModel) o2;

            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (ReliveShareModel.class.equals(clazz)) {
            // userModels goes through deepEquals and coverNum uses !=. RelivePushModel compares
            // the same pair the same way.
            ReliveShareModel csrc = (ReliveShareModel) o1;
            ReliveShareModel cdst = (ReliveShareModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.coverNum != cdst.coverNum) {
                return false;
            }
        }
        else if (FamilyMessageDelegate.FamilyApplication.class.equals(clazz)) {
            // The three members go through deepEquals, so a null updateTime on one side against a
            // value on the other is a difference. user, the member getFieldValue returns for this
            // type, is not compared.
            FamilyMessageDelegate.FamilyApplication csrc = (FamilyMessageDelegate.FamilyApplication) o1;
            FamilyMessageDelegate.FamilyApplication cdst = (FamilyMessageDelegate.FamilyApplication) o2;

            if (!deepEquals(csrc.updateTime, cdst.updateTime)) {
                return false;
            }
            if (!deepEquals(csrc.familyId, cdst.familyId)) {
                return false;
            }
            if (!deepEquals(csrc.type, cdst.type)) {
                return false;
            }
        }
        else if (SystemEnterStarRankingModel.class.equals(clazz)) {
            // rankingNum, compared with !=, is the only member. SystemEnterGiftRankingModel
            // likewise compares rankingNum alone.
            SystemEnterStarRankingModel csrc = (SystemEnterStarRankingModel) o1;
            SystemEnterStarRankingModel cdst = (SystemEnterStarRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
        }
        else if (PlayListItemViewModel.class.equals(clazz)) {
            // Only mediaSrcEntity is compared, recursively through deepEquals; id, the key, is
            // not.
            PlayListItemViewModel csrc = (PlayListItemViewModel) o1;
            PlayListItemViewModel cdst = (PlayListItemViewModel) o2;

            if (!deepEquals(csrc.mediaSrcEntity, cdst.mediaSrcEntity)) {
                return false;
            }
        }
        else if (BlockedUserDelegate.Model.class.equals(clazz)) {
            // profileImage, stageName and verifiedInfoModel go through deepEquals and vipLevel
            // uses !=. id, the key, is not compared.
            BlockedUserDelegate.Model csrc = (BlockedUserDelegate.Model) o1;
            BlockedUserDelegate.Model cdst = (BlockedUserDelegate.Model) o2;

            if (!deepEquals(csrc.profileImage, cdst.profileImage)) {
                return false;
            }
            if (!deepEquals(csrc.stageName, cdst.stageName)) {
                return false;
            }
            if (!deepEquals(csrc.verifiedInfoModel, cdst.verifiedInfoModel)) {
                return false;
            }
            if (csrc.vipLevel != cdst.vipLevel) {
                return false;
            }
        }
        else if (StickyTitleComponent.StickyTitleItem.class.equals(clazz)) {
            // extra is the only member compared. title, the key, can differ and the two still
            // compare equal.
            StickyTitleComponent.StickyTitleItem csrc = (StickyTitleComponent.StickyTitleItem) o1;
            StickyTitleComponent.StickyTitleItem cdst = (StickyTitleComponent.StickyTitleItem) o2;

            if (!deepEquals(csrc.extra, cdst.extra)) {
                return false;
            }
        }
        else if (CommentTemplateMessageModel.class.equals(clazz)) {
            // userModels and comment are compared. comment recurses through deepEquals, so it
            // follows its own class's branch if one exists.
            CommentTemplateMessageModel csrc = (CommentTemplateMessageModel) o1;
            CommentTemplateMessageModel cdst = (CommentTemplateMessageModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.comment, cdst.comment)) {
                return false;
            }
        }
        else if (TagLabelDelegate.Model.class.equals(clazz)) {
            // TagLabelDelegate.Model, LabelItemBinder.Model, VerticalLabelBinder.Model,
            // HorizontalLabelBinder.Model and ArtistLabelDelegate.Model each compare only label.
            TagLabelDelegate.Model csrc = (TagLabelDelegate.Model) o1;
            TagLabelDelegate.Model cdst = (TagLabelDelegate.Model) o2;

            if (!deepEquals(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (PopularSingerDelegate.Model.class.equals(clazz)) {
            // PopularSingerDelegate.Model, ArtistSortItemBinder.Model and LetterItemBinder.Model
            // each compare only artist. id, the PopularSingerDelegate key, is not compared.
            PopularSingerDelegate.Model csrc = (PopularSingerDelegate.Model) o1;
            PopularSingerDelegate.Model cdst = (PopularSingerDelegate.Model) o2;

            if (!deepEquals(csrc.artist, cdst.artist)) {
                return false;
            }
        }
        else if (EnterShareRankingModel.class.equals(clazz)) {
            // SystemEnterShareRankingModel further down has the same three checks in the same
            // order: rankingNum, then recordingName, then actionUrl.
            EnterShareRankingModel csrc = (EnterShareRankingModel) o1;
            EnterShareRankingModel cdst = (EnterShareRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (NewRecordModel.class.equals(clazz)) {
            // userModels then recordingName. PostCollaborationModel, RepostRecordModel,
            // UserJoinCollaborationModel and FriendShareRecordingModel compare the same pair.
            NewRecordModel csrc = (NewRecordModel) o1;
            NewRecordModel cdst = (NewRecordModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (RecommendFacebookModel.class.equals(clazz)) {
            // userModels and recommendUserModels recurse through deepEquals and isFollow uses !=.
            // RecommendFollowModel has the same three checks.
            RecommendFacebookModel csrc = (RecommendFacebookModel) o1;
            RecommendFacebookModel cdst = (RecommendFacebookModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recommendUserModels, cdst.recommendUserModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (TrendTweetPublishBarViewModel.class.equals(clazz)) {
            // draftId, state and progress are compared with !=, so every progress update makes the
            // bar unequal to its previous copy. cover goes through deepEquals and its null and
            // class checks.
            TrendTweetPublishBarViewModel csrc = (TrendTweetPublishBarViewModel) o1;
            TrendTweetPublishBarViewModel cdst = (TrendTweetPublishBarViewModel) o2;

            if (csrc.draftId != cdst.draftId) {
                return false;
            }
            if (csrc.state != cdst.state) {
                return false;
            }
            if (!deepEquals(csrc.cover, cdst.cover)) {
                return false;
            }
            if (csrc.progress != cdst.progress) {
                return false;
            }
        }
        else if (VideoStarsGuideAdapter.VideoStarModel.class.equals(clazz)) {
            // position is part of equality, so the same star at another index compares unequal.
            // isSolo and the two URLs go through deepEquals, while count, enabled and position
            // use !=.
            VideoStarsGuideAdapter.VideoStarModel csrc = (VideoStarsGuideAdapter.VideoStarModel) o1;
            VideoStarsGuideAdapter.VideoStarModel cdst = (VideoStarsGuideAdapter.VideoStarModel) o2;

            if (!deepEquals(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!deepEquals(csrc.isSolo, cdst.isSolo)) {
                return false;
            }
            if (csrc.count != cdst.count) {
                return false;
            }
            if (csrc.enabled != cdst.enabled) {
                return false;
            }
            if (csrc.position != cdst.position) {
                return false;
            }
            if (!deepEquals(csrc.avatarUrl, cdst.avatarUrl)) {
                return false;
            }
        }
        else if (AvatarDelegate.Model.class.equals(clazz)) {
            // heightInPx uses != while decorationId and verifiedInfoModel go through deepEquals.
            // widthInPx, the key, is not compared.
            AvatarDelegate.Model csrc = (AvatarDelegate.Model) o1;
            AvatarDelegate.Model cdst = (AvatarDelegate.Model) o2;

            if (csrc.heightInPx != cdst.heightInPx) {
                return false;
            }
            if (!deepEquals(csrc.decorationId, cdst.decorationId)) {
                return false;
            }
            if (!deepEquals(csrc.verifiedInfoModel, cdst.verifiedInfoModel)) {
                return false;
            }
        }
        else if (AskVoterStartModel.class.equals(clazz)) {
            // content and actionUrl, both through deepEquals. AskVoterProgressModel compares the
            // same two members.
            AskVoterStartModel csrc = (AskVoterStartModel) o1;
            AskVoterStartModel cdst = (AskVoterStartModel) o2;

            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TrendRecordingPublishBarViewModel.class.equals(clazz)) {
            // state and progress use != and cover goes through deepEquals. recordingDbId, the key,
            // is not compared, and unlike the tweet bar there is no draftId check.
            TrendRecordingPublishBarViewModel csrc = (TrendRecordingPublishBarViewModel) o1;
            TrendRecordingPublishBarViewModel cdst = (TrendRecordingPublishBarViewModel) o2;

            if (csrc.state != cdst.state) {
                return false;
            }
            if (!deepEquals(csrc.cover, cdst.cover)) {
                return false;
            }
            if (csrc.progress != cdst.progress) {
                return false;
            }
        }
        else if (LikeRecordImageModel.class.equals(clazz)) {
            // recordingName, userModels and objectList are compared in that order. A difference in
            // the first stops the checks before the lists are walked.
            LikeRecordImageModel csrc = (LikeRecordImageModel) o1;
            LikeRecordImageModel cdst = (LikeRecordImageModel) o2;

            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.objectList, cdst.objectList)) {
                return false;
            }
        }
        else if (PostCollaborationModel.class.equals(clazz)) {
            PostCollaborationModel csrc = (PostCollaborationModel) o1;
            PostCollaborationModel cdst = (PostCollaborationModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (MessageLiveModel.class.equals(clazz)) {
            // userModels, actionUrl and content are compared, the same three members
            // MessageKtvModel compares.
            MessageLiveModel csrc = (MessageLiveModel) o1;
            MessageLiveModel cdst = (MessageLiveModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (AudioExhibitAdapter.AudioExhibitModel.class.equals(clazz)) {
            // All five members use !=. tweetId, the key, is not compared.
            // ExhibitVideoBinder.VideoModel further down has the same five checks.
            AudioExhibitAdapter.AudioExhibitModel csrc = (AudioExhibitAdapter.AudioExhibitModel) o1;
            AudioExhibitAdapter.AudioExhibitModel cdst = (AudioExhibitAdapter.AudioExhibitModel) o2;

            if (csrc.followFlags != cdst.followFlags) {
                return false;
            }
            if (csrc.liked != cdst.liked) {
                return false;
            }
            if (csrc.commentNum != cdst.commentNum) {
                return false;
            }
            if (csrc.repostNum != cdst.repostNum) {
                return false;
            }
            if (csrc.shareNum != cdst.shareNum) {
                return false;
            }
        }
        else if (MomentsHeaderCountViewModel.class.equals(clazz)) {
            // totalCount and isSupportSearch use != and userID goes through deepEquals, so the
            // count rising by one is a difference.
            MomentsHeaderCountViewModel csrc = (MomentsHeaderCountViewModel) o1;
            MomentsHeaderCountViewModel cdst = (MomentsHeaderCountViewModel) o2;

            if (csrc.totalCount != cdst.totalCount) {
                return false;
            }
            if (csrc.isSupportSearch != cdst.isSupportSearch) {
                return false;
            }
            if (!deepEquals(csrc.userID, cdst.userID)) {
                return false;
            }
        }
        else if (TrendNearByRecordingViewModel.class.equals(clazz)) {
            // This branch follows TrendRecordingViewModel's except that it has no userShared,
            // isShowed or isShared checks and tests isClicked instead. Clicking an item alone
            // therefore changes its content.
            TrendNearByRecordingViewModel csrc = (TrendNearByRecordingViewModel) o1;
            TrendNearByRecordingViewModel cdst = (TrendNearByRecordingViewModel) o2;

            if (!deepEquals(csrc.recording, cdst.recording)) {
                return false;
            }
            if (!deepEquals(csrc.user, cdst.user)) {
                return false;
            }
            if (!deepEquals(csrc.song, cdst.song)) {
                return false;
            }
            if (!deepEquals(csrc.sharedByUserModel, cdst.sharedByUserModel)) {
                return false;
            }
            if (!deepEquals(csrc.invitedUserModel, cdst.invitedUserModel)) {
                return false;
            }
            if (!deepEquals(csrc.contest, cdst.contest)) {
                return false;
            }
            if (!deepEquals(csrc.starModel, cdst.starModel)) {
                return false;
            }
            if (!deepEquals(csrc.usherModel, cdst.usherModel)) {
                return false;
            }
            if (csrc.singSongRank != cdst.singSongRank) {
                return false;
            }
            if (!deepEquals(csrc.rankTags, cdst.rankTags)) {
                return false;
            }
            if (!deepEquals(csrc.rankTagInfo, cdst.rankTagInfo)) {
                return false;
            }
            if (csrc.isClicked != cdst.isClicked) {
                return false;
            }
            if (!deepEquals(csrc.containerType, cdst.containerType)) {
                return false;
            }
        }
        else if (RepostRecordModel.class.equals(clazz)) {
            RepostRecordModel csrc = (RepostRecordModel) o1;
            RepostRecordModel cdst = (RepostRecordModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (SystemEnterShareRankingModel.class.equals(clazz)) {
            SystemEnterShareRankingModel csrc = (SystemEnterShareRankingModel) o1;
            SystemEnterShareRankingModel cdst = (SystemEnterShareRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TopicRankComponent.Model.class.equals(clazz)) {
            // name and actionUrl go through deepEquals and popNum uses !=. topicId, the key, is
            // not compared.
            TopicRankComponent.Model csrc = (TopicRankComponent.Model) o1;
            TopicRankComponent.Model cdst = (TopicRankComponent.Model) o2;

            if (!deepEquals(csrc.name, cdst.name)) {
                return false;
            }
            if (csrc.popNum != cdst.popNum) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TrendTweetMusicViewModel.class.equals(clazz)) {
            // Only theMusic is compared. It recurses through deepEquals, so its own class's
            // branch, if any, picks the members that matter.
            TrendTweetMusicViewModel csrc = (TrendTweetMusicViewModel) o1;
            TrendTweetMusicViewModel cdst = (TrendTweetMusicViewModel) o2;

            if (!deepEquals(csrc.theMusic, cdst.theMusic)) {
                return false;
            }
        }
        else if (TrendBaseTweetViewModel.class.equals(clazz)) {
            // Six members, all through deepEquals. Any of them that is a List is walked element by
            // element in order, so reordering comments is a difference.
            TrendBaseTweetViewModel csrc = (TrendBaseTweetViewModel) o1;
            TrendBaseTweetViewModel cdst = (TrendBaseTweetViewModel) o2;

            if (!deepEquals(csrc.tweetSymbol, cdst.tweetSymbol)) {
                return false;
            }
            if (!deepEquals(csrc.mvPhotos, cdst.mvPhotos)) {
                return false;
            }
            if (!deepEquals(csrc.comments, cdst.comments)) {
                return false;
            }
            if (!deepEquals(csrc.recommendReason, cdst.recommendReason)) {
                return false;
            }
            if (!deepEquals(csrc.commentList, cdst.commentList)) {
                return false;
            }
            if (!deepEquals(csrc.tweetExtra, cdst.tweetExtra)) {
                return false;
            }
        }
        else if (LabelItemBinder.Model.class.equals(clazz)) {
            LabelItemBinder.Model csrc = (LabelItemBinder.Model) o1;
            LabelItemBinder.Model cdst = (LabelItemBinder.Model) o2;

            if (!deepEquals(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (VerticalLabelBinder.Model.class.equals(clazz)) {
            VerticalLabelBinder.Model csrc = (VerticalLabelBinder.Model) o1;
            VerticalLabelBinder.Model cdst = (VerticalLabelBinder.Model) o2;

            if (!deepEquals(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (SongOnTrendingModel.class.equals(clazz)) {
            SongOnTrendingModel csrc = (SongOnTrendingModel) o1;
            SongOnTrendingModel cdst = (SongOnTrendingModel) o2;

            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (ReplyRecordCommentModel.class.equals(clazz)) {
            ReplyRecordCommentModel csrc = (ReplyRecordCommentModel) o1;
            ReplyRecordCommentModel cdst = (ReplyRecordCommentModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (TagDetailDelegate.Model.class.equals(clazz)) {
            // id and coverUrl go through deepEquals and type uses !=. index, the key, is not
            // compared.
            TagDetailDelegate.Model csrc = (TagDetailDelegate.Model) o1;
            TagDetailDelegate.Model cdst = (TagDetailDelegate.Model) o2;

            if (!deepEquals(csrc.id, cdst.id)) {
                return false;
            }
            if (!deepEquals(csrc.coverUrl, cdst.coverUrl)) {
                return false;
            }
            if (csrc.type != cdst.type) {
                return false;
            }
        }
        else if (StickerAdapter.StickerModel2.class.equals(clazz)) {
            // isSelect goes through deepEquals. The hash null-checks it, so it is a reference, and
            // a null isSelect against Boolean.FALSE is a difference.
            StickerAdapter.StickerModel2 csrc = (StickerAdapter.StickerModel2) o1;
            StickerAdapter.StickerModel2 cdst = (StickerAdapter.StickerModel2) o2;

            if (!deepEquals(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!deepEquals(csrc.isSelect, cdst.isSelect)) {
                return false;
            }
        }
        else if (MentionedByFriendModel.class.equals(clazz)) {
            // contextType, userModels and text are compared, all through deepEquals.
            MentionedByFriendModel csrc = (MentionedByFriendModel) o1;
            MentionedByFriendModel cdst = (MentionedByFriendModel) o2;

            if (!deepEquals(csrc.contextType, cdst.contextType)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.text, cdst.text)) {
                return false;
            }
        }
        else if (BannerDelegate.BannerModel.class.equals(clazz)) {
            // Only banners is compared; uniqueKey, the key, is not.
            BannerDelegate.BannerModel csrc = (BannerDelegate.BannerModel) o1;
            BannerDelegate.BannerModel cdst = (BannerDelegate.BannerModel) o2;

            if (!deepEquals(csrc.banners, cdst.banners)) {
                return false;
            }
        }
        else if (SingSongComponent.Model.class.equals(clazz)) {
            // song and songListName go through deepEquals, while pageSize and position use !=. The
            // same song at another position therefore compares unequal.
            SingSongComponent.Model csrc = (SingSongComponent.Model) o1;
            SingSongComponent.Model cdst = (SingSongComponent.Model) o2;

            if (!deepEquals(csrc.song, cdst.song)) {
                return false;
            }
            if (csrc.pageSize != cdst.pageSize) {
                return false;
            }
            if (csrc.position != cdst.position) {
                return false;
            }
            if (!deepEquals(csrc.songListName, cdst.songListName)) {
                return false;
            }
        }
        else if (LetterItemBinder.Model.class.equals(clazz)) {
            LetterItemBinder.Model csrc = (LetterItemBinder.Model) o1;
            LetterItemBinder.Model cdst = (LetterItemBinder.Model) o2;

            if (!deepEquals(csrc.artist, cdst.artist)) {
                return false;
            }
        }
        else if (ExhibitEmptyComponent.ExhibitEmptyModel.class.equals(clazz)) {
            // showEmpty is the only member compared. getFieldValue gives every instance the key
            // -1, so this flag is the whole difference between two of them.
            ExhibitEmptyComponent.ExhibitEmptyModel csrc = (ExhibitEmptyComponent.ExhibitEmptyModel) o1;
            ExhibitEmptyComponent.ExhibitEmptyModel cdst = (ExhibitEmptyComponent.ExhibitEmptyModel) o2;

            if (csrc.showEmpty != cdst.showEmpty) {
                return false;
            }
        }
        else if (BaseTweetMessageModel.class.equals(clazz)) {
            // actionUrl is the only member compared for BaseTweetMessageModel, so two messages
            // with equal action URLs are equal here.
            BaseTweetMessageModel csrc = (BaseTweetMessageModel) o1;
            BaseTweetMessageModel cdst = (BaseTweetMessageModel) o2;

            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (TrendGuideViewModel.class.equals(clazz)) {
            // guideCard is the only member compared; id, the key, is not.
            TrendGuideViewModel csrc = (TrendGuideViewModel) o1;
            TrendGuideViewModel cdst = (TrendGuideViewModel) o2;

            if (!deepEquals(csrc.guideCard, cdst.guideCard)) {
                return false;
            }
        }
        else if (PymkTitleComponent.PymkTitleModel.class.equals(clazz)) {
            // title and subtitle are compared, and title is also the key.
            PymkTitleComponent.PymkTitleModel csrc = (PymkTitleComponent.PymkTitleModel) o1;
            PymkTitleComponent.PymkTitleModel cdst = (PymkTitleComponent.PymkTitleModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.subtitle, cdst.subtitle)) {
                return false;
            }
        }
        else if (SystemCommonModel.class.equals(clazz)) {
            // styleType is the only field compared with !=. The rest, including isFollowed, isRead
            // and isShowSpaceLine, go through deepEquals, so a null on one side against a value
            // on the other is unequal. Any field of primitive type passed that way is autoboxed
            // and compared by the boxed type's equals().
            SystemCommonModel csrc = (SystemCommonModel) o1;
            SystemCommonModel cdst = (SystemCommonModel) o2;

            if (csrc.styleType != cdst.styleType) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.buttonValue, cdst.buttonValue)) {
                return false;
            }
            if (!deepEquals(csrc.isFollowed, cdst.isFollowed)) {
                return false;
            }
            if (!deepEquals(csrc.followUserId, cdst.followUserId)) {
                return false;
            }
            if (!deepEquals(csrc.recordingCover, cdst.recordingCover)) {
                return false;
            }
            if (!deepEquals(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!deepEquals(csrc.updateTime, cdst.updateTime)) {
                return false;
            }
            if (!deepEquals(csrc.isRead, cdst.isRead)) {
                return false;
            }
            if (!deepEquals(csrc.isShowSpaceLine, cdst.isShowSpaceLine)) {
                return false;
            }
        }
        else if (SingerListDelegate.Model.class.equals(clazz)) {
            // singers is the only member compared, element by element in order if it is a List.
            SingerListDelegate.Model csrc = (SingerListDelegate.Model) o1;
            SingerListDelegate.Model cdst = (SingerListDelegate.Model) o2;

            if (!deepEquals(csrc.singers, cdst.singers)) {
                return false;
            }
        }
        else if (ShareActionAdapter.ShareItemModel.class.equals(clazz)) {
            // type and icon use !=; name, the key, is not compared.
            ShareActionAdapter.ShareItemModel csrc = (ShareActionAdapter.ShareItemModel) o1;
            ShareActionAdapter.ShareItemModel cdst = (ShareActionAdapter.ShareItemModel) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (csrc.icon != cdst.icon) {
                return false;
            }
        }
        else if (TrendConnectAdapter.ConnectItem.class.equals(clazz)) {
            // connect is the only member compared. The member named key, which getFieldValue
            // returns, is not.
            TrendConnectAdapter.ConnectItem csrc = (TrendConnectAdapter.ConnectItem) o1;
            TrendConnectAdapter.ConnectItem cdst = (TrendConnectAdapter.ConnectItem) o2;

            if (!deepEquals(csrc.connect, cdst.connect)) {
                return false;
            }
        }
        else if (TrendHotTopicViewModel.class.equals(clazz)) {
            // title, actionUrl, actionText and recommendList are compared.
            // TrendPYMKVerticalViewModel and TrendPYMKViewModel compare the same four.
            TrendHotTopicViewModel csrc = (TrendHotTopicViewModel) o1;
            TrendHotTopicViewModel cdst = (TrendHotTopicViewModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.actionText, cdst.actionText)) {
                return false;
            }
            if (!deepEquals(csrc.recommendList, cdst.recommendList)) {
                return false;
            }
        }
        else if (TrendPYMKVerticalViewModel.class.equals(clazz)) {
            TrendPYMKVerticalViewModel csrc = (TrendPYMKVerticalViewModel) o1;
            TrendPYMKVerticalViewModel cdst = (TrendPYMKVerticalViewModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.actionText, cdst.actionText)) {
                return false;
            }
            if (!deepEquals(csrc.recommendList, cdst.recommendList)) {
                return false;
            }
        }
        else if (TrendTabLabelViewModel.class.equals(clazz)) {
            TrendTabLabelViewModel csrc = (TrendTabLabelViewModel) o1;
            TrendTabLabelViewModel cdst = (TrendTabLabelViewModel) o2;

            // If tabLabels is a List or an array, it is walked element by element in order.
            // currentIndex goes through deepEquals as well, so a change of selected tab alone is
            // a difference.
            if (!deepEquals(csrc.tabLabels, cdst.tabLabels)) {
                return false;
            }
            if (!deepEquals(csrc.currentIndex, cdst.currentIndex)) {
                return false;
            }
        }
        else if (ImageModel.class.equals(clazz)) {
            // recordingId and recordingCover are compared, both through deepEquals.
            ImageModel csrc = (ImageModel) o1;
            ImageModel cdst = (ImageModel) o2;

            if (!deepEquals(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (!deepEquals(csrc.recordingCover, cdst.recordingCover)) {
                return false;
            }
        }
        else if (InvitedCollaborationModel.class.equals(clazz)) {
            // userModels, recordingName and recordingId are compared, all through deepEquals.
            InvitedCollaborationModel csrc = (InvitedCollaborationModel) o1;
            InvitedCollaborationModel cdst = (InvitedCollaborationModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
        }
        else if (SingleFollowAggregationModel.class.equals(clazz)) {
            SingleFollowAggregationModel csrc = (SingleFollowAggregationModel) o1;
            SingleFollowAggregationModel cdst = (SingleFollowAggregationModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (PlayDetailFooterDelegate.FooterModel.class.equals(clazz)) {
            // title goes through deepEquals and count uses !=.
            PlayDetailFooterDelegate.FooterModel csrc = (PlayDetailFooterDelegate.FooterModel) o1;
            PlayDetailFooterDelegate.FooterModel cdst = (PlayDetailFooterDelegate.FooterModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (csrc.count != cdst.count) {
                return false;
            }
        }
        else if (AskVotesAgainModel.class.equals(clazz)) {
            // Only userModels is compared. AskFollowerVotesModel also compares userModels alone.
            AskVotesAgainModel csrc = (AskVotesAgainModel) o1;
            AskVotesAgainModel cdst = (AskVotesAgainModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (RecommendBinder.RecommendModel.class.equals(clazz)) {
            // Eight members are compared. name, avatarUrl, verifiedInfo, reason and traceId go
            // through deepEquals, while following, highlighted and exposed use !=. targetId, the
            // key, is not compared, so marking an item exposed alone is a content change.
            RecommendBinder.RecommendModel csrc = (RecommendBinder.RecommendModel) o1;
            RecommendBinder.RecommendModel cdst = (RecommendBinder.RecommendModel) o2;

            if (!deepEquals(csrc.name, cdst.name)) {
                return false;
            }
            if (!deepEquals(csrc.avatarUrl, cdst.avatarUrl)) {
                return false;
            }
            if (!deepEquals(csrc.verifiedInfo, cdst.verifiedInfo)) {
                return false;
            }
            if (csrc.following != cdst.following) {
                return false;
            }
            if (!deepEquals(csrc.reason, cdst.reason)) {
                return false;
            }
            if (csrc.highlighted != cdst.highlighted) {
                return false;
            }
            if (csrc.exposed != cdst.exposed) {
                return false;
            }
            if (!deepEquals(csrc.traceId, cdst.traceId)) {
                return false;
            }
        }
        else if (HorizontalLabelBinder.Model.class.equals(clazz)) {
            HorizontalLabelBinder.Model csrc = (HorizontalLabelBinder.Model) o1;
            HorizontalLabelBinder.Model cdst = (HorizontalLabelBinder.Model) o2;

            if (!deepEquals(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (EnterGiftRankingModel.class.equals(clazz)) {
            EnterGiftRankingModel csrc = (EnterGiftRankingModel) o1;
            EnterGiftRankingModel cdst = (EnterGiftRankingModel) o2;

            // rankingNum goes through deepEquals here. The System*RankingModel branches and
            // EnterShareRankingModel compare their rankingNum with != instead.
            if (!deepEquals(csrc.rankingNum, cdst.rankingNum)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (CommentPraisedModel.class.equals(clazz)) {
            CommentPraisedModel csrc = (CommentPraisedModel) o1;
            CommentPraisedModel cdst = (CommentPraisedModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (UserRankRecordingBinder.Model.class.equals(clazz)) {
            // cover, title, tagList and timestamp go through deepEquals. The hash null-checks
            // timestamp, so it is a reference compared by its own equals(). isTagExpanded uses !=.
            UserRankRecordingBinder.Model csrc = (UserRankRecordingBinder.Model) o1;
            UserRankRecordingBinder.Model cdst = (UserRankRecordingBinder.Model) o2;

            if (!deepEquals(csrc.cover, cdst.cover)) {
                return false;
            }
            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.tagList, cdst.tagList)) {
                return false;
            }
            if (!deepEquals(csrc.timestamp, cdst.timestamp)) {
                return false;
            }
            if (csrc.isTagExpanded != cdst.isTagExpanded) {
                return false;
            }
        }
        else if (ExhibitVideoBinder.VideoModel.class.equals(clazz)) {
            // These are the same five != checks as AudioExhibitAdapter.AudioExhibitModel. tweetId,
            // the key, is not compared.
            ExhibitVideoBinder.VideoModel csrc = (ExhibitVideoBinder.VideoModel) o1;
            ExhibitVideoBinder.VideoModel cdst = (ExhibitVideoBinder.VideoModel) o2;

            if (csrc.followFlags != cdst.followFlags) {
                return false;
            }
            if (csrc.liked != cdst.liked) {
                return false;
            }
            if (csrc.commentNum != cdst.commentNum) {
                return false;
            }
            if (csrc.repostNum != cdst.repostNum) {
                return false;
            }
            if (csrc.shareNum != cdst.shareNum) {
                return false;
            }
        }
        else if (EntranceItemDelegate.Model.class.equals(clazz)) {
            // id, imageUrl and name are compared through deepEquals; index, the key, is not.
            EntranceItemDelegate.Model csrc = (EntranceItemDelegate.Model) o1;
            EntranceItemDelegate.Model cdst = (EntranceItemDelegate.Model) o2;

            if (!deepEquals(csrc.id, cdst.id)) {
                return false;
            }
            if (!deepEquals(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!deepEquals(csrc.name, cdst.name)) {
                return false;
            }
        }
        else if (MultiGiftModel.class.equals(clazz)) {
            // coverNum goes through deepEquals here, whereas the ReliveShareModel and
            // RelivePushModel branches compare their coverNum with !=.
            MultiGiftModel csrc = (MultiGiftModel) o1;
            MultiGiftModel cdst = (MultiGiftModel) o2;

            if (!deepEquals(csrc.coverNum, cdst.coverNum)) {
                return false;
            }
            if (!deepEquals(csrc.giftInfoModels, cdst.giftInfoModels)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingInfoModels, cdst.recordingInfoModels)) {
                return false;
            }
        }
        else if (SendPostAdapter.SendPostModel.class.equals(clazz)) {
            // title and coverUrl go through deepEquals while playCount and isPrivate use !=. key,
            // the member getFieldValue returns, is not compared.
            SendPostAdapter.SendPostModel csrc = (SendPostAdapter.SendPostModel) o1;
            SendPostAdapter.SendPostModel cdst = (SendPostAdapter.SendPostModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (csrc.playCount != cdst.playCount) {
                return false;
            }
            if (csrc.isPrivate != cdst.isPrivate) {
                return false;
            }
            if (!deepEquals(csrc.coverUrl, cdst.coverUrl)) {
                return false;
            }
            // tweet recurses through deepEquals, so its own branch, if any, decides which of its
            // fields matter here.
            if (!deepEquals(csrc.tweet, cdst.tweet)) {
                return false;
            }
        }
        else if (FollowUserModel.class.equals(clazz)) {
            // userNum, userModels and objectModels all go through deepEquals. The hash null-checks
            // userNum, so it is a reference.
            FollowUserModel csrc = (FollowUserModel) o1;
            FollowUserModel cdst = (FollowUserModel) o2;

            if (!deepEquals(csrc.userNum, cdst.userNum)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.objectModels, cdst.objectModels)) {
                return false;
            }
        }
        else if (RecommendFollowModel.class.equals(clazz)) {
            RecommendFollowModel csrc = (RecommendFollowModel) o1;
            RecommendFollowModel cdst = (RecommendFollowModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recommendUserModels, cdst.recommendUserModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (EnterStarRankingModel.class.equals(clazz)) {
            EnterStarRankingModel csrc = (EnterStarRankingModel) o1;
            EnterStarRankingModel cdst = (EnterStarRankingModel) o2;

            // As in the EnterGiftRankingModel branch, rankingNum goes through deepEquals rather
            // than !=.
            if (!deepEquals(csrc.rankingNum, cdst.rankingNum)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (CommentTitleAdapter.CommentTitleModel.class.equals(clazz)) {
            // count is compared alone, and it is also the key.
            CommentTitleAdapter.CommentTitleModel csrc = (CommentTitleAdapter.CommentTitleModel) o1;
            CommentTitleAdapter.CommentTitleModel cdst = (CommentTitleAdapter.CommentTitleModel) o2;

            if (csrc.count != cdst.count) {
                return false;
            }
        }
        else if (SingCommonSongDelegate.Model.class.equals(clazz)) {
            // song is the only member compared.
            SingCommonSongDelegate.Model csrc = (SingCommonSongDelegate.Model) o1;
            SingCommonSongDelegate.Model cdst = (SingCommonSongDelegate.Model) o2;

            if (!deepEquals(csrc.song, cdst.song)) {
                return false;
            }
        }
        else if (TrendTweetImageViewModel.class.equals(clazz)) {
            // images is the only member compared. If it is a List, adding or reordering an image
            // is a difference.
            TrendTweetImageViewModel csrc = (TrendTweetImageViewModel) o1;
            TrendTweetImageViewModel cdst = (TrendTweetImageViewModel) o2;

            if (!deepEquals(csrc.images, cdst.images)) {
                return false;
            }
        }
        else if (AskFollowerVotesModel.class.equals(clazz)) {
            AskFollowerVotesModel csrc = (AskFollowerVotesModel) o1;
            AskFollowerVotesModel cdst = (AskFollowerVotesModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
        }
        else if (RelivePushModel.class.equals(clazz)) {
            // userModels is compared through deepEquals and coverNum with !=, as in
            // ReliveShareModel.
            RelivePushModel csrc = (RelivePushModel) o1;
            RelivePushModel cdst = (RelivePushModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.coverNum != cdst.coverNum) {
                return false;
            }
        }
        else if (SongCategoriesItemBinder.Model.class.equals(clazz)) {
            SongCategoriesItemBinder.Model csrc = (SongCategoriesItemBinder.Model) o1;
            SongCategoriesItemBinder.Model cdst = (SongCategoriesItemBinder.Model) o2;

            if (!deepEquals(csrc.singCategoriesBean, cdst.singCategoriesBean)) {
                return false;
            }
        }
        else if (GeneralMessageModel.class.equals(clazz)) {
            GeneralMessageModel csrc = (GeneralMessageModel) o1;
            GeneralMessageModel cdst = (GeneralMessageModel) o2;

            // user, button and image recurse through deepEquals, each compared by its own branch
            // if its class has one. originText and actionUrl complete the list.
            if (!deepEquals(csrc.user, cdst.user)) {
                return false;
            }
            if (!deepEquals(csrc.button, cdst.button)) {
                return false;
            }
            if (!deepEquals(csrc.image, cdst.image)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.originText, cdst.originText)) {
                return false;
            }
        }
        else if (RecordingSharedModel.class.equals(clazz)) {
            // userModels is compared first, then totalUserNum with !=, then recordingName.
            RecordingSharedModel csrc = (RecordingSharedModel) o1;
            RecordingSharedModel cdst = (RecordingSharedModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (AskVoterProgressModel.class.equals(clazz)) {
            AskVoterProgressModel csrc = (AskVoterProgressModel) o1;
            AskVoterProgressModel cdst = (AskVoterProgressModel) o2;

            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
        }
        else if (LocationAdapter.LocationModel.class.equals(clazz)) {
            // latitude and longitude go through deepEquals, so they compare by their runtime
            // type's equals(). selected uses !=, so toggling it alone makes two locations with the
            // same coordinates differ.
            LocationAdapter.LocationModel csrc = (LocationAdapter.LocationModel) o1;
            LocationAdapter.LocationModel cdst = (LocationAdapter.LocationModel) o2;

            if (!deepEquals(csrc.latitude, cdst.latitude)) {
                return false;
            }
            if (!deepEquals(csrc.longitude, cdst.longitude)) {
                return false;
            }
            if (!deepEquals(csrc.city, cdst.city)) {
                return false;
            }
            if (!deepEquals(csrc.subCity, cdst.subCity)) {
                return false;
            }
            if (csrc.selected != cdst.selected) {
                return false;
            }
        }
        else if (RecommendPymkModel.class.equals(clazz)) {
            RecommendPymkModel csrc = (RecommendPymkModel) o1;
            RecommendPymkModel cdst = (RecommendPymkModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.isFollow != cdst.isFollow) {
                return false;
            }
        }
        else if (SystemEnterGiftRankingModel.class.equals(clazz)) {
            // rankingNum compared with != is the whole comparison.
            SystemEnterGiftRankingModel csrc = (SystemEnterGiftRankingModel) o1;
            SystemEnterGiftRankingModel cdst = (SystemEnterGiftRankingModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
        }
        else if (CategoryAdapter.CategoryModel.class.equals(clazz)) {
            // category is the only member compared; index, the key, is not.
            CategoryAdapter.CategoryModel csrc = (CategoryAdapter.CategoryModel) o1;
            CategoryAdapter.CategoryModel cdst = (CategoryAdapter.CategoryModel) o2;

            if (!deepEquals(csrc.category, cdst.category)) {
                return false;
            }
        }
        else if (PostRecordCommentModel.class.equals(clazz)) {
            PostRecordCommentModel csrc = (PostRecordCommentModel) o1;
            PostRecordCommentModel cdst = (PostRecordCommentModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (AdItemDelegate.AdItemModel.class.equals(clazz)) {
            // AdItemDelegate.AdItemModel compares payload through deepEquals. It is a different
            // class from AdItemComponent.AdItemModel, which getFieldValue keys by value.
            AdItemDelegate.AdItemModel csrc = (AdItemDelegate.AdItemModel) o1;
            AdItemDelegate.AdItemModel cdst = (AdItemDelegate.AdItemModel) o2;

            if (!deepEquals(csrc.payload, cdst.payload)) {
                return false;
            }
        }
        else if (LikeRecordMultiImageModel.class.equals(clazz)) {
            // recordingNum, userModels and recordingInfoModels go through deepEquals. The hash
            // null-checks recordingNum, so it is a reference and compares by its own equals().
            LikeRecordMultiImageModel csrc = (LikeRecordMultiImageModel) o1;
            LikeRecordMultiImageModel cdst = (LikeRecordMultiImageModel) o2;

            if (!deepEquals(csrc.recordingNum, cdst.recordingNum)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingInfoModels, cdst.recordingInfoModels)) {
                return false;
            }
        }
        else if (PraiseRecordCommentModel.class.equals(clazz)) {
            // commentNum, userModels, recordingName and commentContent are compared.
            // ReplyCommentAggregationModel compares the same four in the same order.
            PraiseRecordCommentModel csrc = (PraiseRecordCommentModel) o1;
            PraiseRecordCommentModel cdst = (PraiseRecordCommentModel) o2;

            if (!deepEquals(csrc.commentNum, cdst.commentNum)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (ReceiveGiftAggregationModel.class.equals(clazz)) {
            // userModels, giftModels, songName and recordingId are compared, all through
            // deepEquals.
            ReceiveGiftAggregationModel csrc = (ReceiveGiftAggregationModel) o1;
            ReceiveGiftAggregationModel cdst = (ReceiveGiftAggregationModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.giftModels, cdst.giftModels)) {
                return false;
            }
            if (!deepEquals(csrc.songName, cdst.songName)) {
                return false;
            }
            if (!deepEquals(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
        }
        else if (VocalTemplateMessageModel.class.equals(clazz)) {
            // userModels and songName go through deepEquals and totalUserNum uses !=.
            VocalTemplateMessageModel csrc = (VocalTemplateMessageModel) o1;
            VocalTemplateMessageModel cdst = (VocalTemplateMessageModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.songName, cdst.songName)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (FreeGiftModel.class.equals(clazz)) {
            // currentGiftNum and totalGiftNum use !=, so going from 2 of 5 to 3 of 5 is a
            // difference.
            FreeGiftModel csrc = (FreeGiftModel) o1;
            FreeGiftModel cdst = (FreeGiftModel) o2;

            if (csrc.currentGiftNum != cdst.currentGiftNum) {
                return false;
            }
            if (csrc.totalGiftNum != cdst.totalGiftNum) {
                return false;
            }
        }
        else if (com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model.class.equals(clazz)) {
            // wrappedSpannable goes through deepEquals, so it is compared by its runtime class's
            // own equals() unless that class has a branch here. isNew uses !=.
            com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model csrc = (com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) o1;
            com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model cdst = (com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) o2;

            if (!deepEquals(csrc.topicContent, cdst.topicContent)) {
                return false;
            }
            if (!deepEquals(csrc.lightContent, cdst.lightContent)) {
                return false;
            }
            if (csrc.isNew != cdst.isNew) {
                return false;
            }
            if (!deepEquals(csrc.wrappedSpannable, cdst.wrappedSpannable)) {
                return false;
            }
        }
        else if (RecordingCommentedModel.class.equals(clazz)) {
            RecordingCommentedModel csrc = (RecordingCommentedModel) o1;
            RecordingCommentedModel cdst = (RecordingCommentedModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (SystemEnterSongTopModel.class.equals(clazz)) {
            // rankingNum uses != while recordingName and songId go through deepEquals.
            SystemEnterSongTopModel csrc = (SystemEnterSongTopModel) o1;
            SystemEnterSongTopModel cdst = (SystemEnterSongTopModel) o2;

            if (csrc.rankingNum != cdst.rankingNum) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.songId, cdst.songId)) {
                return false;
            }
        }
        else if (CommentAdapter.CommentModel.class.equals(clazz)) {
            // isLike, hasLikeAnimation and likeNum all use !=. id, the key, is not compared, so
            // the animation flag changing alone is a content change.
            CommentAdapter.CommentModel csrc = (CommentAdapter.CommentModel) o1;
            CommentAdapter.CommentModel cdst = (CommentAdapter.CommentModel) o2;

            if (csrc.isLike != cdst.isLike) {
                return false;
            }
            if (csrc.hasLikeAnimation != cdst.hasLikeAnimation) {
                return false;
            }
            if (csrc.likeNum != cdst.likeNum) {
                return false;
            }
        }
        else if (SongCategoryItemBinder.Model.class.equals(clazz)) {
            // type is compared with != and name, targetId and image through deepEquals.
            SongCategoryItemBinder.Model csrc = (SongCategoryItemBinder.Model) o1;
            SongCategoryItemBinder.Model cdst = (SongCategoryItemBinder.Model) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (!deepEquals(csrc.name, cdst.name)) {
                return false;
            }
            if (!deepEquals(csrc.targetId, cdst.targetId)) {
                return false;
            }
            if (!deepEquals(csrc.image, cdst.image)) {
                return false;
            }
        }
        else if (TrendSplitViewModel.class.equals(clazz)) {
            // title and desc are compared through deepEquals.
            TrendSplitViewModel csrc = (TrendSplitViewModel) o1;
            TrendSplitViewModel cdst = (TrendSplitViewModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.desc, cdst.desc)) {
                return false;
            }
        }
        else if (TrendNearByUserViewModel.class.equals(clazz)) {
            // records is the only member compared; index, the key, is not.
            TrendNearByUserViewModel csrc = (TrendNearByUserViewModel) o1;
            TrendNearByUserViewModel cdst = (TrendNearByUserViewModel) o2;

            if (!deepEquals(csrc.records, cdst.records)) {
                return false;
            }
        }
        else if (TrendTweetVideoViewModel.class.equals(clazz)) {
            // video is the only member compared.
            TrendTweetVideoViewModel csrc = (TrendTweetVideoViewModel) o1;
            TrendTweetVideoViewModel cdst = (TrendTweetVideoViewModel) o2;

            if (!deepEquals(csrc.video, cdst.video)) {
                return false;
            }
        }
        else if (BaseModel.class.equals(clazz)) {
            // A direct caller may pass BaseModel.class together with two instances of a subclass.
            // The casts succeed and only userAvatar and timestamp are compared.
            BaseModel csrc = (BaseModel) o1;
            BaseModel cdst = (BaseModel) o2;

            if (!deepEquals(csrc.userAvatar, cdst.userAvatar)) {
                return false;
            }
            // timestamp uses !=, while userAvatar goes through deepEquals.
            if (csrc.timestamp != cdst.timestamp) {
                return false;
            }
        }
        else if (HashtagSummaryViewModel.class.equals(clazz)) {
            // topicId, title, actionUrl, topicNum and tweetBeans go through deepEquals and
            // tagStyle uses !=. The hash null-checks topicId and topicNum, so both are references.
            HashtagSummaryViewModel csrc = (HashtagSummaryViewModel) o1;
            HashtagSummaryViewModel cdst = (HashtagSummaryViewModel) o2;

            if (!deepEquals(csrc.topicId, cdst.topicId)) {
                return false;
            }
            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.topicNum, cdst.topicNum)) {
                return false;
            }
            if (csrc.tagStyle != cdst.tagStyle) {
                return false;
            }
            if (!deepEquals(csrc.tweetBeans, cdst.tweetBeans)) {
                return false;
            }
        }
        else if (ReceiveGiftModel.class.equals(clazz)) {
            // userModels and giftName go through deepEquals and giftNum uses !=.
            ReceiveGiftModel csrc = (ReceiveGiftModel) o1;
            ReceiveGiftModel cdst = (ReceiveGiftModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (csrc.giftNum != cdst.giftNum) {
                return false;
            }
            if (!deepEquals(csrc.giftName, cdst.giftName)) {
                return false;
            }
        }
        else if (BaseTweetImageMessageModel.class.equals(clazz)) {
            // image is the only member compared.
            BaseTweetImageMessageModel csrc = (BaseTweetImageMessageModel) o1;
            BaseTweetImageMessageModel cdst = (BaseTweetImageMessageModel) o2;

            if (!deepEquals(csrc.image, cdst.image)) {
                return false;
            }
        }
        else if (NewLikeModel.class.equals(clazz)) {
            // userModels and recordingName are compared first, then totalUserNum with !=.
            NewLikeModel csrc = (NewLikeModel) o1;
            NewLikeModel cdst = (NewLikeModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (csrc.totalUserNum != cdst.totalUserNum) {
                return false;
            }
        }
        else if (ArtistLabelDelegate.Model.class.equals(clazz)) {
            ArtistLabelDelegate.Model csrc = (ArtistLabelDelegate.Model) o1;
            ArtistLabelDelegate.Model cdst = (ArtistLabelDelegate.Model) o2;

            if (!deepEquals(csrc.label, cdst.label)) {
                return false;
            }
        }
        else if (ShareIconComponent.Model.class.equals(clazz)) {
            ShareIconComponent.Model csrc = (ShareIconComponent.Model) o1;
            ShareIconComponent.Model cdst = (ShareIconComponent.Model) o2;

            if (csrc.type != cdst.type) {
                return false;
            }
            if (csrc.icon != cdst.icon) {
                return false;
            }
        }
        else if (UserJoinCollaborationModel.class.equals(clazz)) {
            UserJoinCollaborationModel csrc = (UserJoinCollaborationModel) o1;
            UserJoinCollaborationModel cdst = (UserJoinCollaborationModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (HideLocationAdapter.HideLocationModel.class.equals(clazz)) {
            // selected is the only member, compared with !=.
            HideLocationAdapter.HideLocationModel csrc = (HideLocationAdapter.HideLocationModel) o1;
            HideLocationAdapter.HideLocationModel cdst = (HideLocationAdapter.HideLocationModel) o2;

            if (csrc.selected != cdst.selected) {
                return false;
            }
        }
        else if (TrendPYMKViewModel.class.equals(clazz)) {
            TrendPYMKViewModel csrc = (TrendPYMKViewModel) o1;
            TrendPYMKViewModel cdst = (TrendPYMKViewModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.actionText, cdst.actionText)) {
                return false;
            }
            if (!deepEquals(csrc.recommendList, cdst.recommendList)) {
                return false;
            }
        }
        else if (VisitorHeadModel.class.equals(clazz)) {
            // content is the only member compared.
            VisitorHeadModel csrc = (VisitorHeadModel) o1;
            VisitorHeadModel cdst = (VisitorHeadModel) o2;

            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (ShareCellComponent.ShareCellItem.class.equals(clazz)) {
            // imageUrl, title and recordingId go through deepEquals and type uses !=. userId, the
            // key, is not compared.
            ShareCellComponent.ShareCellItem csrc = (ShareCellComponent.ShareCellItem) o1;
            ShareCellComponent.ShareCellItem cdst = (ShareCellComponent.ShareCellItem) o2;

            if (!deepEquals(csrc.imageUrl, cdst.imageUrl)) {
                return false;
            }
            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.recordingId, cdst.recordingId)) {
                return false;
            }
            if (csrc.type != cdst.type) {
                return false;
            }
        }
        else if (ReplyCommentAggregationModel.class.equals(clazz)) {
            ReplyCommentAggregationModel csrc = (ReplyCommentAggregationModel) o1;
            ReplyCommentAggregationModel cdst = (ReplyCommentAggregationModel) o2;

            if (!deepEquals(csrc.commentNum, cdst.commentNum)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.commentContent, cdst.commentContent)) {
                return false;
            }
        }
        else if (MessageKtvModel.class.equals(clazz)) {
            MessageKtvModel csrc = (MessageKtvModel) o1;
            MessageKtvModel cdst = (MessageKtvModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.actionUrl, cdst.actionUrl)) {
                return false;
            }
            if (!deepEquals(csrc.content, cdst.content)) {
                return false;
            }
        }
        else if (FriendShareRecordingModel.class.equals(clazz)) {
            FriendShareRecordingModel csrc = (FriendShareRecordingModel) o1;
            FriendShareRecordingModel cdst = (FriendShareRecordingModel) o2;

            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
        }
        else if (BillboardItemModel.class.equals(clazz)) {
            // Every field here goes through deepEquals. Fields of primitive type are autoboxed
            // first and end in the boxed type's equals(). The row's tweet itself is not compared,
            // only what the row shows of it.
            BillboardItemModel csrc = (BillboardItemModel) o1;
            BillboardItemModel cdst = (BillboardItemModel) o2;

            if (!deepEquals(csrc.title, cdst.title)) {
                return false;
            }
            if (!deepEquals(csrc.userName, cdst.userName)) {
                return false;
            }
            if (!deepEquals(csrc.coverImage, cdst.coverImage)) {
                return false;
            }
            if (!deepEquals(csrc.width, cdst.width)) {
                return false;
            }
            if (!deepEquals(csrc.playText, cdst.playText)) {
                return false;
            }
            if (!deepEquals(csrc.grade, cdst.grade)) {
                return false;
            }
            if (!deepEquals(csrc.exposed, cdst.exposed)) {
                return false;
            }
            if (!deepEquals(csrc.mediaType, cdst.mediaType)) {
                return false;
            }
            if (!deepEquals(csrc.songCover, cdst.songCover)) {
                return false;
            }
            if (!deepEquals(csrc.avatar, cdst.avatar)) {
                return false;
            }
            if (!deepEquals(csrc.height, cdst.height)) {
                return false;
            }
        }
        else if (EnterBestSoloModel.class.equals(clazz)) {
            // recordingName is compared first, then userModels.
            EnterBestSoloModel csrc = (EnterBestSoloModel) o1;
            EnterBestSoloModel cdst = (EnterBestSoloModel) o2;

            if (!deepEquals(csrc.recordingName, cdst.recordingName)) {
                return false;
            }
            if (!deepEquals(csrc.userModels, cdst.userModels)) {
                return false;
            }
        } else {
            // Types without a branch use their own equals(). This includes strings, boxed
            // primitives, maps, sets and any model class not listed above. A type that does not
            // override equals() gets Object.equals, which is identity, so two separate instances
            // with identical contents compare unequal. o1 must be non-null here; deepEquals
            // ensures that, but a direct caller passing null o1 gets a NullPointerException.
            return o1.equals(o2);
        }
        // Reached only after a branch matched and every one of its listed checks passed. No branch
        // returns true early.
        return true;
    }

    /**
     * Unlike deepEquals, this does not walk lists or arrays. A List item reaches hashCodeByClass
     * with its List class, matches no branch and hashes to -1.
     */
    @Override
    public double hashCodeOf(Object o) {
        // A null item hashes to 0 and never reaches hashCodeByClass.
        if (o == null) {
            // This 0 is the hash of a null item as a whole. A null member inside a branch
            // contributes 12345 instead.
            return 0;
        }
        // Hashing is keyed on the runtime class, as deepEquals keys comparison on o1.getClass().
        // An object is thus hashed under the same type it is compared under.
        return hashCodeByClass(o, o.getClass());
    }

    /*
     * The hash holds no state; its logic is the one method hashCodeByClass. Each model type needs its own
     * branch, and a member added to a model affects nothing here until a matching term is added. The
     * value is a sum of per-member terms, so it changes when a listed member changes, but two equal
     * values do not prove two equal models.
     */
    
    // Content hash of a model by its type: null fields count as 12345, booleans as 2335/1214,
    // numbers times 1000; unknown types give -1.
    @Override
    public double hashCodeByClass(Object field, Class fieldOwnerType) {
        // Only a direct call reaches this test with null, since hashCodeOf returns before calling
        // here. fieldOwnerType, not field's runtime class, picks the branch. A null fieldOwnerType
        // matches nothing and gives -1.
        if (field == null) {
            return 0.0D;
        }
        
        if (SingCommonSongDelegate.Model.class.equals(fieldOwnerType)) {
            // Member terms come from each member's own hashCode(), so a nested model is hashed by
            // whatever its class defines rather than by a branch here. A null song gives exactly
            // 12345.
            return 0.0
                + (((SingCommonSongDelegate.Model) field).song == null ? 12345.0D : ((SingCommonSongDelegate.Model) field).song.hashCode());
        } else if (TagLabelDelegate.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TagLabelDelegate.Model) field).label == null ? 12345.0D : ((TagLabelDelegate.Model) field).label.hashCode());
        } else if (ArtistLabelDelegate.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ArtistLabelDelegate.Model) field).label == null ? 12345.0D : ((ArtistLabelDelegate.Model) field).label.hashCode());
        } else if (PopularSingerDelegate.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PopularSingerDelegate.Model) field).artist == null ? 12345.0D : ((PopularSingerDelegate.Model) field).artist.hashCode());
        } else if (SingerListDelegate.Model.class.equals(fieldOwnerType)) {
            // If singers is a java.util.List, its hashCode() follows the List contract and depends
            // on element order, so the same singers reordered normally hash differently.
            return 0.0
                + (((SingerListDelegate.Model) field).singers == null ? 12345.0D : ((SingerListDelegate.Model) field).singers.hashCode());
        } else if (PopularCategoriesBinder.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PopularCategoriesBinder.Model) field).singCategoriesBean == null ? 12345.0D : ((PopularCategoriesBinder.Model) field).singCategoriesBean.hashCode());
        } else if (HorizontalLabelBinder.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((HorizontalLabelBinder.Model) field).label == null ? 12345.0D : ((HorizontalLabelBinder.Model) field).label.hashCode());
        } else if (VerticalLabelBinder.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((VerticalLabelBinder.Model) field).label == null ? 12345.0D : ((VerticalLabelBinder.Model) field).label.hashCode());
        } else if (SingSongComponent.Model.class.equals(fieldOwnerType)) {
            // With song and songListName null, pageSize 20 and position 3, the sum is 12,345 +
            // 20,000 + 3,000 + 12,345 = 47,690. pageSize 3 with position 20 also gives 47,690,
            // although the equality branch tells the two apart.
            return 0.0
                + (((SingSongComponent.Model) field).song == null ? 12345.0D : ((SingSongComponent.Model) field).song.hashCode())
                + 1000 * ((SingSongComponent.Model) field).pageSize
                + 1000 * ((SingSongComponent.Model) field).position
                + (((SingSongComponent.Model) field).songListName == null ? 12345.0D : ((SingSongComponent.Model) field).songListName.hashCode());
        } else if (ArtistSortItemBinder.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ArtistSortItemBinder.Model) field).artist == null ? 12345.0D : ((ArtistSortItemBinder.Model) field).artist.hashCode());
        } else if (LabelItemBinder.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LabelItemBinder.Model) field).label == null ? 12345.0D : ((LabelItemBinder.Model) field).label.hashCode());
        } else if (LetterItemBinder.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LetterItemBinder.Model) field).artist == null ? 12345.0D : ((LetterItemBinder.Model) field).artist.hashCode());
        } else if (SongCategoriesItemBinder.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SongCategoriesItemBinder.Model) field).singCategoriesBean == null ? 12345.0D : ((SongCategoriesItemBinder.Model) field).singCategoriesBean.hashCode());
        } else if (SongCategoryItemBinder.Model.class.equals(fieldOwnerType)) {
            // type 2 with name, targetId and image all null gives 2,000 + 3 × 12,345 = 39,035.
            return 0.0
                + 1000 * ((SongCategoryItemBinder.Model) field).type
                + (((SongCategoryItemBinder.Model) field).name == null ? 12345.0D : ((SongCategoryItemBinder.Model) field).name.hashCode())
                + (((SongCategoryItemBinder.Model) field).targetId == null ? 12345.0D : ((SongCategoryItemBinder.Model) field).targetId.hashCode())
                + (((SongCategoryItemBinder.Model) field).image == null ? 12345.0D : ((SongCategoryItemBinder.Model) field).image.hashCode());
        } else if (ImageItem.class.equals(fieldOwnerType)) {
            // imageType 1, imageWidth 720 and imageHeight 1280 sum to 1,000 + 720,000 + 1,280,000
            // = 2,001,000. Each product is computed in the member's own type before joining the
            // double sum, so an int member above 2,147,483 wraps before it is added.
            return 0.0
                + 1000 * ((ImageItem) field).imageType
                + 1000 * ((ImageItem) field).imageWidth
                + 1000 * ((ImageItem) field).imageHeight;
        } else if (StickerAdapter.StickerModel2.class.equals(fieldOwnerType)) {
            // Both members are references. imageUrl null with isSelect Boolean.TRUE gives 12,345 +
            // 1,231 = 13,576, since Boolean.hashCode is 1231 for true and 1237 for false.
            return 0.0
                + (((StickerAdapter.StickerModel2) field).imageUrl == null ? 12345.0D : ((StickerAdapter.StickerModel2) field).imageUrl.hashCode())
                + (((StickerAdapter.StickerModel2) field).isSelect == null ? 12345.0D : ((StickerAdapter.StickerModel2) field).isSelect.hashCode());
        } else if (ShareItemModel.class.equals(fieldOwnerType)) {
            // type 2 and icon 7 give 2,000 + 7,000 = 9,000. type 7 and icon 2 give the same 9,000,
            // so swapped values collide.
            return 0.0
                + 1000 * ((ShareItemModel) field).type
                + 1000 * ((ShareItemModel) field).icon;
        } else if (ShareTypeComponent.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + 1000 * ((ShareTypeComponent.Model) field).type
                + 1000 * ((ShareTypeComponent.Model) field).icon;
        } else if (ShareIconComponent.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + 1000 * ((ShareIconComponent.Model) field).type
                + 1000 * ((ShareIconComponent.Model) field).icon;
        } else if (HideLocationModel.class.equals(fieldOwnerType)) {
            // The result is one of two values: 2335 when selected is true and 1214 when it is
            // false.
            return 0.0
                + (((HideLocationModel) field).selected ? 2335.0D : 1214.0D);
        } else if (LocationModel.class.equals(fieldOwnerType)) {
            // With all four references null and selected false, the sum is 4 × 12,345 + 1,214 =
            // 50,594. With selected true it is 51,715.
            return 0.0
                + (((LocationModel) field).latitude == null ? 12345.0D : ((LocationModel) field).latitude.hashCode())
                + (((LocationModel) field).longitude == null ? 12345.0D : ((LocationModel) field).longitude.hashCode())
                + (((LocationModel) field).city == null ? 12345.0D : ((LocationModel) field).city.hashCode())
                + (((LocationModel) field).subCity == null ? 12345.0D : ((LocationModel) field).subCity.hashCode())
                + (((LocationModel) field).selected ? 2335.0D : 1214.0D);
        } else if (BillboardItemModel.class.equals(fieldOwnerType)) {
            // Ten null-checked references and exposed, a primitive. A model with every reference null
            // and exposed false sums to 10 × 12,345 + 1,214 = 124,664. width and height are hashed,
            // not scaled by 1000.
            return 0.0
                + (((BillboardItemModel) field).exposed ? 2335.0D : 1214.0D)
                + (((BillboardItemModel) field).title == null ? 12345.0D : ((BillboardItemModel) field).title.hashCode())
                + (((BillboardItemModel) field).songCover == null ? 12345.0D : ((BillboardItemModel) field).songCover.hashCode())
                + (((BillboardItemModel) field).width == null ? 12345.0D : ((BillboardItemModel) field).width.hashCode())
                + (((BillboardItemModel) field).grade == null ? 12345.0D : ((BillboardItemModel) field).grade.hashCode())
                + (((BillboardItemModel) field).userName == null ? 12345.0D : ((BillboardItemModel) field).userName.hashCode())
                + (((BillboardItemModel) field).mediaType == null ? 12345.0D : ((BillboardItemModel) field).mediaType.hashCode())
                + (((BillboardItemModel) field).avatar == null ? 12345.0D : ((BillboardItemModel) field).avatar.hashCode())
                + (((BillboardItemModel) field).coverImage == null ? 12345.0D : ((BillboardItemModel) field).coverImage.hashCode())
                + (((BillboardItemModel) field).height == null ? 12345.0D : ((BillboardItemModel) field).height.hashCode())
                + (((BillboardItemModel) field).playText == null ? 12345.0D : ((BillboardItemModel) field).playText.hashCode());
        } else if (ConnectItem.class.equals(fieldOwnerType)) {
            // Only connect is hashed, so the member named key never changes the result.
            return 0.0
                + (((ConnectItem) field).connect == null ? 12345.0D : ((ConnectItem) field).connect.hashCode());
        } else if (BannerModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((BannerModel) field).banners == null ? 12345.0D : ((BannerModel) field).banners.hashCode());
        } else if (MomentsHeaderCountViewModel.class.equals(fieldOwnerType)) {
            // totalCount 7, isSupportSearch true and userID null give 7,000 + 2,335 + 12,345 =
            // 21,680.
            return 0.0
                + 1000 * ((MomentsHeaderCountViewModel) field).totalCount
                + (((MomentsHeaderCountViewModel) field).isSupportSearch ? 2335.0D : 1214.0D)
                + (((MomentsHeaderCountViewModel) field).userID == null ? 12345.0D : ((MomentsHeaderCountViewModel) field).userID.hashCode());
        } else if (TrendBaseTweetViewModel.class.equals(fieldOwnerType)) {
            // With all six members null the sum is 6 × 12,345 = 74,070. Each non-null member adds
            // its own hashCode() instead of 12345.
            return 0.0
                + (((TrendBaseTweetViewModel) field).tweetSymbol == null ? 12345.0D : ((TrendBaseTweetViewModel) field).tweetSymbol.hashCode())
                + (((TrendBaseTweetViewModel) field).mvPhotos == null ? 12345.0D : ((TrendBaseTweetViewModel) field).mvPhotos.hashCode())
                + (((TrendBaseTweetViewModel) field).comments == null ? 12345.0D : ((TrendBaseTweetViewModel) field).comments.hashCode())
                + (((TrendBaseTweetViewModel) field).recommendReason == null ? 12345.0D : ((TrendBaseTweetViewModel) field).recommendReason.hashCode())
                + (((TrendBaseTweetViewModel) field).commentList == null ? 12345.0D : ((TrendBaseTweetViewModel) field).commentList.hashCode())
                + (((TrendBaseTweetViewModel) field).tweetExtra == null ? 12345.0D : ((TrendBaseTweetViewModel) field).tweetExtra.hashCode());
        } else if (TrendGuideViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendGuideViewModel) field).guideCard == null ? 12345.0D : ((TrendGuideViewModel) field).guideCard.hashCode());
        } else if (TrendHotTopicViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendHotTopicViewModel) field).title == null ? 12345.0D : ((TrendHotTopicViewModel) field).title.hashCode())
                + (((TrendHotTopicViewModel) field).actionUrl == null ? 12345.0D : ((TrendHotTopicViewModel) field).actionUrl.hashCode())
                + (((TrendHotTopicViewModel) field).actionText == null ? 12345.0D : ((TrendHotTopicViewModel) field).actionText.hashCode())
                + (((TrendHotTopicViewModel) field).recommendList == null ? 12345.0D : ((TrendHotTopicViewModel) field).recommendList.hashCode());
        } else if (TrendLiveRecommendViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendLiveRecommendViewModel) field).livePartyList == null ? 12345.0D : ((TrendLiveRecommendViewModel) field).livePartyList.hashCode());
        } else if (TrendNearByRecordingViewModel.class.equals(fieldOwnerType)) {
            // With all eleven references null, singSongRank 0 and isClicked false, the sum is 11 ×
            // 12,345 + 1,214 = 137,009.
            return 0.0
                + (((TrendNearByRecordingViewModel) field).recording == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).recording.hashCode())
                + (((TrendNearByRecordingViewModel) field).user == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).user.hashCode())
                + (((TrendNearByRecordingViewModel) field).song == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).song.hashCode())
                + (((TrendNearByRecordingViewModel) field).sharedByUserModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).sharedByUserModel.hashCode())
                + (((TrendNearByRecordingViewModel) field).invitedUserModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).invitedUserModel.hashCode())
                + (((TrendNearByRecordingViewModel) field).contest == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).contest.hashCode())
                + (((TrendNearByRecordingViewModel) field).starModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).starModel.hashCode())
                + (((TrendNearByRecordingViewModel) field).usherModel == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).usherModel.hashCode())
                + 1000 * ((TrendNearByRecordingViewModel) field).singSongRank
                + (((TrendNearByRecordingViewModel) field).rankTags == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).rankTags.hashCode())
                + (((TrendNearByRecordingViewModel) field).rankTagInfo == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).rankTagInfo.hashCode())
                + (((TrendNearByRecordingViewModel) field).isClicked ? 2335.0D : 1214.0D)
                + (((TrendNearByRecordingViewModel) field).containerType == null ? 12345.0D : ((TrendNearByRecordingViewModel) field).containerType.hashCode());
        } else if (TrendNearByUserViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendNearByUserViewModel) field).records == null ? 12345.0D : ((TrendNearByUserViewModel) field).records.hashCode());
        } else if (TrendPYMKVerticalViewModel.class.equals(fieldOwnerType)) {
            // TrendHotTopicViewModel, TrendPYMKVerticalViewModel and TrendPYMKViewModel hash the
            // same four members. With all of them null, each type gives 49,380.
            return 0.0
                + (((TrendPYMKVerticalViewModel) field).title == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).title.hashCode())
                + (((TrendPYMKVerticalViewModel) field).actionUrl == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).actionUrl.hashCode())
                + (((TrendPYMKVerticalViewModel) field).actionText == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).actionText.hashCode())
                + (((TrendPYMKVerticalViewModel) field).recommendList == null ? 12345.0D : ((TrendPYMKVerticalViewModel) field).recommendList.hashCode());
        } else if (TrendPYMKViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendPYMKViewModel) field).title == null ? 12345.0D : ((TrendPYMKViewModel) field).title.hashCode())
                + (((TrendPYMKViewModel) field).actionUrl == null ? 12345.0D : ((TrendPYMKViewModel) field).actionUrl.hashCode())
                + (((TrendPYMKViewModel) field).actionText == null ? 12345.0D : ((TrendPYMKViewModel) field).actionText.hashCode())
                + (((TrendPYMKViewModel) field).recommendList == null ? 12345.0D : ((TrendPYMKViewModel) field).recommendList.hashCode());
        } else if (TrendRecordingPublishBarViewModel.class.equals(fieldOwnerType)) {
            // state 1, cover null and progress 40 give 1,000 + 12,345 + 40,000 = 53,345.
            // recordingDbId, the key, is not hashed.
            return 0.0
                + 1000 * ((TrendRecordingPublishBarViewModel) field).state
                + (((TrendRecordingPublishBarViewModel) field).cover == null ? 12345.0D : ((TrendRecordingPublishBarViewModel) field).cover.hashCode())
                + 1000 * ((TrendRecordingPublishBarViewModel) field).progress;
        } else if (TrendRecordingViewModel.class.equals(fieldOwnerType)) {
            // With all twelve references null, singSongRank 0 and both booleans false, the sum is
            // 12 × 12,345 + 2 × 1,214 = 150,568. Flipping isShowed alone adds 1,121.
            return 0.0
                + (((TrendRecordingViewModel) field).recording == null ? 12345.0D : ((TrendRecordingViewModel) field).recording.hashCode())
                + (((TrendRecordingViewModel) field).user == null ? 12345.0D : ((TrendRecordingViewModel) field).user.hashCode())
                + (((TrendRecordingViewModel) field).song == null ? 12345.0D : ((TrendRecordingViewModel) field).song.hashCode())
                + (((TrendRecordingViewModel) field).sharedByUserModel == null ? 12345.0D : ((TrendRecordingViewModel) field).sharedByUserModel.hashCode())
                + (((TrendRecordingViewModel) field).invitedUserModel == null ? 12345.0D : ((TrendRecordingViewModel) field).invitedUserModel.hashCode())
                + (((TrendRecordingViewModel) field).contest == null ? 12345.0D : ((TrendRecordingViewModel) field).contest.hashCode())
                + (((TrendRecordingViewModel) field).starModel == null ? 12345.0D : ((TrendRecordingViewModel) field).starModel.hashCode())
                + (((TrendRecordingViewModel) field).usherModel == null ? 12345.0D : ((TrendRecordingViewModel) field).usherModel.hashCode())
                + 1000 * ((TrendRecordingViewModel) field).singSongRank
                + (((TrendRecordingViewModel) field).rankTags == null ? 12345.0D : ((TrendRecordingViewModel) field).rankTags.hashCode())
                + (((TrendRecordingViewModel) field).rankTagInfo == null ? 12345.0D : ((TrendRecordingViewModel) field).rankTagInfo.hashCode())
                + (((TrendRecordingViewModel) field).userShared == null ? 12345.0D : ((TrendRecordingViewModel) field).userShared.hashCode())
                + (((TrendRecordingViewModel) field).isShowed ? 2335.0D : 1214.0D)
                + (((TrendRecordingViewModel) field).isShared ? 2335.0D : 1214.0D)
                + (((TrendRecordingViewModel) field).containerType == null ? 12345.0D : ((TrendRecordingViewModel) field).containerType.hashCode());
        } else if (TrendSplitViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendSplitViewModel) field).title == null ? 12345.0D : ((TrendSplitViewModel) field).title.hashCode())
                + (((TrendSplitViewModel) field).desc == null ? 12345.0D : ((TrendSplitViewModel) field).desc.hashCode());
        } else if (TrendTabLabelViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendTabLabelViewModel) field).tabLabels == null ? 12345.0D : ((TrendTabLabelViewModel) field).tabLabels.hashCode())
                + (((TrendTabLabelViewModel) field).currentIndex == null ? 12345.0D : ((TrendTabLabelViewModel) field).currentIndex.hashCode());
        } else if (TrendTweetImageViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendTweetImageViewModel) field).images == null ? 12345.0D : ((TrendTweetImageViewModel) field).images.hashCode());
        } else if (TrendTweetMusicViewModel.class.equals(fieldOwnerType)) {
            // Unlike every other branch, theMusic is neither null-checked nor hashed here. It is
            // passed to hashCodeOf, and that call's result is the whole value for this type.
            return 0.0
                + hashCodeOf(((TrendTweetMusicViewModel) field).theMusic);
        } else if (TrendTweetPublishBarViewModel.class.equals(fieldOwnerType)) {
            // draftId 3, state 1, cover null and progress 40 give 3,000 + 1,000 + 12,345 + 40,000
            // = 56,345. draftId is scaled with 1000L, so that product is a long and wraps only
            // past about 9.22 × 10^15. progress is scaled with 1000.0f, a float product that holds
            // integer values exactly only up to 16,777,216.
            return 0.0
                + 1000L * ((TrendTweetPublishBarViewModel) field).draftId
                + 1000 * ((TrendTweetPublishBarViewModel) field).state
                + (((TrendTweetPublishBarViewModel) field).cover == null ? 12345.0D : ((TrendTweetPublishBarViewModel) field).cover.hashCode())
                + 1000.0f * ((TrendTweetPublishBarViewModel) field).progress;
        } else if (TrendTweetVideoViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((TrendTweetVideoViewModel) field).video == null ? 12345.0D : ((TrendTweetVideoViewModel) field).video.hashCode());
        } else if (RecordingOnTheListModel.class.equals(fieldOwnerType)) {
            // With all nine members null the sum is 9 × 12,345 = 111,105.
            return 0.0
                + (((RecordingOnTheListModel) field).redirectUrl == null ? 12345.0D : ((RecordingOnTheListModel) field).redirectUrl.hashCode())
                + (((RecordingOnTheListModel) field).content == null ? 12345.0D : ((RecordingOnTheListModel) field).content.hashCode())
                + (((RecordingOnTheListModel) field).recordingTagList == null ? 12345.0D : ((RecordingOnTheListModel) field).recordingTagList.hashCode())
                + (((RecordingOnTheListModel) field).recordingId == null ? 12345.0D : ((RecordingOnTheListModel) field).recordingId.hashCode())
                + (((RecordingOnTheListModel) field).recordingCover == null ? 12345.0D : ((RecordingOnTheListModel) field).recordingCover.hashCode())
                + (((RecordingOnTheListModel) field).songName == null ? 12345.0D : ((RecordingOnTheListModel) field).songName.hashCode())
                + (((RecordingOnTheListModel) field).songId == null ? 12345.0D : ((RecordingOnTheListModel) field).songId.hashCode())
                + (((RecordingOnTheListModel) field).userId == null ? 12345.0D : ((RecordingOnTheListModel) field).userId.hashCode())
                + (((RecordingOnTheListModel) field).userName == null ? 12345.0D : ((RecordingOnTheListModel) field).userName.hashCode());
        } else if (BaseModel.class.equals(fieldOwnerType)) {
            // userAvatar null and timestamp 5 give 12,345 + 5,000 = 17,345. The 1000L product is a
            // long. Converting it to double keeps it exact only up to 2^53, which is
            // 9,007,199,254,740,992, so timestamp up to about 9.007 × 10^12.
            return 0.0
                + (((BaseModel) field).userAvatar == null ? 12345.0D : ((BaseModel) field).userAvatar.hashCode())
                + 1000L * ((BaseModel) field).timestamp;
        } else if (BaseTweetImageMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((BaseTweetImageMessageModel) field).image == null ? 12345.0D : ((BaseTweetImageMessageModel) field).image.hashCode());
        } else if (BaseTweetMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((BaseTweetMessageModel) field).actionUrl == null ? 12345.0D : ((BaseTweetMessageModel) field).actionUrl.hashCode());
        } else if (CommentTemplateMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CommentTemplateMessageModel) field).userModels == null ? 12345.0D : ((CommentTemplateMessageModel) field).userModels.hashCode())
                + (((CommentTemplateMessageModel) field).comment == null ? 12345.0D : ((CommentTemplateMessageModel) field).comment.hashCode());
        } else if (ImageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ImageModel) field).recordingId == null ? 12345.0D : ((ImageModel) field).recordingId.hashCode())
                + (((ImageModel) field).recordingCover == null ? 12345.0D : ((ImageModel) field).recordingCover.hashCode());
        } else if (MultiUserTemplateMessageModel.class.equals(fieldOwnerType)) {
            // userModels null and totalUserNum 3 give 12,345 + 3,000 = 15,345.
            return 0.0
                + (((MultiUserTemplateMessageModel) field).userModels == null ? 12345.0D : ((MultiUserTemplateMessageModel) field).userModels.hashCode())
                + 1000 * ((MultiUserTemplateMessageModel) field).totalUserNum;
        } else if (VocalTemplateMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((VocalTemplateMessageModel) field).userModels == null ? 12345.0D : ((VocalTemplateMessageModel) field).userModels.hashCode())
                + (((VocalTemplateMessageModel) field).songName == null ? 12345.0D : ((VocalTemplateMessageModel) field).songName.hashCode())
                + 1000 * ((VocalTemplateMessageModel) field).totalUserNum;
        } else if (AskFollowerVotesModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskFollowerVotesModel) field).userModels == null ? 12345.0D : ((AskFollowerVotesModel) field).userModels.hashCode());
        } else if (AskVotesAgainModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskVotesAgainModel) field).userModels == null ? 12345.0D : ((AskVotesAgainModel) field).userModels.hashCode());
        } else if (EnterBestSoloModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((EnterBestSoloModel) field).recordingName == null ? 12345.0D : ((EnterBestSoloModel) field).recordingName.hashCode())
                + (((EnterBestSoloModel) field).userModels == null ? 12345.0D : ((EnterBestSoloModel) field).userModels.hashCode());
        } else if (EnterGiftRankingModel.class.equals(fieldOwnerType)) {
            // rankingNum is a reference here and adds its own hashCode(). An Integer 3 with
            // userModels null gives 3 + 12,345 = 12,348, while EnterShareRankingModel below scales
            // its rankingNum by 1000.
            return 0.0
                + (((EnterGiftRankingModel) field).rankingNum == null ? 12345.0D : ((EnterGiftRankingModel) field).rankingNum.hashCode())
                + (((EnterGiftRankingModel) field).userModels == null ? 12345.0D : ((EnterGiftRankingModel) field).userModels.hashCode());
        } else if (EnterShareRankingModel.class.equals(fieldOwnerType)) {
            // rankingNum 3 with recordingName and actionUrl null gives 3,000 + 24,690 = 27,690.
            return 0.0
                + 1000 * ((EnterShareRankingModel) field).rankingNum
                + (((EnterShareRankingModel) field).recordingName == null ? 12345.0D : ((EnterShareRankingModel) field).recordingName.hashCode())
                + (((EnterShareRankingModel) field).actionUrl == null ? 12345.0D : ((EnterShareRankingModel) field).actionUrl.hashCode());
        } else if (EnterStarRankingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((EnterStarRankingModel) field).rankingNum == null ? 12345.0D : ((EnterStarRankingModel) field).rankingNum.hashCode())
                + (((EnterStarRankingModel) field).userModels == null ? 12345.0D : ((EnterStarRankingModel) field).userModels.hashCode());
        } else if (FollowUserModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((FollowUserModel) field).userNum == null ? 12345.0D : ((FollowUserModel) field).userNum.hashCode())
                + (((FollowUserModel) field).userModels == null ? 12345.0D : ((FollowUserModel) field).userModels.hashCode())
                + (((FollowUserModel) field).objectModels == null ? 12345.0D : ((FollowUserModel) field).objectModels.hashCode());
        } else if (LikeRecordImageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LikeRecordImageModel) field).recordingName == null ? 12345.0D : ((LikeRecordImageModel) field).recordingName.hashCode())
                + (((LikeRecordImageModel) field).userModels == null ? 12345.0D : ((LikeRecordImageModel) field).userModels.hashCode())
                + (((LikeRecordImageModel) field).objectList == null ? 12345.0D : ((LikeRecordImageModel) field).objectList.hashCode());
        } else if (LikeRecordMultiImageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((LikeRecordMultiImageModel) field).recordingNum == null ? 12345.0D : ((LikeRecordMultiImageModel) field).recordingNum.hashCode())
                + (((LikeRecordMultiImageModel) field).userModels == null ? 12345.0D : ((LikeRecordMultiImageModel) field).userModels.hashCode())
                + (((LikeRecordMultiImageModel) field).recordingInfoModels == null ? 12345.0D : ((LikeRecordMultiImageModel) field).recordingInfoModels.hashCode());
        } else if (MultiGiftModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MultiGiftModel) field).coverNum == null ? 12345.0D : ((MultiGiftModel) field).coverNum.hashCode())
                + (((MultiGiftModel) field).giftInfoModels == null ? 12345.0D : ((MultiGiftModel) field).giftInfoModels.hashCode())
                + (((MultiGiftModel) field).userModels == null ? 12345.0D : ((MultiGiftModel) field).userModels.hashCode())
                + (((MultiGiftModel) field).recordingInfoModels == null ? 12345.0D : ((MultiGiftModel) field).recordingInfoModels.hashCode());
        } else if (NewRecordModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((NewRecordModel) field).userModels == null ? 12345.0D : ((NewRecordModel) field).userModels.hashCode())
                + (((NewRecordModel) field).recordingName == null ? 12345.0D : ((NewRecordModel) field).recordingName.hashCode());
        } else if (PostCollaborationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PostCollaborationModel) field).userModels == null ? 12345.0D : ((PostCollaborationModel) field).userModels.hashCode())
                + (((PostCollaborationModel) field).recordingName == null ? 12345.0D : ((PostCollaborationModel) field).recordingName.hashCode());
        } else if (PostRecordCommentModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PostRecordCommentModel) field).userModels == null ? 12345.0D : ((PostRecordCommentModel) field).userModels.hashCode())
                + (((PostRecordCommentModel) field).commentContent == null ? 12345.0D : ((PostRecordCommentModel) field).commentContent.hashCode());
        } else if (PraiseRecordCommentModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PraiseRecordCommentModel) field).commentNum == null ? 12345.0D : ((PraiseRecordCommentModel) field).commentNum.hashCode())
                + (((PraiseRecordCommentModel) field).userModels == null ? 12345.0D : ((PraiseRecordCommentModel) field).userModels.hashCode())
                + (((PraiseRecordCommentModel) field).recordingName == null ? 12345.0D : ((PraiseRecordCommentModel) field).recordingName.hashCode())
                + (((PraiseRecordCommentModel) field).commentContent == null ? 12345.0D : ((PraiseRecordCommentModel) field).commentContent.hashCode());
        } else if (ReplyCommentAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReplyCommentAggregationModel) field).commentNum == null ? 12345.0D : ((ReplyCommentAggregationModel) field).commentNum.hashCode())
                + (((ReplyCommentAggregationModel) field).userModels == null ? 12345.0D : ((ReplyCommentAggregationModel) field).userModels.hashCode())
                + (((ReplyCommentAggregationModel) field).recordingName == null ? 12345.0D : ((ReplyCommentAggregationModel) field).recordingName.hashCode())
                + (((ReplyCommentAggregationModel) field).commentContent == null ? 12345.0D : ((ReplyCommentAggregationModel) field).commentContent.hashCode());
        } else if (ReplyRecordCommentModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReplyRecordCommentModel) field).userModels == null ? 12345.0D : ((ReplyRecordCommentModel) field).userModels.hashCode())
                + (((ReplyRecordCommentModel) field).commentContent == null ? 12345.0D : ((ReplyRecordCommentModel) field).commentContent.hashCode());
        } else if (RepostRecordModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RepostRecordModel) field).userModels == null ? 12345.0D : ((RepostRecordModel) field).userModels.hashCode())
                + (((RepostRecordModel) field).recordingName == null ? 12345.0D : ((RepostRecordModel) field).recordingName.hashCode());
        } else if (SingleGiftModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SingleGiftModel) field).recordingName == null ? 12345.0D : ((SingleGiftModel) field).recordingName.hashCode())
                + (((SingleGiftModel) field).giftInfoModels == null ? 12345.0D : ((SingleGiftModel) field).giftInfoModels.hashCode())
                + (((SingleGiftModel) field).userModels == null ? 12345.0D : ((SingleGiftModel) field).userModels.hashCode());
        } else if (StarCollabModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((StarCollabModel) field).recordingId == null ? 12345.0D : ((StarCollabModel) field).recordingId.hashCode())
                + (((StarCollabModel) field).recordingName == null ? 12345.0D : ((StarCollabModel) field).recordingName.hashCode())
                + (((StarCollabModel) field).userModels == null ? 12345.0D : ((StarCollabModel) field).userModels.hashCode());
        } else if (AskVoterProgressModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskVoterProgressModel) field).content == null ? 12345.0D : ((AskVoterProgressModel) field).content.hashCode())
                + (((AskVoterProgressModel) field).actionUrl == null ? 12345.0D : ((AskVoterProgressModel) field).actionUrl.hashCode());
        } else if (AskVoterStartModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((AskVoterStartModel) field).content == null ? 12345.0D : ((AskVoterStartModel) field).content.hashCode())
                + (((AskVoterStartModel) field).actionUrl == null ? 12345.0D : ((AskVoterStartModel) field).actionUrl.hashCode());
        } else if (CommentPraisedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CommentPraisedModel) field).userModels == null ? 12345.0D : ((CommentPraisedModel) field).userModels.hashCode())
                + (((CommentPraisedModel) field).commentContent == null ? 12345.0D : ((CommentPraisedModel) field).commentContent.hashCode());
        } else if (CommentRepliedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CommentRepliedModel) field).userModels == null ? 12345.0D : ((CommentRepliedModel) field).userModels.hashCode())
                + (((CommentRepliedModel) field).commentContent == null ? 12345.0D : ((CommentRepliedModel) field).commentContent.hashCode());
        } else if (FriendShareRecordingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((FriendShareRecordingModel) field).userModels == null ? 12345.0D : ((FriendShareRecordingModel) field).userModels.hashCode())
                + (((FriendShareRecordingModel) field).recordingName == null ? 12345.0D : ((FriendShareRecordingModel) field).recordingName.hashCode());
        } else if (InvitedCollaborationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((InvitedCollaborationModel) field).userModels == null ? 12345.0D : ((InvitedCollaborationModel) field).userModels.hashCode())
                + (((InvitedCollaborationModel) field).recordingName == null ? 12345.0D : ((InvitedCollaborationModel) field).recordingName.hashCode())
                + (((InvitedCollaborationModel) field).recordingId == null ? 12345.0D : ((InvitedCollaborationModel) field).recordingId.hashCode());
        } else if (MentionedByFriendModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MentionedByFriendModel) field).contextType == null ? 12345.0D : ((MentionedByFriendModel) field).contextType.hashCode())
                + (((MentionedByFriendModel) field).userModels == null ? 12345.0D : ((MentionedByFriendModel) field).userModels.hashCode())
                + (((MentionedByFriendModel) field).text == null ? 12345.0D : ((MentionedByFriendModel) field).text.hashCode());
        } else if (MultiFollowAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MultiFollowAggregationModel) field).userModels == null ? 12345.0D : ((MultiFollowAggregationModel) field).userModels.hashCode())
                + 1000 * ((MultiFollowAggregationModel) field).totalUserNum;
        } else if (NewFansModel.class.equals(fieldOwnerType)) {
            // userModels null and isFollow true give 12,345 + 2,335 = 14,680.
            return 0.0
                + (((NewFansModel) field).userModels == null ? 12345.0D : ((NewFansModel) field).userModels.hashCode())
                + (((NewFansModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (NewLikeModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((NewLikeModel) field).userModels == null ? 12345.0D : ((NewLikeModel) field).userModels.hashCode())
                + (((NewLikeModel) field).recordingName == null ? 12345.0D : ((NewLikeModel) field).recordingName.hashCode())
                + 1000 * ((NewLikeModel) field).totalUserNum;
        } else if (ReceiveGiftAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReceiveGiftAggregationModel) field).userModels == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).userModels.hashCode())
                + (((ReceiveGiftAggregationModel) field).giftModels == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).giftModels.hashCode())
                + (((ReceiveGiftAggregationModel) field).songName == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).songName.hashCode())
                + (((ReceiveGiftAggregationModel) field).recordingId == null ? 12345.0D : ((ReceiveGiftAggregationModel) field).recordingId.hashCode());
        } else if (ReceiveGiftModel.class.equals(fieldOwnerType)) {
            // userModels null, giftNum 2 and giftName null give 12,345 + 2,000 + 12,345 = 26,690.
            return 0.0
                + (((ReceiveGiftModel) field).userModels == null ? 12345.0D : ((ReceiveGiftModel) field).userModels.hashCode())
                + 1000 * ((ReceiveGiftModel) field).giftNum
                + (((ReceiveGiftModel) field).giftName == null ? 12345.0D : ((ReceiveGiftModel) field).giftName.hashCode());
        } else if (RecommendFacebookModel.class.equals(fieldOwnerType)) {
            // Both lists null and isFollow false give 24,690 + 1,214 = 25,904.
            // RecommendFollowModel below gives the same number for the same values.
            return 0.0
                + (((RecommendFacebookModel) field).userModels == null ? 12345.0D : ((RecommendFacebookModel) field).userModels.hashCode())
                + (((RecommendFacebookModel) field).recommendUserModels == null ? 12345.0D : ((RecommendFacebookModel) field).recommendUserModels.hashCode())
                + (((RecommendFacebookModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (RecommendFollowModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecommendFollowModel) field).userModels == null ? 12345.0D : ((RecommendFollowModel) field).userModels.hashCode())
                + (((RecommendFollowModel) field).recommendUserModels == null ? 12345.0D : ((RecommendFollowModel) field).recommendUserModels.hashCode())
                + (((RecommendFollowModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (RecommendPymkModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecommendPymkModel) field).userModels == null ? 12345.0D : ((RecommendPymkModel) field).userModels.hashCode())
                + (((RecommendPymkModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (RecordingCommentedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecordingCommentedModel) field).userModels == null ? 12345.0D : ((RecordingCommentedModel) field).userModels.hashCode())
                + (((RecordingCommentedModel) field).commentContent == null ? 12345.0D : ((RecordingCommentedModel) field).commentContent.hashCode());
        } else if (RecordingSharedModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RecordingSharedModel) field).userModels == null ? 12345.0D : ((RecordingSharedModel) field).userModels.hashCode())
                + 1000 * ((RecordingSharedModel) field).totalUserNum
                + (((RecordingSharedModel) field).recordingName == null ? 12345.0D : ((RecordingSharedModel) field).recordingName.hashCode());
        } else if (RelivePushModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((RelivePushModel) field).userModels == null ? 12345.0D : ((RelivePushModel) field).userModels.hashCode())
                + 1000 * ((RelivePushModel) field).coverNum;
        } else if (ReliveShareModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((ReliveShareModel) field).userModels == null ? 12345.0D : ((ReliveShareModel) field).userModels.hashCode())
                + 1000 * ((ReliveShareModel) field).coverNum;
        } else if (SingleFollowAggregationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SingleFollowAggregationModel) field).userModels == null ? 12345.0D : ((SingleFollowAggregationModel) field).userModels.hashCode())
                + (((SingleFollowAggregationModel) field).isFollow ? 2335.0D : 1214.0D);
        } else if (UserJoinCollaborationModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((UserJoinCollaborationModel) field).userModels == null ? 12345.0D : ((UserJoinCollaborationModel) field).userModels.hashCode())
                + (((UserJoinCollaborationModel) field).recordingName == null ? 12345.0D : ((UserJoinCollaborationModel) field).recordingName.hashCode());
        } else if (MessageKtvModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MessageKtvModel) field).userModels == null ? 12345.0D : ((MessageKtvModel) field).userModels.hashCode())
                + (((MessageKtvModel) field).actionUrl == null ? 12345.0D : ((MessageKtvModel) field).actionUrl.hashCode())
                + (((MessageKtvModel) field).content == null ? 12345.0D : ((MessageKtvModel) field).content.hashCode());
        } else if (MessageLiveModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MessageLiveModel) field).userModels == null ? 12345.0D : ((MessageLiveModel) field).userModels.hashCode())
                + (((MessageLiveModel) field).actionUrl == null ? 12345.0D : ((MessageLiveModel) field).actionUrl.hashCode())
                + (((MessageLiveModel) field).content == null ? 12345.0D : ((MessageLiveModel) field).content.hashCode());
        } else if (GeneralMessageModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((GeneralMessageModel) field).user == null ? 12345.0D : ((GeneralMessageModel) field).user.hashCode())
                + (((GeneralMessageModel) field).button == null ? 12345.0D : ((GeneralMessageModel) field).button.hashCode())
                + (((GeneralMessageModel) field).image == null ? 12345.0D : ((GeneralMessageModel) field).image.hashCode())
                + (((GeneralMessageModel) field).actionUrl == null ? 12345.0D : ((GeneralMessageModel) field).actionUrl.hashCode())
                + (((GeneralMessageModel) field).originText == null ? 12345.0D : ((GeneralMessageModel) field).originText.hashCode());
        } else if (VisitorHeadModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((VisitorHeadModel) field).content == null ? 12345.0D : ((VisitorHeadModel) field).content.hashCode());
        } else if (FreeGiftModel.class.equals(fieldOwnerType)) {
            return 0.0
                + 1000 * ((FreeGiftModel) field).currentGiftNum
                + 1000 * ((FreeGiftModel) field).totalGiftNum;
        } else if (SongOnTrendingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SongOnTrendingModel) field).recordingName == null ? 12345.0D : ((SongOnTrendingModel) field).recordingName.hashCode());
        } else if (SystemCommonModel.class.equals(fieldOwnerType)) {
            // styleType 3 with all eleven references null gives 3,000 + 11 × 12,345 = 138,795.
            return 0.0
                + 1000 * ((SystemCommonModel) field).styleType
                + (((SystemCommonModel) field).userModels == null ? 12345.0D : ((SystemCommonModel) field).userModels.hashCode())
                + (((SystemCommonModel) field).content == null ? 12345.0D : ((SystemCommonModel) field).content.hashCode())
                + (((SystemCommonModel) field).actionUrl == null ? 12345.0D : ((SystemCommonModel) field).actionUrl.hashCode())
                + (((SystemCommonModel) field).buttonValue == null ? 12345.0D : ((SystemCommonModel) field).buttonValue.hashCode())
                + (((SystemCommonModel) field).isFollowed == null ? 12345.0D : ((SystemCommonModel) field).isFollowed.hashCode())
                + (((SystemCommonModel) field).followUserId == null ? 12345.0D : ((SystemCommonModel) field).followUserId.hashCode())
                + (((SystemCommonModel) field).recordingCover == null ? 12345.0D : ((SystemCommonModel) field).recordingCover.hashCode())
                + (((SystemCommonModel) field).recordingId == null ? 12345.0D : ((SystemCommonModel) field).recordingId.hashCode())
                + (((SystemCommonModel) field).updateTime == null ? 12345.0D : ((SystemCommonModel) field).updateTime.hashCode())
                + (((SystemCommonModel) field).isRead == null ? 12345.0D : ((SystemCommonModel) field).isRead.hashCode())
                + (((SystemCommonModel) field).isShowSpaceLine == null ? 12345.0D : ((SystemCommonModel) field).isShowSpaceLine.hashCode());
        } else if (SystemEnterBestSoloModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((SystemEnterBestSoloModel) field).recordingName == null ? 12345.0D : ((SystemEnterBestSoloModel) field).recordingName.hashCode());
        } else if (SystemEnterGiftRankingModel.class.equals(fieldOwnerType)) {
            // rankingNum 4 gives 4,000, the same value SystemEnterStarRankingModel gives for
            // rankingNum 4.
            return 0.0
                + 1000 * ((SystemEnterGiftRankingModel) field).rankingNum;
        } else if (SystemEnterShareRankingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + 1000 * ((SystemEnterShareRankingModel) field).rankingNum
                + (((SystemEnterShareRankingModel) field).recordingName == null ? 12345.0D : ((SystemEnterShareRankingModel) field).recordingName.hashCode())
                + (((SystemEnterShareRankingModel) field).actionUrl == null ? 12345.0D : ((SystemEnterShareRankingModel) field).actionUrl.hashCode());
        } else if (SystemEnterSongTopModel.class.equals(fieldOwnerType)) {
            return 0.0
                + 1000 * ((SystemEnterSongTopModel) field).rankingNum
                + (((SystemEnterSongTopModel) field).recordingName == null ? 12345.0D : ((SystemEnterSongTopModel) field).recordingName.hashCode())
                + (((SystemEnterSongTopModel) field).songId == null ? 12345.0D : ((SystemEnterSongTopModel) field).songId.hashCode());
        } else if (SystemEnterStarRankingModel.class.equals(fieldOwnerType)) {
            return 0.0
                + 1000 * ((SystemEnterStarRankingModel) field).rankingNum;
        } else if (PymkTitleModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PymkTitleModel) field).title == null ? 12345.0D : ((PymkTitleModel) field).title.hashCode())
                + (((PymkTitleModel) field).subtitle == null ? 12345.0D : ((PymkTitleModel) field).subtitle.hashCode());
        } else if (FamilyApplication.class.equals(fieldOwnerType)) {
            return 0.0
                + (((FamilyApplication) field).updateTime == null ? 12345.0D : ((FamilyApplication) field).updateTime.hashCode())
                + (((FamilyApplication) field).familyId == null ? 12345.0D : ((FamilyApplication) field).familyId.hashCode())
                + (((FamilyApplication) field).type == null ? 12345.0D : ((FamilyApplication) field).type.hashCode());
        } else if (PlayDetailTitleItem.class.equals(fieldOwnerType)) {
            // PlayDetailTitleItem is hashed by title alone. equalsByClass has no branch for it, so
            // its own equals() decides equality.
            return 0.0
                + (((PlayDetailTitleItem) field).title == null ? 12345.0D : ((PlayDetailTitleItem) field).title.hashCode());
        } else if (PlayDetailLabelComponent.LabelModel.class.equals(fieldOwnerType)) {
            // label null with isSelected true gives 12,345 + 2,335 = 14,680. equalsByClass has no
            // branch for LabelModel, so its own equals() decides equality.
            return 0.0
                + (((PlayDetailLabelComponent.LabelModel) field).label == null ? 12345.0D : ((PlayDetailLabelComponent.LabelModel) field).label.hashCode())
                + (((PlayDetailLabelComponent.LabelModel) field).isSelected ? 2335.0D : 1214.0D);
        } else if (AvatarDelegate.Model.class.equals(fieldOwnerType)) {
            // heightInPx 48 with decorationId and verifiedInfoModel null gives 48,000 + 24,690 =
            // 72,690. widthInPx, the key, is not hashed.
            return 0.0
                + 1000 * ((AvatarDelegate.Model) field).heightInPx
                + (((AvatarDelegate.Model) field).decorationId == null ? 12345.0D : ((AvatarDelegate.Model) field).decorationId.hashCode())
                + (((AvatarDelegate.Model) field).verifiedInfoModel == null ? 12345.0D : ((AvatarDelegate.Model) field).verifiedInfoModel.hashCode());
        } else if (BlockedUserDelegate.Model.class.equals(fieldOwnerType)) {
            // With the three references null and vipLevel 2, the sum is 37,035 + 2,000 = 39,035.
            return 0.0
                + (((BlockedUserDelegate.Model) field).profileImage == null ? 12345.0D : ((BlockedUserDelegate.Model) field).profileImage.hashCode())
                + (((BlockedUserDelegate.Model) field).stageName == null ? 12345.0D : ((BlockedUserDelegate.Model) field).stageName.hashCode())
                + (((BlockedUserDelegate.Model) field).verifiedInfoModel == null ? 12345.0D : ((BlockedUserDelegate.Model) field).verifiedInfoModel.hashCode())
                + 1000 * ((BlockedUserDelegate.Model) field).vipLevel;
        } else if (UserRankRecordingBinder.Model.class.equals(fieldOwnerType)) {
            // With the four references null and isTagExpanded false, the sum is 49,380 + 1,214 =
            // 50,594.
            return 0.0
                + (((UserRankRecordingBinder.Model) field).cover == null ? 12345.0D : ((UserRankRecordingBinder.Model) field).cover.hashCode())
                + (((UserRankRecordingBinder.Model) field).title == null ? 12345.0D : ((UserRankRecordingBinder.Model) field).title.hashCode())
                + (((UserRankRecordingBinder.Model) field).tagList == null ? 12345.0D : ((UserRankRecordingBinder.Model) field).tagList.hashCode())
                + (((UserRankRecordingBinder.Model) field).timestamp == null ? 12345.0D : ((UserRankRecordingBinder.Model) field).timestamp.hashCode())
                + (((UserRankRecordingBinder.Model) field).isTagExpanded ? 2335.0D : 1214.0D);
        } else if (RecommendModel.class.equals(fieldOwnerType)) {
            // With the five references null and the three booleans false, the sum is 61,725 +
            // 3,642 = 65,367. Setting any one of following, highlighted or exposed to true gives
            // 66,488, so which flag is set cannot be told from the hash.
            return 0.0
                + (((RecommendModel) field).name == null ? 12345.0D : ((RecommendModel) field).name.hashCode())
                + (((RecommendModel) field).avatarUrl == null ? 12345.0D : ((RecommendModel) field).avatarUrl.hashCode())
                + (((RecommendModel) field).verifiedInfo == null ? 12345.0D : ((RecommendModel) field).verifiedInfo.hashCode())
                + (((RecommendModel) field).following ? 2335.0D : 1214.0D)
                + (((RecommendModel) field).reason == null ? 12345.0D : ((RecommendModel) field).reason.hashCode())
                + (((RecommendModel) field).highlighted ? 2335.0D : 1214.0D)
                + (((RecommendModel) field).exposed ? 2335.0D : 1214.0D)
                + (((RecommendModel) field).traceId == null ? 12345.0D : ((RecommendModel) field).traceId.hashCode());
        } else if (EntranceItemDelegate.Model.class.equals(fieldOwnerType)) {
            return 0.0
                + (((EntranceItemDelegate.Model) field).id == null ? 12345.0D : ((EntranceItemDelegate.Model) field).id.hashCode())
                + (((EntranceItemDelegate.Model) field).imageUrl == null ? 12345.0D : ((EntranceItemDelegate.Model) field).imageUrl.hashCode())
                + (((EntranceItemDelegate.Model) field).name == null ? 12345.0D : ((EntranceItemDelegate.Model) field).name.hashCode());
        } else if (TagDetailDelegate.Model.class.equals(fieldOwnerType)) {
            // id and coverUrl null with type 3 give 24,690 + 3,000 = 27,690. The 1000L product is
            // a long.
            return 0.0
                + (((TagDetailDelegate.Model) field).id == null ? 12345.0D : ((TagDetailDelegate.Model) field).id.hashCode())
                + (((TagDetailDelegate.Model) field).coverUrl == null ? 12345.0D : ((TagDetailDelegate.Model) field).coverUrl.hashCode())
                + 1000L * ((TagDetailDelegate.Model) field).type;
        } else if (com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model.class.equals(fieldOwnerType)) {
            // topicContent, lightContent and wrappedSpannable null with isNew false give 37,035 +
            // 1,214 = 38,249.
            return 0.0
                + (((com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) field).topicContent == null ? 12345.0D : ((com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) field).topicContent.hashCode())
                + (((com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) field).lightContent == null ? 12345.0D : ((com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) field).lightContent.hashCode())
                + (((com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) field).isNew ? 2335.0D : 1214.0D)
                + (((com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) field).wrappedSpannable == null ? 12345.0D : ((com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model) field).wrappedSpannable.hashCode());
        } else if (CategoryModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((CategoryModel) field).category == null ? 12345.0D : ((CategoryModel) field).category.hashCode());
        } else if (TopicRankComponent.Model.class.equals(fieldOwnerType)) {
            // name and actionUrl null with popNum 7 give 24,690 + 7,000 = 31,690. popNum is scaled
            // with 1000L, so the product is a long.
            return 0.0
                + (((TopicRankComponent.Model) field).name == null ? 12345.0D : ((TopicRankComponent.Model) field).name.hashCode())
                + 1000L * ((TopicRankComponent.Model) field).popNum
                + (((TopicRankComponent.Model) field).actionUrl == null ? 12345.0D : ((TopicRankComponent.Model) field).actionUrl.hashCode());
        } else if (AudioExhibitModel.class.equals(fieldOwnerType)) {
            // AudioExhibitModel here is the type imported from AudioExhibitBinder, not
            // AudioExhibitAdapter.AudioExhibitModel. position 2, isPlaying true, duration 30,
            // playCount 100 and likeCount 5 give 2,000 + 2,335 + 30,000 + 100,000 + 5,000 =
            // 139,335.
            return 0.0
                + 1000 * ((AudioExhibitModel) field).position
                + (((AudioExhibitModel) field).isPlaying ? 2335.0D : 1214.0D)
                + 1000 * ((AudioExhibitModel) field).duration
                + 1000 * ((AudioExhibitModel) field).playCount
                + 1000 * ((AudioExhibitModel) field).likeCount;
        } else if (CommentModel.class.equals(fieldOwnerType)) {
            // isLike true, hasLikeAnimation false and likeNum 4 give 2,335 + 1,214 + 4,000 =
            // 7,549. The two flags swapped give the same 7,549.
            return 0.0
                + (((CommentModel) field).isLike ? 2335.0D : 1214.0D)
                + (((CommentModel) field).hasLikeAnimation ? 2335.0D : 1214.0D)
                + 1000 * ((CommentModel) field).likeNum;
        } else if (CommentTitleModel.class.equals(fieldOwnerType)) {
            // count 12 gives 12,000.
            return 0.0
                + 1000 * ((CommentTitleModel) field).count;
        } else if (ExhibitEmptyModel.class.equals(fieldOwnerType)) {
            // Only two results occur, 2335 and 1214, matching the single member the equality
            // branch compares.
            return 0.0
                + (((ExhibitEmptyModel) field).showEmpty ? 2335.0D : 1214.0D);
        } else if (TweetModel.class.equals(fieldOwnerType)) {
            // TweetModel here is TweetExhibitAdapter.TweetModel. followState 1, liked true,
            // commentCount 10, repostCount 2 and shareCount 3 give 1,000 + 2,335 + 10,000 + 2,000
            // + 3,000 = 18,335.
            return 0.0
                + 1000 * ((TweetModel) field).followState
                + (((TweetModel) field).liked ? 2335.0D : 1214.0D)
                + 1000 * ((TweetModel) field).commentCount
                + 1000 * ((TweetModel) field).repostCount
                + 1000 * ((TweetModel) field).shareCount;
        } else if (TopicAdapter.TopicModel2.class.equals(fieldOwnerType)) {
            // Distinct from com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter.Model above. type is an int product that
            // wraps above 2,147,483, and the two null-checked members add 12345 each when null.
            return 0.0
                + (((TopicAdapter.TopicModel2) field).name == null ? 12345.0D : ((TopicAdapter.TopicModel2) field).name.hashCode())
                + (((TopicAdapter.TopicModel2) field).linkUrl == null ? 12345.0D : ((TopicAdapter.TopicModel2) field).linkUrl.hashCode())
                + 1000 * ((TopicAdapter.TopicModel2) field).type;
        } else if (VideoModel.class.equals(fieldOwnerType)) {
            // VideoModel here is ExhibitVideoBinder.VideoModel. followFlags 0, liked false,
            // commentNum 1 and the other two counts 0 give 1,214 + 1,000 = 2,214.
            return 0.0
                + 1000 * ((VideoModel) field).followFlags
                + (((VideoModel) field).liked ? 2335.0D : 1214.0D)
                + 1000 * ((VideoModel) field).commentNum
                + 1000 * ((VideoModel) field).repostNum
                + 1000 * ((VideoModel) field).shareNum;
        } else if (VideoStarModel.class.equals(fieldOwnerType)) {
            // With the three references null, count 2, enabled true and position 5, the sum is
            // 37,035 + 2,000 + 2,335 + 5,000 = 46,370. count 5 with position 2 gives the same sum,
            // although the equality branch tells the two apart.
            return 0.0
                + (((VideoStarModel) field).imageUrl == null ? 12345.0D : ((VideoStarModel) field).imageUrl.hashCode())
                + (((VideoStarModel) field).isSolo == null ? 12345.0D : ((VideoStarModel) field).isSolo.hashCode())
                + 1000 * ((VideoStarModel) field).count
                + (((VideoStarModel) field).enabled ? 2335.0D : 1214.0D)
                + 1000 * ((VideoStarModel) field).position
                + (((VideoStarModel) field).avatarUrl == null ? 12345.0D : ((VideoStarModel) field).avatarUrl.hashCode());
        } else if (HashtagSummaryViewModel.class.equals(fieldOwnerType)) {
            // With the five references null and tagStyle 1, the sum is 61,725 + 1,000 = 62,725.
            return 0.0
                + (((HashtagSummaryViewModel) field).topicId == null ? 12345.0D : ((HashtagSummaryViewModel) field).topicId.hashCode())
                + (((HashtagSummaryViewModel) field).title == null ? 12345.0D : ((HashtagSummaryViewModel) field).title.hashCode())
                + (((HashtagSummaryViewModel) field).actionUrl == null ? 12345.0D : ((HashtagSummaryViewModel) field).actionUrl.hashCode())
                + (((HashtagSummaryViewModel) field).topicNum == null ? 12345.0D : ((HashtagSummaryViewModel) field).topicNum.hashCode())
                + 1000 * ((HashtagSummaryViewModel) field).tagStyle
                + (((HashtagSummaryViewModel) field).tweetBeans == null ? 12345.0D : ((HashtagSummaryViewModel) field).tweetBeans.hashCode());
        } else if (PlayListItemViewModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PlayListItemViewModel) field).mediaSrcEntity == null ? 12345.0D : ((PlayListItemViewModel) field).mediaSrcEntity.hashCode());
        } else if (SendPostModel.class.equals(fieldOwnerType)) {
            // title, coverUrl and tweet null, playCount 10 and isPrivate false give 37,035 +
            // 10,000 + 1,214 = 48,249. tweet adds its own hashCode(), while the equality branch
            // compares it through deepEquals.
            return 0.0
                + (((SendPostModel) field).title == null ? 12345.0D : ((SendPostModel) field).title.hashCode())
                + 1000 * ((SendPostModel) field).playCount
                + (((SendPostModel) field).isPrivate ? 2335.0D : 1214.0D)
                + (((SendPostModel) field).coverUrl == null ? 12345.0D : ((SendPostModel) field).coverUrl.hashCode())
                + (((SendPostModel) field).tweet == null ? 12345.0D : ((SendPostModel) field).tweet.hashCode());
        } else if (PlayDetailAdModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((PlayDetailAdModel) field).payload == null ? 12345.0D : ((PlayDetailAdModel) field).payload.hashCode());
        } else if (MagicAdModel.class.equals(fieldOwnerType)) {
            return 0.0
                + (((MagicAdModel) field).payload == null ? 12345.0D : ((MagicAdModel) field).payload.hashCode());
        } else if (MagicAdItem.class.equals(fieldOwnerType)) {
            // MagicAdItem is the type imported from MagicAdItemComponent. It is hashed by payload
            // alone and has no equality branch, so its own equals() decides equality.
            return 0.0
                + (((MagicAdItem) field).payload == null ? 12345.0D : ((MagicAdItem) field).payload.hashCode());
        } else if (CheckableFriendItem.class.equals(fieldOwnerType)) {
            // name and avatar null, checked true and isGroup false give 24,690 + 2,335 + 1,214 =
            // 28,239. checked false with isGroup true gives the same sum.
            return 0.0
                + (((CheckableFriendItem) field).name == null ? 12345.0D : ((CheckableFriendItem) field).name.hashCode())
                + (((CheckableFriendItem) field).avatar == null ? 12345.0D : ((CheckableFriendItem) field).avatar.hashCode())
                + (((CheckableFriendItem) field).checked ? 2335.0D : 1214.0D)
                + (((CheckableFriendItem) field).isGroup ? 2335.0D : 1214.0D);
        } else if (ShareCellItem.class.equals(fieldOwnerType)) {
            // With the three references null and type 1, the sum is 37,035 + 1,000 = 38,035.
            // userId, the key, is not hashed.
            return 0.0
                + (((ShareCellItem) field).imageUrl == null ? 12345.0D : ((ShareCellItem) field).imageUrl.hashCode())
                + (((ShareCellItem) field).title == null ? 12345.0D : ((ShareCellItem) field).title.hashCode())
                + (((ShareCellItem) field).recordingId == null ? 12345.0D : ((ShareCellItem) field).recordingId.hashCode())
                + 1000 * ((ShareCellItem) field).type;
        } else if (StickyTitleItem.class.equals(fieldOwnerType)) {
            // A null extra gives exactly 12345; title, the key, is not hashed.
            return 0.0
                + (((StickyTitleItem) field).extra == null ? 12345.0D : ((StickyTitleItem) field).extra.hashCode());
        }
        
        // Any fieldOwnerType without a branch lands here. That includes String, List, arrays,
        // boxed numbers and listed models such as TrendAudioViewModel, so all such values share
        // -1. A theMusic of such a class makes TrendTweetMusicViewModel hash to -1 as well.
        return -1;
    }
    
}
