package com.lorrenia.quasato.comment.bean;

/**
 * The list row that says the comments are closed.
 */
public class CommentClosedBean {
}
