/*
 * Wires the views of the room-edit screen's layout to a BuildModifyFragment and routes their
 * clicks to the fragment's handler methods. The constructor looks up every required view under the
 * given root and assigns it to the fragment's fields. For each clickable row it also keeps the
 * view in a private field and attaches a debouncing listener that calls the matching click method.
 * unbind reverses this: it nulls the fragment's view fields, then uses the private fields to
 * detach every listener. Construct once per inflated view and call unbind at most once, because a
 * second call throws.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;
import com.lorrenia.voicex.view.RoomLabelLayout;

public class BuildModifyFragment_ViewBinding implements Unbinder {
    /**
     * Fragment the views are bound to; unbind sets it to null, and that null is how a repeated
     * unbind is detected.
     */
    private BuildModifyFragment target;
    /**
     * Each of these holds one view that got a click listener in the constructor, kept only so
     * unbind can detach that listener; views bound without a listener get no field here.
     */
    private View viewBack;
    private View viewName;
    private View viewLevel;
    private View viewCover;
    private View viewAlbum;
    private View viewAnnounce;
    private View viewOwner;
    private View viewCoOwner;
    private View viewAdmin;
    private View viewBlockList;
    private View viewBroad;
    private View viewSongs;
    private View viewSingingTime;
    private View viewRestrictedUsers;
    private View viewRoomMode;
    private View viewJoinRule;
    private View viewSingRule;
    private View viewLanguage;

    /**
     * Every lookup is required: if an id is missing from source, or a view has the wrong type,
     * Utils throws and quotes the description string, so this list and the layout must change
     * together. The fragment's fields are written in place, so they are usable as soon as the
     * constructor returns.
     */
    public BuildModifyFragment_ViewBinding(BuildModifyFragment target, View source) {
        this.target = target;
        // mLytSummary is the first lookup, so a layout without lyt_summary fails here before any
        // listener is attached.
        target.mLytSummary = Utils.findRequiredViewAsType(source, R.id.lyt_summary, "field 'mLytSummary'", ViewGroup.class);
        // The back arrow is both a field and a click target, so it is looked up once as a plain
        // View, cast separately for the ImageView field, and the same object is reused for the
        // listener.
        View view = Utils.findRequiredView(source, R.id.back_iv, "field 'mImgBackward' and method 'clickBack'");
        // castView throws, naming mImgBackward, if back_iv is not an ImageView, although the click
        // binding alone would accept any View.
        target.mImgBackward = Utils.castView(view, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
        this.viewBack = view;
        // DebouncingOnClickListener ignores a click that arrives while a previous debounced click
        // is still pending, so a rapid double tap reaches clickBack once; doClick passes the
        // clicked view on unchanged.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                // The anonymous listener captures the constructor parameter target, not
                // this.target, so it keeps calling the fragment even after unbind nulls
                // this.target, until unbind also detaches the listener.
                target.clickBack(v);
            }
        });
        target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
        // Row containers such as lyt_name are bound as plain View, so the layout may use any view
        // type for them; the same find, store, listen pattern repeats for each clickable row
        // below.
        View view2 = Utils.findRequiredView(source, R.id.lyt_name, "field 'mLytName' and method 'clickName'");
        target.mLytName = view2;
        this.viewName = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickName(v);
            }
        });
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'mTxtName'", TextView.class);
        target.mTxtRoomID = Utils.findRequiredViewAsType(source, R.id.txt_roomid, "field 'mTxtRoomID'", TextView.class);
        View view3 = Utils.findRequiredView(source, R.id.lyt_level, "field 'mLytLevel' and method 'clickLevel'");
        target.mLytLevel = view3;
        this.viewLevel = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickLevel(v);
            }
        });
        target.mImgLevel = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'mImgLevel'", ImageView.class);
        View view4 = Utils.findRequiredView(source, R.id.lyt_cover, "field 'mLytCover' and method 'clickCover'");
        target.mLytCover = view4;
        this.viewCover = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickCover(v);
            }
        });
        target.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", ImageView.class);
        View view5 = Utils.findRequiredView(source, R.id.lyt_album, "field 'mLytAlbum' and method 'clickAlbum'");
        target.mLytAlbum = view5;
        this.viewAlbum = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickAlbum(v);
            }
        });
        // The three album slots are each bound as a container plus an image, with no click
        // listener of their own.
        target.mLytAlbum0 = Utils.findRequiredView(source, R.id.lyt_album0, "field 'mLytAlbum0'");
        target.mImgAlbum0 = Utils.findRequiredViewAsType(source, R.id.img_album0, "field 'mImgAlbum0'", ImageView.class);
        target.mLytAlbum1 = Utils.findRequiredView(source, R.id.lyt_album1, "field 'mLytAlbum1'");
        target.mImgAlbum1 = Utils.findRequiredViewAsType(source, R.id.img_album1, "field 'mImgAlbum1'", ImageView.class);
        target.mLytAlbum2 = Utils.findRequiredView(source, R.id.lyt_album2, "field 'mLytAlbum2'");
        target.mImgAlbum2 = Utils.findRequiredViewAsType(source, R.id.img_album2, "field 'mImgAlbum2'", ImageView.class);
        View view6 = Utils.findRequiredView(source, R.id.lyt_announce, "field 'mLytAnnounce' and method 'clickAnnounce'");
        target.mLytAnnounce = view6;
        this.viewAnnounce = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickAnnounce(v);
            }
        });
        target.mTxtAnnounce = Utils.findRequiredViewAsType(source, R.id.txt_announce, "field 'mTxtAnnounce'", TextView.class);
        View view7 = Utils.findRequiredView(source, R.id.lyt_owner, "field 'mLytOwner' and method 'clickOwner'");
        target.mLytOwner = view7;
        this.viewOwner = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickOwner(v);
            }
        });
        target.mImgOwner = Utils.findRequiredViewAsType(source, R.id.img_owner, "field 'mImgOwner'", ImageView.class);
        View view8 = Utils.findRequiredView(source, R.id.lyt_co_owner, "field 'mLytCoOwner' and method 'clickCoOwner'");
        target.mLytCoOwner = view8;
        this.viewCoOwner = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickCoOwner(v);
            }
        });
        // The co-owner, admin, block-list and broad rows each expose exactly three image slots,
        // indexed 0 to 2; a layout with fewer slots fails in this constructor.
        target.mImgCoOwner0 = Utils.findRequiredViewAsType(source, R.id.img_co_owner0, "field 'mImgCoOwner0'", ImageView.class);
        target.mImgCoOwner1 = Utils.findRequiredViewAsType(source, R.id.img_co_owner1, "field 'mImgCoOwner1'", ImageView.class);
        target.mImgCoOwner2 = Utils.findRequiredViewAsType(source, R.id.img_co_owner2, "field 'mImgCoOwner2'", ImageView.class);
        View view9 = Utils.findRequiredView(source, R.id.lyt_admin, "field 'mLytAdmin' and method 'clickAdmin'");
        target.mLytAdmin = view9;
        this.viewAdmin = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickAdmin(v);
            }
        });
        target.mImgAdmin0 = Utils.findRequiredViewAsType(source, R.id.img_admin0, "field 'mImgAdmin0'", ImageView.class);
        target.mImgAdmin1 = Utils.findRequiredViewAsType(source, R.id.img_admin1, "field 'mImgAdmin1'", ImageView.class);
        target.mImgAdmin2 = Utils.findRequiredViewAsType(source, R.id.img_admin2, "field 'mImgAdmin2'", ImageView.class);
        View view10 = Utils.findRequiredView(source, R.id.lyt_block_list, "field 'mLytBlockList' and method 'clickBlockList'");
        target.mLytBlockList = view10;
        this.viewBlockList = view10;
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickBlockList(v);
            }
        });
        target.mImgBlockList0 = Utils.findRequiredViewAsType(source, R.id.img_block_list0, "field 'mImgBlockList0'", ImageView.class);
        target.mImgBlockList1 = Utils.findRequiredViewAsType(source, R.id.img_block_list1, "field 'mImgBlockList1'", ImageView.class);
        target.mImgBlockList2 = Utils.findRequiredViewAsType(source, R.id.img_block_list2, "field 'mImgBlockList2'", ImageView.class);
        View view11 = Utils.findRequiredView(source, R.id.lyt_broad, "field 'mLytBroad' and method 'clickBroad'");
        target.mLytBroad = view11;
        this.viewBroad = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickBroad(v);
            }
        });
        target.mImgBroad0 = Utils.findRequiredViewAsType(source, R.id.img_broad0, "field 'mImgBroad0'", ImageView.class);
        target.mImgBroad1 = Utils.findRequiredViewAsType(source, R.id.img_broad1, "field 'mImgBroad1'", ImageView.class);
        target.mImgBroad2 = Utils.findRequiredViewAsType(source, R.id.img_broad2, "field 'mImgBroad2'", ImageView.class);
        View view12 = Utils.findRequiredView(source, R.id.lyt_songs, "field 'mLytSongs' and method 'clickSongs'");
        target.mLytSongs = view12;
        this.viewSongs = view12;
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickSongs(v);
            }
        });
        // mTxtLanguage reads the id txt_lanaguage_text, spelled as it is in the layout; renaming
        // the id in only one place makes this lookup throw.
        target.mTxtLanguage = Utils.findRequiredViewAsType(source, R.id.txt_lanaguage_text, "field 'mTxtLanguage'", TextView.class);
        // The singing-time row calls clickSwMicTime and the restricted-users row calls
        // clickSwMicLimit, so the handler names do not match the row names; search by these names
        // when changing either side.
        View view13 = Utils.findRequiredView(source, R.id.lyt_manage_singing_time, "field 'mLytManageSingingTime' and method 'clickSwMicTime'");
        target.mLytManageSingingTime = view13;
        this.viewSingingTime = view13;
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickSwMicTime(v);
            }
        });
        target.mTxtManageSingingTime = Utils.findRequiredViewAsType(source, R.id.txt_manage_singing_time, "field 'mTxtManageSingingTime'", TextView.class);
        View view14 = Utils.findRequiredView(source, R.id.lyt_manage_restricted_users, "field 'mLytManageRestrictedUses' and method 'clickSwMicLimit'");
        // Field and id spellings differ here (mLytManageRestrictedUses for
        // lyt_manage_restricted_users); the description string repeats the field name so that an
        // error points at the right field.
        target.mLytManageRestrictedUses = view14;
        this.viewRestrictedUsers = view14;
        view14.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickSwMicLimit(v);
            }
        });
        target.mTxtManageRestrictedUses = Utils.findRequiredViewAsType(source, R.id.txt_manage_restricted_users, "field 'mTxtManageRestrictedUses'", TextView.class);
        View view15 = Utils.findRequiredView(source, R.id.lyt_room_mode, "field 'mLytRoomMode' and method 'clickRoomMode'");
        target.mLytRoomMode = view15;
        this.viewRoomMode = view15;
        view15.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickRoomMode(v);
            }
        });
        target.mTxtRoomModeType = Utils.findRequiredViewAsType(source, R.id.txt_room_mode_type, "field 'mTxtRoomModeType'", TextView.class);
        View view16 = Utils.findRequiredView(source, R.id.lyt_joinrule, "field 'mLytJoinRule' and method 'clickJoinRule'");
        target.mLytJoinRule = view16;
        this.viewJoinRule = view16;
        view16.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickJoinRule(v);
            }
        });
        target.mTxtJoinRule = Utils.findRequiredViewAsType(source, R.id.txt_joinrule, "field 'mTxtJoinRule'", TextView.class);
        View view17 = Utils.findRequiredView(source, R.id.lyt_singrule, "field 'mLytSingRule' and method 'clickSingrule'");
        target.mLytSingRule = view17;
        this.viewSingRule = view17;
        view17.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickSingrule(v);
            }
        });
        target.mTxtSingRule = Utils.findRequiredViewAsType(source, R.id.txt_singrule, "field 'mTxtSingRule'", TextView.class);
        // The recommendations, family and room-label views are bound as fields only: they get no
        // listener here and no private listener field.
        target.mLytRecommendations = Utils.findRequiredView(source, R.id.lyt_recommendations, "field 'mLytRecommendations'");
        target.mTxtRecommendations = Utils.findRequiredViewAsType(source, R.id.txt_recommendations, "field 'mTxtRecommendations'", TextView.class);
        target.mLayFamily = Utils.findRequiredView(source, R.id.lyt_family, "field 'mLayFamily'");
        // Only roomLabelLayout is cast to a custom type; if the layout swaps in another view
        // class, this line throws.
        target.roomLabelLayout = Utils.findRequiredViewAsType(source, R.id.room_tag_layout, "field 'roomLabelLayout'", RoomLabelLayout.class);
        target.roomLabelContainer = Utils.findRequiredView(source, R.id.lyt_room_tag, "field 'roomLabelContainer'");
        // lyt_language is bound only for its click method, so the fragment has no field for it,
        // and this view is held solely in viewLanguage so that unbind can detach it.
        View view18 = Utils.findRequiredView(source, R.id.lyt_language, "method 'clickLanguage'");
        this.viewLanguage = view18;
        view18.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickLanguage(v);
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // Copies the target to a local before the field is cleared, so the lines below can still
        // write to the fragment after this.target is null.
        BuildModifyFragment target = this.target;
        // A null target means unbind already ran; the exception makes a second unbind fail at once
        // instead of calling setOnClickListener on the already-nulled private view fields.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Clearing every bound field stops the fragment from holding the old view hierarchy; this
        // list must mirror the constructor's assignments, and fragment code that reads these
        // fields after unbind sees null.
        target.mLytSummary = null;
        target.mImgBackward = null;
        target.mImgSearch = null;
        target.mTxtTitle = null;
        target.mLytName = null;
        target.mTxtName = null;
        target.mTxtRoomID = null;
        target.mLytLevel = null;
        target.mImgLevel = null;
        target.mLytCover = null;
        target.mImgCover = null;
        target.mLytAlbum = null;
        target.mLytAlbum0 = null;
        target.mImgAlbum0 = null;
        target.mLytAlbum1 = null;
        target.mImgAlbum1 = null;
        target.mLytAlbum2 = null;
        target.mImgAlbum2 = null;
        target.mLytAnnounce = null;
        target.mTxtAnnounce = null;
        target.mLytOwner = null;
        target.mImgOwner = null;
        target.mLytCoOwner = null;
        target.mImgCoOwner0 = null;
        target.mImgCoOwner1 = null;
        target.mImgCoOwner2 = null;
        target.mLytAdmin = null;
        target.mImgAdmin0 = null;
        target.mImgAdmin1 = null;
        target.mImgAdmin2 = null;
        target.mLytBlockList = null;
        target.mImgBlockList0 = null;
        target.mImgBlockList1 = null;
        target.mImgBlockList2 = null;
        target.mLytBroad = null;
        target.mImgBroad0 = null;
        target.mImgBroad1 = null;
        target.mImgBroad2 = null;
        target.mLytSongs = null;
        target.mTxtLanguage = null;
        target.mLytManageSingingTime = null;
        target.mTxtManageSingingTime = null;
        target.mLytManageRestrictedUses = null;
        target.mTxtManageRestrictedUses = null;
        target.mLytRoomMode = null;
        target.mTxtRoomModeType = null;
        target.mLytJoinRule = null;
        target.mTxtJoinRule = null;
        target.mLytSingRule = null;
        target.mTxtSingRule = null;
        target.mLytRecommendations = null;
        target.mTxtRecommendations = null;
        target.mLayFamily = null;
        target.roomLabelLayout = null;
        target.roomLabelContainer = null;
        // Listeners are removed as well as the references, because each anonymous listener
        // captures the fragment and would keep calling into it while its view stays alive.
        this.viewBack.setOnClickListener(null);
        this.viewBack = null;
        this.viewName.setOnClickListener(null);
        this.viewName = null;
        this.viewLevel.setOnClickListener(null);
        this.viewLevel = null;
        this.viewCover.setOnClickListener(null);
        this.viewCover = null;
        this.viewAlbum.setOnClickListener(null);
        this.viewAlbum = null;
        this.viewAnnounce.setOnClickListener(null);
        this.viewAnnounce = null;
        this.viewOwner.setOnClickListener(null);
        this.viewOwner = null;
        this.viewCoOwner.setOnClickListener(null);
        this.viewCoOwner = null;
        this.viewAdmin.setOnClickListener(null);
        this.viewAdmin = null;
        this.viewBlockList.setOnClickListener(null);
        this.viewBlockList = null;
        this.viewBroad.setOnClickListener(null);
        this.viewBroad = null;
        this.viewSongs.setOnClickListener(null);
        this.viewSongs = null;
        this.viewSingingTime.setOnClickListener(null);
        this.viewSingingTime = null;
        this.viewRestrictedUsers.setOnClickListener(null);
        this.viewRestrictedUsers = null;
        this.viewRoomMode.setOnClickListener(null);
        this.viewRoomMode = null;
        this.viewJoinRule.setOnClickListener(null);
        this.viewJoinRule = null;
        this.viewSingRule.setOnClickListener(null);
        this.viewSingRule = null;
        this.viewLanguage.setOnClickListener(null);
        this.viewLanguage = null;
    }
}
