package com.quavarex.lego.factory;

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
import com.lorrenia.quasato.profile.blocklist.BlockedUserComponent;
import com.lorrenia.quasato.profile.rank.RankItemComponent;
import com.lorrenia.quasato.publish.edit.location.LocationHeaderComponent;
import com.lorrenia.quasato.publish.edit.location.LocationItemComponent;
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
import com.lorrenia.quasato.test.avatar.AvatarItemComponent;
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

/**
 * Final and without fields, so every instance behaves the same and returns arrays with identical
 * contents from a(). Everything the class does is the fixed list in a(); adding or removing a
 * registered type means editing that list.
 */
public final class LegoFactory implements com.quavarex.lego.a_2 {

    // Model classes registered with Lego
    @Override
    public Class[] a() {
        Class[] classes = new Class[]{
                VocalItemComponent.Model.class,
                CommentRepliedModel.class,
                TrendRecordingViewModel.class,
                SingleGiftModel.class,
                AttachmentComponent.Model.class,
                ArtistSortItemBinder.Model.class,
                TopicAdapter.Model.class,
                RecordingOnTheListModel.class,
                ExhibitVideoBinder.Model.class,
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
                CheckableFriendComponent.Model.class,
                SystemEnterBestSoloModel.class,
                ReliveShareModel.class,
                ImageMessageComponent.Model.class,
                SystemEnterStarRankingModel.class,
                PlayListItemViewModel.class,
                NearbyCardComponent.Model.class,
                BlockedUserComponent.Model.class,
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
                AvatarItemComponent.Model.class,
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
                LocationGuideBinder.Model.class,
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
                TweetExhibitAdapter.Model.class,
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
                LocationItemComponent.Model.class,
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
                ShareCellComponent.Model.class,
                VisitorHeadModel.class,
                ReplyCommentAggregationModel.class,
                MessageKtvModel.class,
                FriendShareRecordingModel.class,
                TrendTweetMusicAudioViewModel.class,
                PlayControlComponent.Model.class,
                BillboardItemModel.class,
                EnterBestSoloModel.class,
                CommentItemBinder.HeaderModel.class
        };
        // The caller receives the only reference to the array just built, never null and never
        // empty. Sorting, filtering or overwriting entries in the result changes nothing for later
        // calls, which start again from the full list.
        return classes;
    }
}
