package com.quavarex.lego.factory;

import com.quavarex.lego.FieldAccessor;
import com.lorrenia.quasato.chat.post.SendPostComponent;
import com.lorrenia.quasato.chat.post.collab.SendCollabComponent;
import com.lorrenia.quasato.connect.adapter.SectionAdapter;
import com.lorrenia.quasato.contentclassify.category.ui.component.EntranceComponent;
import com.lorrenia.quasato.contentclassify.category.ui.component.TagDetailComponent;
import com.lorrenia.quasato.contentclassify.topic.rank.TopicRankComponent;
import com.lorrenia.quasato.contentclassify.topic.search.component.CategoryResultComponent;
import com.lorrenia.quasato.contentclassify.topic.search.component.TopicResultComponent;
import com.lorrenia.quasato.detail.adapter.AudioExhibitAdapter;
import com.lorrenia.quasato.detail.adapter.CommentAdapter;
import com.lorrenia.quasato.detail.adapter.CommentTitleAdapter;
import com.lorrenia.quasato.detail.adapter.ExhibitEmptyAdapter;
import com.lorrenia.quasato.detail.adapter.ExhibitVideoBinder;
import com.lorrenia.quasato.detail.adapter.RepostAdapter;
import com.lorrenia.quasato.detail.adapter.TopicAdapter;
import com.lorrenia.quasato.detail.adapter.TweetExhibitAdapter;
import com.lorrenia.quasato.discover.chart.FeaturedWorkChartModel;
import com.lorrenia.quasato.discover.chart.PictureChartModel;
import com.lorrenia.quasato.discover.chart.UserChartModel;
import com.lorrenia.quasato.guide.adapter.VideoStarAdapter;
import com.lorrenia.quasato.locker.component.PlayControlComponent;
import com.lorrenia.quasato.lofter.composer.image.ImageListModel;
import com.lorrenia.quasato.lofter.post.component.PostItemComponent;
import com.lorrenia.quasato.magicad.AdItemComponent;
import com.lorrenia.quasato.magicad.AdListComponent;
import com.lorrenia.quasato.magicad.ParbatAdComponent;
import com.lorrenia.quasato.magicad.PlayDetailAdComponent;
import com.lorrenia.quasato.message.component.PymkTitleComponent;
import com.lorrenia.quasato.message.component.family.FamilyApplicationComponent;
import com.lorrenia.quasato.message.component.family.FamilyJoinComponent;
import com.lorrenia.quasato.message.model.GeneralMessageModel;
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
import com.lorrenia.quasato.playdetail.adapter.AudioDelegate;
import com.lorrenia.quasato.playdetail.adapter.CommentDelegate;
import com.lorrenia.quasato.playdetail.adapter.TweetDelegate;
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel;
import com.lorrenia.quasato.profile.RecommendComponent;
import com.lorrenia.quasato.profile.blocklist.BlockedUserDelegate;
import com.lorrenia.quasato.profile.rank.UserRankRecordingBinder;
import com.lorrenia.quasato.publish.edit.location.LocationItemComponent;
import com.lorrenia.quasato.publish.edit.location.LocationTextComponent;
import com.lorrenia.quasato.share.ShareChannelComponent;
import com.lorrenia.quasato.share.ShareTypeComponent;
import com.lorrenia.quasato.share.component.CheckableFriendComponent;
import com.lorrenia.quasato.share.component.ShareCellComponent;
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent;
import com.lorrenia.quasato.share.ui.ShareItemComponent;
import com.lorrenia.quasato.sing.adapter.PopularSingerDelegate;
import com.lorrenia.quasato.test.avatar.AvatarComponent;
import com.lorrenia.quasato.trend.adapter3.LocationGuideBinder;
import com.lorrenia.quasato.trend.adapter3.TrendConnectAdapter;
import com.lorrenia.quasato.trend.banner.BannerDelegate;
import com.lorrenia.quasato.trend.label.KtvLabelDelegate;
import com.lorrenia.quasato.trend.label.LiveLabelDelegate;
import com.lorrenia.quasato.trend.bean.TrendAudioViewModel;
import com.lorrenia.quasato.trend.bean.TrendClickSplitLineViewModel;
import com.lorrenia.quasato.trend.bean.TrendDataNumViewModel;
import com.lorrenia.quasato.trend.bean.TrendGuideViewModel;
import com.lorrenia.quasato.trend.bean.TrendHotTopicViewModel;
import com.lorrenia.quasato.trend.bean.TrendLiveRecommendViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByAudioViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearByVideoViewModel;
import com.lorrenia.quasato.trend.bean.TrendNearbyMusicViewModel;
import com.lorrenia.quasato.trend.bean.TrendPYMKVerticalViewModel;
import com.lorrenia.quasato.trend.bean.TrendPYMKViewModel;
import com.lorrenia.quasato.trend.bean.TrendRecordEntranceViewModel;
import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel;
import com.lorrenia.quasato.trend.bean.TrendSplitViewModel;
import com.lorrenia.quasato.trend.bean.TrendTabLabelViewModel;
import com.lorrenia.quasato.trend.bean.TrendTopCardPaddingViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetTextViewModel;
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel;
import com.lorrenia.quasato.trend.bean.TrendVideoViewModel;
import com.lorrenia.quasato.vocal.adapter.VocalComponent;
import com.lorrenia.quasato.vocal.adapter.VocalTitleComponent;

