package com.lorrenia.chatlib.bean.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A post (or other page) shared into a chat on RongCloud, the message that the imsdk chat sends as
 * its share_post content: the same fields as the custom share, under a type of its own.
 */
@MessageTag(value = "SMIM:PostSharedMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class PostShareMessage extends CustomShareMessage {

    protected PostShareMessage() {
    }

    public PostShareMessage(byte[] data) {
        super(data);
    }

    protected PostShareMessage(Parcel in) {
        super(in);
    }

    public static final Creator<PostShareMessage> CREATOR = new Creator<PostShareMessage>() {
        @Override
        public PostShareMessage createFromParcel(Parcel source) {
            return new PostShareMessage(source);
        }

        @Override
        public PostShareMessage[] newArray(int size) {
            return new PostShareMessage[size];
        }
    };
}
