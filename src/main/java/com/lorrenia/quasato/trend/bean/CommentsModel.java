package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.user.model.UserModel;
import java.util.List;

/** The first comments of a tweet, shown under it in the feed. */
public class CommentsModel {
    private List<CommentModel> items;
    /** How many comments the tweet has in all (more than the rows shown). */
    private int number;

    public List<CommentModel> getItems() {
        return items;
    }

    public int getNumber() {
        return number;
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
