/*
 * Every field is a String or a wrapper type that stays null until its setter runs, which keeps an
 * unset flag or status apart from false or 0. One instance is filled with only the setters a given
 * call needs.
 */
package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/**
 * The body of the picture calls (like, favorite, public, comment ...): the picture and whichever
 * of the other fields the call sets; unset fields are left out.
 */
public class PictureDetailRequest {

    @SerializedName("image_id")
    private String image_id;

    @SerializedName("comment_id")
    private String comment_id;

    @SerializedName("parent_id")
    private String parent_id;

    @SerializedName("comment")
    private String comment;

    @SerializedName("comment_status")
    private Integer comment_status;

    @SerializedName("is_like")
    private Boolean is_like;

    @SerializedName("is_public")
    private Boolean is_public;

    @SerializedName("is_whatsapp")
    private Boolean is_whatsapp;

    @SerializedName("is_favorite")
    private Boolean is_favorite;

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Takes a primitive int and boxes it, so once this runs the comment_status cannot be set back
     * to null through this class.
     */
    public void setComment_status(int comment_status) {
        this.comment_status = comment_status;
    }

    /**
     * These setter names drop the is_ prefix (set_like, not setIs_like). Each takes a Boolean, so
     * passing null clears the flag again.
     */
    public void set_like(Boolean is_like) {
        this.is_like = is_like;
    }

    public void set_public(Boolean is_public) {
        this.is_public = is_public;
    }

    public void set_whatsapp(Boolean is_whatsapp) {
        this.is_whatsapp = is_whatsapp;
    }

    public void set_favorite(Boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