/**
 * Maps a model object to the value of one chosen field, picked by the model's exact class. Each
 * supported class has its own block, so adding a model type means adding a block here.
 */
public final class LegoFactory implements FieldAccessor {


    /**
     * Tests run top to bottom and the first class that matches returns. Each test is Class.equals,
     * so a subclass of a listed model never matches and falls through to the final null. Only
     * blocks that test the same class depend on their order; blocks for different classes can be
     * moved freely. If cls is null, no test matches and null is returned. The result's runtime
     * type depends on the field read, so callers must not assume one type for every model.
     */
    @Override
    public Object getFieldValue(Object object, Class cls) {

        // Precondition for every block: object must be an instance of the class it was matched
        // against. The cast only runs after the match on cls, and it throws ClassCastException if
        // object is of another type. If object is null, the cast passes but the field read throws
        // NullPointerException. The one exception is the ExhibitEmptyModel block further down.
        if (PopularSingerDelegate.SingerModel.class.equals(cls)) {
            PopularSingerDelegate.SingerModel casted = (PopularSingerDelegate.SingerModel) object;
            return casted.position;
        }

        if (ImageListModel.ImageItem.class.equals(cls)) {
            ImageListModel.ImageItem casted = (ImageListModel.ImageItem) object;
            return casted.imagePath;
        }


        // Lofter
        if (PostItemComponent.Model.class.equals(cls)) {
            PostItemComponent.Model casted = (PostItemComponent.Model) object;
            return casted.index;
        }


        // Share
        if (ShareItemComponent.Model.class.equals(cls)) {
            // ShareItemComponent.Model, ShareChannelComponent.Model and ShareTypeComponent.Model
            // all return name. An item and a channel with the same name yield equal values, so the
            // value alone does not tell which type it came from.
            ShareItemComponent.Model casted = (ShareItemComponent.Model) object;
            return casted.name;
        }

        // Share
        if (ShareChannelComponent.Model.class.equals(cls)) {
            ShareChannelComponent.Model casted = (ShareChannelComponent.Model) object;
            return casted.name;
        }

        // Share
        if (ShareTypeComponent.Model.class.equals(cls)) {
            ShareTypeComponent.Model casted = (ShareTypeComponent.Model) object;
            return casted.name;
        }


        // Publish Edit Location
        if (LocationTextComponent.Model.class.equals(cls)) {
            // Returns the display text, not an id. Two LocationTextComponent.Model objects with
            // the same text give the same value.
            LocationTextComponent.Model casted = (LocationTextComponent.Model) object;
            return casted.text;
        }


        // Publish Edit Location
        if (LocationItemComponent.Model.class.equals(cls)) {
            LocationItemComponent.Model casted = (LocationItemComponent.Model) object;
            return casted.name;
        }

        if (TrendConnectAdapter.ConnectItem.class.equals(cls)) {
            TrendConnectAdapter.ConnectItem casted = (TrendConnectAdapter.ConnectItem) object;
            return casted.key;
        }

        if (LocationGuideBinder.GuideState.class.equals(cls)) {
            LocationGuideBinder.GuideState casted = (LocationGuideBinder.GuideState) object;
            return casted.hash;
        }

        if (KtvLabelDelegate.KtvLabelModel.class.equals(cls)) {
            KtvLabelDelegate.KtvLabelModel casted = (KtvLabelDelegate.KtvLabelModel) object;
            return casted.modelId;
        }

        if (LiveLabelDelegate.LiveLabelModel.class.equals(cls)) {
            LiveLabelDelegate.LiveLabelModel casted = (LiveLabelDelegate.LiveLabelModel) object;
            return casted.modelId;
        }

        if (BannerDelegate.BannerModel.class.equals(cls)) {
            BannerDelegate.BannerModel casted = (BannerDelegate.BannerModel) object;
            return casted.uniqueKey;
        }

        // Trend
        if (TrendAudioViewModel.class.equals(cls)) {
            TrendAudioViewModel casted = (TrendAudioViewModel) object;
            return casted.index;
        }


        // Trend
        if (TrendClickSplitLineViewModel.class.equals(cls)) {
            TrendClickSplitLineViewModel casted = (TrendClickSplitLineViewModel) object;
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
            // This model returns recordingDbId rather than index or id.
            TrendRecordingPublishBarViewModel casted = (TrendRecordingPublishBarViewModel) object;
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
            // This model returns jobId rather than index or id.
            TrendTweetPublishBarViewModel casted = (TrendTweetPublishBarViewModel) object;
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
            // Every message model from AskFollowerVotesModel through SystemOutStarRankingModel
            // returns legoIndex. They are matched one class at a time, so a new message model
            // needs its own block even if it shares fields or a parent class with these. A shared
            // parent class would not satisfy the exact-class test.
            AskFollowerVotesModel casted = (AskFollowerVotesModel) object;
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
            // GeneralMessageModel also needs its own block. Without it, other message classes that
            // extend or wrap it would still not reach it, because every test compares exact Class
            // objects.
            GeneralMessageModel casted = (GeneralMessageModel) object;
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


        // Returns the title. Two PymkTitleModel objects with the same title produce equal values.
        if (PymkTitleComponent.PymkTitleModel.class.equals(cls)) {
            PymkTitleComponent.PymkTitleModel casted = (PymkTitleComponent.PymkTitleModel) object;
            return casted.title;
        }


        if (FamilyApplicationComponent.FamilyApplication.class.equals(cls)) {
            FamilyApplicationComponent.FamilyApplication casted = (FamilyApplicationComponent.FamilyApplication) object;
            return casted.user;
        }


        if (FamilyJoinComponent.FamilyJoinModel.class.equals(cls)) {
            FamilyJoinComponent.FamilyJoinModel casted = (FamilyJoinComponent.FamilyJoinModel) object;
            return casted.messageId;
        }


        // PlayDetail
        if (AudioDelegate.AudioModel.class.equals(cls)) {
            AudioDelegate.AudioModel casted = (AudioDelegate.AudioModel) object;
            return casted.value;
        }


        // PlayDetail
        if (TweetDelegate.TweetModel.class.equals(cls)) {
            // TweetDelegate.TweetModel and TweetExhibitAdapter.TweetModel share a simple name but
            // are different classes. Each reaches only its own block: this one returns value, the
            // other returns tweetId.
            TweetDelegate.TweetModel casted = (TweetDelegate.TweetModel) object;
            return casted.value;
        }


        // PlayDetail
        if (CommentDelegate.CommentModel.class.equals(cls)) {
            // CommentDelegate.CommentModel returns value. CommentAdapter.CommentModel, a different
            // class with the same simple name, returns id further down.
            CommentDelegate.CommentModel casted = (CommentDelegate.CommentModel) object;
            return casted.value;
        }


        // AvatarTest
        if (AvatarComponent.AvatarModel2.class.equals(cls)) {
            // Returns a pixel width, so every AvatarModel2 of the same width yields the same
            // value. For example, two avatars both 48 px wide give 48 twice.
            AvatarComponent.AvatarModel2 casted = (AvatarComponent.AvatarModel2) object;
            return casted.widthInPx;
        }


        // BlockedUser
        if (BlockedUserDelegate.Model.class.equals(cls)) {
            BlockedUserDelegate.Model casted = (BlockedUserDelegate.Model) object;
            return casted.userId;
        }


        if (UserRankRecordingBinder.RecordingModel.class.equals(cls)) {
            UserRankRecordingBinder.RecordingModel casted = (UserRankRecordingBinder.RecordingModel) object;
            return casted.recordingId;
        }


        if (RecommendComponent.RecommendModel.class.equals(cls)) {
            RecommendComponent.RecommendModel casted = (RecommendComponent.RecommendModel) object;
            return casted.targetId;
        }


        if (EntranceComponent.EntranceItem.class.equals(cls)) {
            EntranceComponent.EntranceItem casted = (EntranceComponent.EntranceItem) object;
            return casted.index;
        }


        if (TagDetailComponent.TagDetailItem.class.equals(cls)) {
            TagDetailComponent.TagDetailItem casted = (TagDetailComponent.TagDetailItem) object;
            return casted.index;
        }


        if (TopicResultComponent.TopicModel2.class.equals(cls)) {
            TopicResultComponent.TopicModel2 casted = (TopicResultComponent.TopicModel2) object;
            return casted.id;
        }


        if (CategoryResultComponent.CategoryModel.class.equals(cls)) {
            CategoryResultComponent.CategoryModel casted = (CategoryResultComponent.CategoryModel) object;
            return casted.id;
        }


        // TopicRank
        if (TopicRankComponent.Model.class.equals(cls)) {
            TopicRankComponent.Model casted = (TopicRankComponent.Model) object;
            return casted.topicId;
        }


        if (AudioExhibitAdapter.AudioExhibitModel.class.equals(cls)) {
            AudioExhibitAdapter.AudioExhibitModel casted = (AudioExhibitAdapter.AudioExhibitModel) object;
            return casted.value;
        }


        if (CommentAdapter.CommentModel.class.equals(cls)) {
            CommentAdapter.CommentModel casted = (CommentAdapter.CommentModel) object;
            return casted.id;
        }


        if (CommentAdapter.ReplyModel.class.equals(cls)) {
            CommentAdapter.ReplyModel casted = (CommentAdapter.ReplyModel) object;
            return casted.id;
        }


        if (CommentTitleAdapter.CommentTitleModel.class.equals(cls)) {
            CommentTitleAdapter.CommentTitleModel casted = (CommentTitleAdapter.CommentTitleModel) object;
            return casted.value;
        }


        // fixed key for this model
        if (ExhibitEmptyAdapter.ExhibitEmptyModel.class.equals(cls)) {
            // Returns -1 without casting or reading object. For this one type, a null or unrelated
            // object does not throw. Every ExhibitEmptyModel instance yields the same Integer -1.
            return -1;
        }


        if (RepostAdapter.RepostModel.class.equals(cls)) {
            RepostAdapter.RepostModel casted = (RepostAdapter.RepostModel) object;
            return casted.id;
        }


        // Both this model and ExhibitVideoBinder.VideoModel return tweetId. A tweet model and a
        // video model carrying the same tweetId give equal values.
        if (TweetExhibitAdapter.TweetModel.class.equals(cls)) {
            TweetExhibitAdapter.TweetModel casted = (TweetExhibitAdapter.TweetModel) object;
            return casted.tweetId;
        }


        if (TopicAdapter.TopicModel.class.equals(cls)) {
            TopicAdapter.TopicModel casted = (TopicAdapter.TopicModel) object;
            return casted.id;
        }


        if (ExhibitVideoBinder.VideoModel.class.equals(cls)) {
            ExhibitVideoBinder.VideoModel casted = (ExhibitVideoBinder.VideoModel) object;
            return casted.tweetId;
        }


        // Sections are told apart only by title. Two sections with the same title return the same
        // value.
        if (SectionAdapter.SectionModel.class.equals(cls)) {
            SectionAdapter.SectionModel casted = (SectionAdapter.SectionModel) object;
            return casted.title;
        }


        if (VideoStarAdapter.VideoStarModel.class.equals(cls)) {
            VideoStarAdapter.VideoStarModel casted = (VideoStarAdapter.VideoStarModel) object;
            return casted.key;
        }


        if (PlayListItemViewModel.class.equals(cls)) {
            PlayListItemViewModel casted = (PlayListItemViewModel) object;
            return casted.id;
        }


        if (SendPostComponent.SendPostModel.class.equals(cls)) {
            SendPostComponent.SendPostModel casted = (SendPostComponent.SendPostModel) object;
            return casted.key;
        }


        if (VocalComponent.VocalModel.class.equals(cls)) {
            VocalComponent.VocalModel casted = (VocalComponent.VocalModel) object;
            return casted.value;
        }


        if (VocalTitleComponent.VocalTitleModel.class.equals(cls)) {
            VocalTitleComponent.VocalTitleModel casted = (VocalTitleComponent.VocalTitleModel) object;
            return casted.value;
        }


        // MagicAd
        if (PlayDetailAdComponent.PlayDetailAdModel.class.equals(cls)) {
            // Returns the title. Two PlayDetailAdModel objects with the same title produce equal
            // values.
            PlayDetailAdComponent.PlayDetailAdModel casted = (PlayDetailAdComponent.PlayDetailAdModel) object;
            return casted.title;
        }


        // MagicAd
        if (ParbatAdComponent.ParbatAdModel.class.equals(cls)) {
            // Returns tag.
            ParbatAdComponent.ParbatAdModel casted = (ParbatAdComponent.ParbatAdModel) object;
            return casted.tag;
        }


        if (SendCollabComponent.CollabModel.class.equals(cls)) {
            SendCollabComponent.CollabModel casted = (SendCollabComponent.CollabModel) object;
            return casted.value;
        }


        // The chart models return legoIndex, like the message models. Each chart class still needs
        // its own block.
        if (PictureChartModel.class.equals(cls)) {
            PictureChartModel casted = (PictureChartModel) object;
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
            return casted.value;
        }


        // MagicAd
        if (AdItemComponent.AdItemModel.class.equals(cls)) {
            AdItemComponent.AdItemModel casted = (AdItemComponent.AdItemModel) object;
            return casted.value;
        }


        // MagicAd
        if (AdListComponent.AdListModel.class.equals(cls)) {
            AdListComponent.AdListModel casted = (AdListComponent.AdListModel) object;
            return casted.value;
        }


        // CheckableFriendItem returns id while ShareCellItem returns userId. Both hold per-user
        // values, but they come from differently named fields, so renaming either field means
        // updating its own block.
        if (CheckableFriendComponent.CheckableFriendItem.class.equals(cls)) {
            CheckableFriendComponent.CheckableFriendItem casted = (CheckableFriendComponent.CheckableFriendItem) object;
            return casted.id;
        }


        if (ShareCellComponent.ShareCellItem.class.equals(cls)) {
            ShareCellComponent.ShareCellItem casted = (ShareCellComponent.ShareCellItem) object;
            return casted.userId;
        }


        // Returns the title. Two StickyTitleItem objects with the same title give equal values.
        if (StickyTitleComponent.StickyTitleItem.class.equals(cls)) {
            StickyTitleComponent.StickyTitleItem casted = (StickyTitleComponent.StickyTitleItem) object;
            return casted.title;
        }


        // Reached for any class not listed above, including subclasses of listed models. Callers
        // get null rather than an exception.
        return null;
    }
}
