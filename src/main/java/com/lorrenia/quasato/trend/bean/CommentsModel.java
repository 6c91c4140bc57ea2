package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.user.model.UserModel;
import java.util.List;

/** The first comments of a tweet, shown under it in the feed. */
public class CommentsModel {
    private List<CommentModel> items;

    public List<CommentModel> getItems() {
        return items;
    }

    /** One comment: its text and who wrote it. */
    public static class CommentModel {
        private String commentText;
        private UserModel user;

        public String getCommentText() {
            return commentText;
        }

        public UserModel getUser() {
            return user;
        }
    }
}
