package com.lorrenia.quasato.newdetail

/**
 * A page that shows a content item's comments ([com.lorrenia.quasato.newdetail.fragment.CommentListFragment]).
 */
interface CommentView : DetailDataReceiver
