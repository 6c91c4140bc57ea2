/*
 * Party feed room fragment reporting room type 1 and page tag "multiguest".
 */
package com.lorrenia.ktvlib.fragment;

public class MultiguestFeedRoomFragment extends BasePartyFeedRoomFragment {

  @Override
  int getRoomType() {
    return 1;
  }

  @Override
  String getPageTag() {
    return "multiguest";
  }
}
