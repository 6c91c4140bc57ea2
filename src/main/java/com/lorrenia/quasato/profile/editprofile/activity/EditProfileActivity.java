/*
 * Shows one user's profile and lets the signed-in user edit it; other users' profiles appear
 * read-only, with empty sections hidden. start() puts the user into the intent, and onCreate has
 * the presenter parse it, wires the views and asks the presenter to refresh, which reports back
 * through the ProfileView callbacks such as showUser and onSaveSuccess. Edited values live only in
 * the text of the views until trySaveProfile asks the presenter whether anything changed and
 * saveProfile uploads them. Education and career entries are added or edited in
 * AddProfileInfoActivity under request codes 1001–1004, and the lists are rebuilt from the user
 * model whenever a UserInfoChangedEvent arrives on RxBus.
 */
package com.lorrenia.quasato.profile.editprofile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorrenia.common.view.DatePicker;
import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.common.view.dialog.ActionDialog;
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.ImagePickUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.AddProfileInfoBean;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.event.UserInfoChangedEvent;
import com.lorrenia.quasato.general.album.AlbumParams;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.event.UserModelHolder;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter;
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView;
import com.lorrenia.quasato.profile.contract.ProfileContract;
import com.lorrenia.quasato.profile.holder.ProfileRankEntry;
import com.lorrenia.quasato.profile.presenter.ProfileEditPresenter;
import com.lorrenia.quasato.profile.editprofile.adapter.ProfileInfoAdapter;
import com.lorrenia.quasato.profile.editprofile.adapter.ProfileInfoItem;
import com.lorrenia.quasato.profile.editprofile.model.GenderType;
import com.lorrenia.quasato.profile.editprofile.model.MaritalStatusType;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.profile.CareerInfoModel;
import com.lorrenia.quasato.user.profile.EducationInfoModel;
import com.lorrenia.quasato.util.BirthdayFormatter;
import com.lorrenia.quasato.util.ProfileNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives month and day changes from the birthday picker's DatePicker, and the presenter's
 * results through ProfileContract.ProfileView.
 */
public class EditProfileActivity
    extends BaseMvpActivity<ProfileContract.ProfilePresenter, ProfileContract.ProfileView>
    implements DatePicker.OnDateChangedListener, ProfileContract.ProfileView {
  private static final String TAG = "EditProfileActivity";

  @BindView(R.id.tv_me_username_describe_count)
  AppCompatTextView mDescTextCount;
  @BindView(R.id.tv_me_username_count)
  AppCompatTextView mHometownTextCount;
  @BindView(R.id.scrollView_profile)
  ScrollView mScrollView;
  @BindView(R.id.ll_me_gender)
  View mGenderLayout;
  @BindView(R.id.et_username)
  EditText mEtUsername;
  @BindView(R.id.tv_me_gender)
  AppCompatTextView mGenderTextView;
  @BindView(R.id.tv_me_sid)
  AppCompatTextView mSidTextView;
  @BindView(R.id.rl_me_marital_status)
  View mMaritalStatusLayout;
  @BindView(R.id.tv_me_marital_status)
  AppCompatTextView mMaritalStatus;
  @BindView(R.id.rl_me_hometown)
  FrameLayout mHometownLayout;
  @BindView(R.id.et_me_hometown)
  EditText mHometown;
  @BindView(R.id.et_edit_profile_description)
  EditText mEtDesc;
  @BindView(R.id.iv_edit_profile_user_avatar)
  CircleImageView mIvAvatar;
  @BindView(R.id.btn_change_my_profile_photo)
  TextView mBtnReplaceAvatar;
  @BindView(R.id.btn_edit_profile_save)
  TextView mBtnDone;
  @BindView(R.id.ll_me_birthday)
  View mBirthdayLayout;
  @BindView(R.id.tv_me_birthday)
  TextView mBirthdayView;
  @BindView(R.id.album)
  View mItemAlbum;
  @BindView(R.id.vg_album)
  LinearLayout mVgAlbum;
  @BindView(R.id.btn_choose_album)
  TextView mBtnCHooseAlbum;
  @BindView(R.id.rl_me_education)
  RelativeLayout mEducationLayout;
  @BindView(R.id.rl_me_career)
  RelativeLayout mCareerLayout;
  @BindView(R.id.rv_education)
  RecyclerView mEducationRecycleView;
  @BindView(R.id.rv_career)
  RecyclerView mCareerRecycleView;
  @BindView(R.id.add_career)
  AppCompatTextView mAddCareer;
  @BindView(R.id.rl_me_add_career)
  FrameLayout mBottomAddCareer;
  @BindView(R.id.add_educatioin)
  AppCompatTextView mAddEducation;
  @BindView(R.id.rl_me_add_education)
  FrameLayout mBottomAddEducation;
  @BindView(R.id.career_empty)
  AppCompatTextView mCareer;
  @BindView(R.id.education_empty)
  AppCompatTextView mEducation;
  @BindView(R.id.profile_toolbar)
  Toolbar mToolbar;
  /**
   * 是否是查看自己资料
   */
  private boolean isSelfProfile;

  /**
   * Holds at most one gender or marital-status dialog; selection and dismissal both set it back to
   * null, so the next showChoiceDialog builds a dialog with the new choice list.
   */
  public AlertDialog choiceDialog;
  private LoadingDialog loadingDialog;
  /**
   * Set for each edit/delete menu so handleEditDeleteAction can close it after an action; its
   * dismiss listener clears it.
   */
  public AlertDialog editDeleteDialog;
  /**
   * Month and day as "month.day" with a 1-based month, e.g. "3.7"; written when the picker opens
   * and on each date change, read when the picker is confirmed.
   */
  private String birthdayString;
  /**
   * Four-digit month-day string built by formatBirthday, e.g. "0307", and passed to the presenter
   * for the change check and the upload.
   */
  private String birthdayFormatted;
  /**
   * Both are looked up again each time the birthday picker opens and stay null until then, which
   * is why showErrorMessage checks the checkbox for null.
   */
  CheckBox birthdayVisibleCheckBox;
  TextView birthdayTextView;
  /**
   * Static and written by the take-photo action, then read back when the camera result (request
   * code 2) arrives.
   */
  public static String photoFilePath = "";
  /**
   * The entry last picked from an edit/delete menu, taken from the current user's career or
   * education list by adapter position.
   */
  private CareerInfoModel selectedCareer;
  private EducationInfoModel selectedEducation;
  private KeyboardUtils.FullScreenKeyboardHandler keyboardHelper = null;
  /**
   * Set in setupTextInputs and passed back to KeyboardUtils in onDestroy so the layout listener is
   * removed with the activity.
   */
  private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = null;
  /**
   * Both adapters are replaced with new instances every time bindEducation or bindCareer runs.
   */
  private ProfileInfoAdapter educationAdapter;
  private ProfileInfoAdapter careerAdapter;

  @Override
  public ProfileContract.ProfilePresenter createPresenter() {
    return createEditPresenter();
  }

  /**
   * The user travels as the "key_user" extra, which the presenter's parseIntent reads back.
   */
  public static void start(Context context, UserModel user) {
    Intent intent = new Intent(context, EditProfileActivity.class);
    intent.putExtra("key_user", user);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pan mode is the default; initProfileViews switches to resize mode only when the profile is
    // the signed-in user's.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setContentView(R.layout.activity_edit_profile_new);
    // Created before any later step so onDestroy can always call detach on it.
    keyboardHelper = KeyboardUtils.createFullScreenHandler(this);
    ButterKnife.bind(this);
    // Must run before bindUserEvents, because initProfileViews reads the presenter's user and
    // wires nothing at all when it is still null.
    getPresenter().parseIntent(getIntent());
    bindUserEvents();
    // Runs after every view and listener is bound, so whatever the presenter shows in response
    // lands on ready views.
    getPresenter().refreshUser();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so coming back from the album screen redraws the thumbnail row with the
    // presenter's current album.
    refreshAlbumAsync();
  }

  @Override
  protected void onPause() {
    KeyboardUtils.hideKeyboard(this);
    super.onPause();
  }

  public ProfileContract.ProfilePresenter createEditPresenter() {
    return new ProfileEditPresenter();
  }

  private void bindUserEvents() {
    loadingDialog = new LoadingDialog(this);
    initProfileViews();

    // The subscription is kept by addDisposable; events are moved to the main thread because
    // onUserEvent dismisses a dialog and rebinds RecyclerViews.
    addDisposable(RxBus.getInstance().toObservable(UserInfoChangedEvent.class).observeOn(
        AndroidSchedulers.mainThread()).subscribe(regUser -> onUserEvent(regUser)));
  }

  /**
   * Dismisses the loading dialog shown by postUserUpdate or a delete, then rebuilds both lists:
   * from UserManager's current user for one's own profile, otherwise from the presenter's user.
   */
  private void onUserEvent(UserInfoChangedEvent regUser) throws Exception {
    loadingDialog.dismiss();
    if (isSelfProfile) {
      bindEducation(UserManager.instance.getCurrentUser());
      bindCareer(UserManager.instance.getCurrentUser());
    } else {
      bindEducation(getPresenter().getUser());
      bindCareer(getPresenter().getUser());
    }
  }

  @Override
  protected void onDestroy() {
    keyboardHelper.detach();
    KeyboardUtils.detachKeyboardListener(this, keyboardListener);
    super.onDestroy();
  }

  private void initProfileViews() {

    // With no user, no listeners or visibility rules are applied and the layout stays as inflated.
    if (getPresenter().getUser() == null) {
      return;
    }
    /*判断是否是查看自己资料*/
    isSelfProfile = getPresenter().getUser().userID.equals(UserManager.instance.getCurrentUserId());
    // Tapping empty space in the scroll view closes the soft keyboard.
    mScrollView.setOnClickListener(v -> hideKeyboard(v));

    setSupportActionBar(mToolbar);

    mToolbar.setNavigationOnClickListener(v -> onBackClicked(v));

    if (isSelfProfile) {
      bindEducation(UserManager.instance.getCurrentUser());
      bindCareer(UserManager.instance.getCurrentUser());
      // Resize mode lets the window shrink above the keyboard, so the editable fields and counters
      // stay reachable.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      mGenderLayout.setClickable(true);
      mBirthdayLayout.setClickable(true);
      mMaritalStatusLayout.setClickable(true);
      mBtnReplaceAvatar.setVisibility(View.VISIBLE);
      mBtnDone.setVisibility(View.VISIBLE);

      enableEditing(mEtUsername);
      enableEditing(mEtDesc);
      enableEditing(mHometown);

      mToolbar.setTitle(R.string.user_title_activity_edit_profile);

      /* 初始化资料数据 */
      AddProfileInfoBean bean = new AddProfileInfoBean();
      // One bean serves all four add buttons; education launches use type 1 with request 1003 and
      // career launches use type 2 with request 1004, which onActivityResult tells apart.
      mAddEducation.setOnClickListener(v -> onAddEducationClicked(bean, v));
      mBottomAddEducation.setOnClickListener(v -> onBottomAddEducationClicked(bean, v));
      mAddCareer.setOnClickListener(v -> onAddCareerClicked(bean, v));
      mBottomAddCareer.setOnClickListener(v -> onBottomAddCareerClicked(bean, v));

      /* 性别 */
      mGenderLayout.setOnClickListener(v -> onGenderClicked(v));

      /*生日*/
      mBirthdayLayout.setOnClickListener(v -> onBirthdayClicked(v));

      /*婚否*/
      mMaritalStatusLayout.setOnClickListener(v -> onMaritalStatusClicked(v));

      /*更换头像*/
      mBtnReplaceAvatar.setOnClickListener(v -> onReplaceAvatarClicked(v));

      /*头像*/
      mIvAvatar.setOnClickListener(v -> onAvatarClicked(v));

      /*完成*/
      mBtnDone.setOnClickListener(v -> onDoneClicked(v));

      /*相册*/
      mItemAlbum.setOnClickListener(v -> onAlbumClicked(v));

      // Keeps the username on one line by stripping typed or pasted newlines.
      mEtUsername.setFilters(new InputFilter[] {
          (source, start, end, dest, dstart, dend) -> filterSingleLine(source, start, end, dest,
              dstart, dend)
      });
    } else {
      bindEducation(getPresenter().getUser());
      bindCareer(getPresenter().getUser());
      mGenderLayout.setClickable(false);
      mBirthdayLayout.setClickable(false);
      // Someone else's birthday row is shown only when a birthday exists and the owner has not
      // marked their age invisible.
      if (StringUtils.isEmpty(getPresenter().getUser().birthday) || (getPresenter().getUser().isAgeInVisible)) {
        mBirthdayLayout.setVisibility(View.GONE);
      } else {
        mBirthdayLayout.setVisibility(View.VISIBLE);
      }
      mMaritalStatusLayout.setClickable(false);
      mBtnReplaceAvatar.setVisibility(View.GONE);
      mBtnDone.setVisibility(View.GONE);

      disableEditing(mEtUsername);
      disableEditing(mEtDesc);
      disableEditing(mHometown);

      // For other users the gender row is hidden for values 0 or below and for 3, and shown for
      // all other values.
      if (getPresenter().getUser().gender < 0 || getPresenter().getUser().gender == 0 || getPresenter().getUser().gender == 3) {
        mGenderLayout.setVisibility(View.GONE);
      } else {
        mGenderLayout.setVisibility(View.VISIBLE);
      }
      // The marital-status row is hidden for values 0 and 8 only.
      if (getPresenter().getUser().maritalStatus == 0 || getPresenter().getUser().maritalStatus == 8) {
        mMaritalStatusLayout.setVisibility(View.GONE);
      } else {
        mMaritalStatusLayout.setVisibility(View.VISIBLE);
      }
      if (StringUtils.isEmpty(getPresenter().getUser().hometown)) {
        mHometownLayout.setVisibility(View.GONE);
      } else {
        mHometownLayout.setVisibility(View.VISIBLE);
      }
      // Each section is hidden as a whole when the raw list is empty; bindEducation and bindCareer
      // only switch the inner empty labels and add buttons.
      if (CollectionUtils.isEmpty(getPresenter().getUser().education)) {
        mEducationLayout.setVisibility(View.GONE);
      } else {
        mEducationLayout.setVisibility(View.VISIBLE);
      }
      if (CollectionUtils.isEmpty(getPresenter().getUser().career)) {
        mCareerLayout.setVisibility(View.GONE);
      } else {
        mCareerLayout.setVisibility(View.VISIBLE);
      }

      mToolbar.setTitle(R.string.user_title_activity_profile_info);
    }
  }

  private void hideKeyboard(View v) {
    KeyboardUtils.hideKeyboard(EditProfileActivity.this);
  }

  private void onBackClicked(View v) {
    finish();
  }

  private void onAddEducationClicked(AddProfileInfoBean bean, View v) {
    // The result returns to onActivityResult under 1003, which only triggers postUserUpdate.
    AddProfileInfoActivity.Companion.start(EditProfileActivity.this,
        getString(R.string.user_text_education),
        1, bean, 1003);
  }

  private void onBottomAddEducationClicked(AddProfileInfoBean bean, View v) {
    AddProfileInfoActivity.Companion.start(EditProfileActivity.this,
        getString(R.string.user_text_education),
        1, bean, 1003);
  }

  private void onAddCareerClicked(AddProfileInfoBean bean, View v) {
    AddProfileInfoActivity.Companion.start(EditProfileActivity.this,
        getString(R.string.user_text_career),
        2, bean, 1004);
  }

  private void onBottomAddCareerClicked(AddProfileInfoBean bean, View v) {
    AddProfileInfoActivity.Companion.start(EditProfileActivity.this,
        getString(R.string.user_text_career),
        2, bean, 1004);
  }

  /* 性别 */
  private void onGenderClicked(View v) {
    // The picked label becomes the text of mGenderTextView; the change check and the upload both
    // turn that shown text back into a number through GenderType, so the visible label is what
    // gets saved.
    showChoiceDialog(
        new String[] {
            ResourceUtils.getString(R.string.profile_gender_male),
            ResourceUtils.getString(R.string.profile_gender_female),
            ResourceUtils.getString(R.string.profile_gender_secret)
        }, mGenderTextView);
  }

  /*生日*/
  private void onBirthdayClicked(View v) {
    showBirthdayPicker();
  }

  /*婚否*/
  private void onMaritalStatusClicked(View v) {
    // Eight labels; as with gender, the chosen text is what MaritalStatusType later converts for
    // saving.
    showChoiceDialog(
        new String[] {
            ResourceUtils.getString(R.string.profile_marital_status_single),
            ResourceUtils.getString(R.string.profile_marital_status_seeking_contacts),
            ResourceUtils.getString(R.string.profile_marital_status_in_relationship),
            ResourceUtils.getString(R.string.profile_marital_status_dngaged),
            ResourceUtils.getString(R.string.profile_marital_status_married),
            ResourceUtils.getString(R.string.profile_marital_status_divorced),
            ResourceUtils.getString(R.string.profile_marital_status_widowed),
            ResourceUtils.getString(R.string.profile_marital_status_secret),
        }, mMaritalStatus);
  }

  /*更换头像*/
  private void onReplaceAvatarClicked(View v) {
    showAvatarChooser();
  }

  /*头像*/
  private void onAvatarClicked(View v) {
    showAvatarChooser();
  }

  /*完成*/
  private void onDoneClicked(View v) {
    saveAndFinish();
  }

  /*相册*/
  private void onAlbumClicked(View v) {
    AlbumParams params = AlbumParams.create();
    // Opens the album screen for the profile's user with default parameters; onStart redraws the
    // thumbnails on return.
    ProfileNavigator.openAlbum(EditProfileActivity.this, getPresenter().getUser().userID, params);
  }

  /**
   * 单行输入，忽略回车
   *
   * @param source original characters
   * @param start  start index of original
   * @param end    end index of original
   * @param dest   destination characters
   * @param dstart start index of destination
   * @param dend   end index of destination
   * @return result of filtered character sequence
   */
  private static CharSequence filterSingleLine(CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {
    // Returning "" drops a single typed Enter, a paste such as "ab\ncd" comes back as "abcd", and
    // null tells the InputFilter to keep the source unchanged.
    if (source.equals("\n")) {
      return "";
    } else if (source.toString().contains("\n")) {
      return source.toString().replaceAll("\\n", "");
    } else {
      return null;
    }
  }

  private void setupTextInputs() {
    // Registers a layout listener through KeyboardUtils; only the hidden event does any work.
    keyboardListener = KeyboardUtils.attachKeyboardListener(this,
        new KeyboardUtils.KeyboardHeightListener() {
          @Override
          public void onKeyboardShown(int height) {

          }

          @Override
          public void onKeyboardHidden(int height) {
            // When the keyboard closes, both counters are hidden and the bottom padding they
            // needed is removed.
            mHometownTextCount.setVisibility(View.GONE);
            mDescTextCount.setVisibility(View.GONE);

            mHometown.setPadding(0, 0, 0, 0);
            mEtDesc.setPadding(0, 0, 0, 0);
          }
        });
    // Newline filtering runs first, then LengthFilter caps the field at 50 characters.
    mHometown.setFilters(new InputFilter[] {
        (source, start, end, dest, dstart, dend) -> filterHometownInput(source, start, end, dest,
            dstart, dend), new InputFilter.LengthFilter(
        50)
    });
    mHometown.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Called before each text change, so editing keeps the keyboard on screen.
        KeyboardUtils.showKeyboard(mHometown);
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only hometown text counts as empty, so the counter hides and the padding
        // resets.
        if (StringUtils.isEmpty(mHometown.getText().toString().trim())) {
          mHometownTextCount.setVisibility(View.GONE);
          mHometown.setPadding(0, 0, 0, 0);
        } else {
          updateHometownCount();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    mHometown.setOnFocusChangeListener((v, hasFocus) -> onHometownFocusChanged(v, hasFocus));

    // Same newline rule as hometown, with a 120-character cap.
    mEtDesc.setFilters(new InputFilter[] {
        (source, start, end, dest, dstart, dend) -> filterDescriptionInput(source, start, end, dest,
            dstart, dend), new InputFilter.LengthFilter(
        120)
    });
    mEtDesc.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Unlike hometown, the description is not trimmed here, so spaces alone still show the
        // counter.
        if (StringUtils.isEmpty(mEtDesc.getText().toString())) {
          mDescTextCount.setVisibility(View.GONE);
          try {
            mEtDesc.setPadding(0, 0, 0, 0);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          updateDescCount();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start,
          int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    mEtDesc.setOnFocusChangeListener((v, hasFocus) -> onDescFocusChanged(v, hasFocus));
  }

  /**
   * 屏蔽多余回车，最多保留一个
   *
   * @param source original characters
   * @param start  start index of original
   * @param end    end index of original
   * @param dest   destination characters
   * @param dstart start index of destination
   * @param dend   end index of destination
   * @return result of filtered character sequence
   */
  private static CharSequence filterHometownInput(CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {
    // Blocks a lone Enter typed right after an existing newline, so "a\n" plus Enter stays "a\n";
    // dstart > 0 keeps subSequence from reading before the start.
    if (dstart > 0 && source.equals("\n") && dest.subSequence(dstart - 1, dstart)
        .toString()
        .equals("\n")) {
      return "";
    } else if (source.toString().contains("\n\n")) {
      // Pasted text with blank lines has each run of newlines collapsed to one, e.g. "a\n\n\nb"
      // becomes "a\nb"; other text passes unchanged through null.
      return source.toString().replaceAll("\\n+", "\n");
    } else {
      return null;
    }
  }

  private void onHometownFocusChanged(View view, boolean hasFocus) {
    if (hasFocus) {
      // Focus shows the counter right away; losing focus hides it and removes its padding.
      updateHometownCount();
    } else {
      mHometownTextCount.setVisibility(View.GONE);
      mHometown.setPadding(0, 0, 0, 0);
    }
  }

  /**
   * 屏蔽多余回车，最多保留一个
   *
   * @param source original characters
   * @param start  start index of original
   * @param end    end index of original
   * @param dest   destination characters
   * @param dstart start index of destination
   * @param dend   end index of destination
   * @return result of filtered character sequence
   */
  private static CharSequence filterDescriptionInput(CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {
    if (dstart > 0 && source.equals("\n") && dest.subSequence(dstart - 1, dstart)
        .toString()
        .equals("\n")) {
      return "";
    } else if (source.toString().contains("\n\n")) {
      return source.toString().replaceAll("\\n+", "\n");
    } else {
      return null;
    }
  }

  private void onDescFocusChanged(View view, boolean hasFocus) {
    if (hasFocus) {
      // Mirrors the hometown focus handling for the description field.
      updateDescCount();
    } else {
      mDescTextCount.setVisibility(View.GONE);
      mEtDesc.setPadding(0, 0, 0, 0);
    }
  }

  private void updateHometownCount() {
    // Counts the trimmed text against the 50 limit, e.g. "Paris " shows "5/50".
    mHometownTextCount.setText(mHometown.getText().toString().trim().length() + "/50");
    mHometownTextCount.setVisibility(View.VISIBLE);
    // The 20dp bottom padding leaves room under the text for the counter view.
    mHometown.setPadding(0, 0, 0, ResourceUtils.dpToPx(20));
    KeyboardUtils.showKeyboard(mHometown);
    // Only a trimmed length of exactly 50 switches to the highlight color; any shorter length uses
    // the secondary color.
    if (mHometown.getText().toString().trim().length() == 50) {
      mHometownTextCount.setTextColor(getResources().getColor(R.color.primary_classify_selected_color));
    } else {
      mHometownTextCount.setTextColor(getResources().getColor(R.color.text_title_color_secondary));
    }
  }

  private void updateDescCount() {
    // Counts untrimmed length against 120, so trailing spaces count here, unlike hometown.
    mDescTextCount.setText(mEtDesc.getText().toString().length() + "/120");
    mDescTextCount.setVisibility(View.VISIBLE);
    mEtDesc.setPadding(0, 0, 0, ResourceUtils.dpToPx(20));
    KeyboardUtils.showKeyboard(mEtDesc);
    if (mEtDesc.getText().toString().length() == 120) {
      mDescTextCount.setTextColor(getResources().getColor(R.color.primary_classify_selected_color));
    } else {
      mDescTextCount.setTextColor(getResources().getColor(R.color.text_title_color_secondary));
    }
  }

  private void bindEducation(final UserModel userModel) {
    if (userModel == null) {
      return;
    }

    // A fresh adapter on every call means rebinding replaces the whole list instead of updating
    // items.
    educationAdapter = new ProfileInfoAdapter();

    List<Object> listList = new ArrayList<>();
    // Null entries are skipped, so the displayed positions match the user's list only while it
    // holds no nulls.
    if (userModel.education != null && !CollectionUtils.isEmpty(userModel.education)) {
      for (int i = 0; i < userModel.education.size(); i++) {
        if (userModel.education.get(i) != null) {

          String date;
          String title = userModel.education.get(i).getSchool() != null ? userModel.education.get(i).getSchool() : "";
          String startTime = StringUtils.formatDate(userModel.education.get(i).getStartTime());
          String endTime = StringUtils.formatDate(userModel.education.get(i).getEndTime());
          // An end time that formats to "" is shown as the localized "till now" text.
          if ("".equals(endTime)) {
            endTime = getString(R.string.user_text_till_now);
          }
          // e.g. a formatted start "2015.09" and no end time give "2015.09--" followed by the
          // till-now text.
          date = startTime + "--" + endTime;
          // Education entries use the school as title with an empty second field.
          listList.add(new ProfileRankEntry(title, "", date));
        }
      }
    }

    // The empty label shows only when no entry was built; mAddEducation is hidden in both
    // branches, leaving the bottom button as the add entry point.
    if (CollectionUtils.isEmpty(listList)) {
      mEducation.setVisibility(View.VISIBLE);
      mAddEducation.setVisibility(View.GONE);
    } else {
      mEducation.setVisibility(View.GONE);
      mAddEducation.setVisibility(View.GONE);
    }

    // The bottom add button appears for one's own profile while fewer than 10 entries are shown;
    // at 10 it disappears.
    if (listList.size() < 10 && isSelfProfile) {
      mBottomAddEducation.setVisibility(View.VISIBLE);
    } else {
      mBottomAddEducation.setVisibility(View.GONE);
    }

    educationAdapter.setData(listList);
    mEducationRecycleView.setLayoutManager(new LinearLayoutManager(this));
    mEducationRecycleView.setNestedScrollingEnabled(false);
    mEducationRecycleView.setAdapter(educationAdapter);
    // The menu callback is attached for every profile, but showEducationItemMenu returns at once
    // for others.
    educationAdapter.setOnItemMenuClickListener(holder -> showEducationItemMenu(holder));
  }

  private void showEducationItemMenu(ProfileInfoItem.ViewHolder holder) {
    if (!isSelfProfile) {
      return;
    }
    // Type 3 marks education for handleEditDeleteAction and is passed on to the edit screen.
    showEditDeleteMenu(new String[] {
        ResourceUtils.getString(R.string.album_edit), ResourceUtils.getString(R.string.album_delete)
    }, 3, getString(R.string.user_text_education), holder);
  }

  private void bindCareer(final UserModel userModel) {
    if (userModel == null) {
      return;
    }
    careerAdapter = new ProfileInfoAdapter();
    ArrayList<Object> listList = new ArrayList<>();
    if (userModel.career != null && !CollectionUtils.isEmpty(userModel.career)) {
      for (int i = 0; i < userModel.career.size(); i++) {
        if (userModel.career.get(i) != null) {
          String date;
          // Null company or position becomes "" so the entry never carries null text.
          String title = userModel.career.get(i).getCareerCompany() != null ? userModel.career.get(i).getCareerCompany() : "";

          String subTitle =
            userModel.career.get(i).getCareerPosition() != null ? userModel.career.get(i).getCareerPosition() : "";
          String startTime = StringUtils.formatDate(userModel.career.get(i).getStartTime());

          String endTime = StringUtils.formatDate(userModel.career.get(i).getEndTime());
          if ("".equals(endTime)) {
            endTime = getString(R.string.user_text_till_now);
          }

          date = startTime + "--" + endTime;
          // Career entries put the position first and the company second, the reverse of how the
          // title is computed above.
          listList.add(new ProfileRankEntry(subTitle, title, date));
        }
      }
    }

    if (CollectionUtils.isEmpty(listList)) {
      mCareer.setVisibility(View.VISIBLE);
      mAddCareer.setVisibility(View.GONE);
    } else {
      mCareer.setVisibility(View.GONE);
      mAddCareer.setVisibility(View.GONE);
    }

    if (listList.size() < 10 && isSelfProfile) {
      mBottomAddCareer.setVisibility(View.VISIBLE);
    } else {
      mBottomAddCareer.setVisibility(View.GONE);
    }

    careerAdapter.setData(listList);
    mCareerRecycleView.setLayoutManager(new LinearLayoutManager(this));
    mCareerRecycleView.setNestedScrollingEnabled(false);

    mCareerRecycleView.setAdapter(careerAdapter);
    careerAdapter.setOnItemMenuClickListener(holder -> showCareerItemMenu(holder));
  }

  private void showCareerItemMenu(ProfileInfoItem.ViewHolder holder) {
    if (!isSelfProfile) {
      return;
    }
    // Type 4 marks career; handleEditDeleteAction treats any other type as education.
    showEditDeleteMenu(new String[] {
        ResourceUtils.getString(R.string.album_edit), ResourceUtils.getString(R.string.album_delete)
    }, 4, getString(R.string.user_text_career), holder);
  }

  private static void disableEditing(EditText tv) {
    // Without focus or cursor the text is still shown but cannot be edited on another user's
    // profile.
    tv.setFocusable(false);
    tv.setFocusableInTouchMode(false);
    tv.setCursorVisible(false);
  }

  private static void enableEditing(EditText tv) {
    tv.setFocusable(true);
    tv.setFocusableInTouchMode(true);
    tv.setCursorVisible(true);
  }

  private void showBirthdayPicker() {
    // Shown before the lookups below, since the bottom sheet's views are found only after its
    // content is set and shown.
    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
    bottomSheetDialog.setContentView(R.layout.dialog_birthday_time_choose);
    bottomSheetDialog.show();
    DatePicker datePicker = bottomSheetDialog.findViewById(R.id.date_picker);
    birthdayTextView = bottomSheetDialog.findViewById(R.id.tv_birthday);
    birthdayVisibleCheckBox = bottomSheetDialog.findViewById(R.id.cb_edit_profile_birthday_visiable);
    birthdayTextView.setOnClickListener(v -> onBirthdayConfirmed(bottomSheetDialog, v));
    datePicker.setOnDateChangedListener(this);
    // The checkbox starts from the presenter's user's age-invisible flag.
    birthdayVisibleCheckBox.setChecked(getPresenter().getUser().isAgeInVisible);
    birthdayVisibleCheckBox.setOnClickListener(v -> onBirthdayVisibleClicked(v));
    try {
      KeyboardUtils.hideKeyboard(EditProfileActivity.this);
      // Seeds birthdayString from the picker's current date so confirming without scrolling still
      // has a value; the picker's month is 0-based, so index 2 and day 7 give "3.7".
      birthdayString = (datePicker.getMonth() + 1) + "." + datePicker.getDayOfMonth();
    } catch (Exception e) {
      Logger2.error(TAG, "Exception:" + e.getMessage());
    }
  }

  private void onBirthdayConfirmed(BottomSheetDialog bottomSheetDialog, View v) {
    if (bottomSheetDialog != null) {
      bottomSheetDialog.dismiss();
    }
    if (!StringUtils.isEmpty(birthdayString)) {
      // Writes e.g. "3.7 " plus the formatter's text; formatBirthday later keeps only the part
      // before the first space.
      mBirthdayView.setText(String.format("%s %s", birthdayString, BirthdayFormatter.format(birthdayString)));
    }
  }

  private void onBirthdayVisibleClicked(View v) {
    // The loading dialog stays up until onInvisibleChanged or showErrorMessage answers.
    loadingDialog.show();
    // The click has already toggled the box, so its new checked state is what is sent.
    getPresenter().setInvisible(birthdayVisibleCheckBox.isChecked());
  }

  private void showChoiceDialog(String[] choices, TextView textView) {
    KeyboardUtils.hideKeyboard(EditProfileActivity.this);
    // The item view is built on every call but is used only when no dialog is held.
    STBaseDialogView itemView = new STBaseDialogView.Builder(EditProfileActivity.this).setCancelable(
        false)
        .setAdapter(new DialogItemAdapter(choices, EditProfileActivity.this))
        .setOnItemClickListener((parent, v, position, id) -> onChoiceSelected(textView, choices, parent, v, position, id))
        .build();
    if (choiceDialog == null) {
      choiceDialog = DialogUtils.showCustomDialog(this, itemView, true, null);
    }

    // Showing is skipped if the held dialog is already visible, so a second tap does not stack
    // dialogs.
    if (choiceDialog != null && !choiceDialog.isShowing()) {
      choiceDialog.setOnDismissListener(dialog -> onChoiceDismissed(dialog));
      choiceDialog.show();
    }
  }

  private void onChoiceSelected(TextView textView, String[] choices, AdapterView<?> parent, View v,
      int position, long id) {
    // The list position indexes the same choices array, so the label stored in the view is exactly
    // the tapped one.
    textView.setText(choices[position]);
    Logger2.debug("EditProfileActivity", "mChoiceDialog.dismiss()");
    if (choiceDialog != null) {
      choiceDialog.dismiss();
      choiceDialog = null;
      Logger2.debug("EditProfileActivity", "mChoiceDialog.dismiss() mChoiceDialog != null");
    }
  }

  private void onChoiceDismissed(DialogInterface dialog) {
    choiceDialog = null;
  }

  private void showEditDeleteMenu(String[] choices, int career_type, String name,
      ProfileInfoItem.ViewHolder holder) {
    KeyboardUtils.hideKeyboard(EditProfileActivity.this);
    STBaseDialogView itemView = new STBaseDialogView.Builder(EditProfileActivity.this).setCancelable(
        false)
        .setAdapter(new DialogItemAdapter(choices, EditProfileActivity.this))
        .setOnItemClickListener(
            (parent, v, position, id) -> onEditDeleteItemSelected(choices, career_type, name,
                holder, parent, v, position, id))
        .build();
    // A new dialog is made for each menu, replacing any held reference.
    editDeleteDialog = DialogUtils.showCustomDialog(this, itemView, true, null);
    if (editDeleteDialog != null) {
      editDeleteDialog.setOnDismissListener(dialog -> onEditDeleteDismissed(dialog));
      editDeleteDialog.show();
    }
  }

  private void onEditDeleteItemSelected(String[] choices, int career_type, String name,
      ProfileInfoItem.ViewHolder holder, AdapterView<?> parent, View v, int position, long id) {
    // The holder's adapter position becomes the index into the current user's education or career
    // list.
    handleEditDeleteAction(choices[position], career_type, name, holder.getAdapterPosition());
  }

  private void onEditDeleteDismissed(DialogInterface dialog) {
    editDeleteDialog = null;
  }

  private void handleEditDeleteAction(String action, int career_type, String name,
      final int index) {
    // The bean is built from a freshly obtained, empty Parcel, which is recycled at once since the
    // constructor has already read it.
    Parcel parcel = Parcel.obtain();
    AddProfileInfoBean bean = new AddProfileInfoBean(parcel);
    parcel.recycle();
    if (action.equals(getString(R.string.album_edit))) {
      // Career edits return under request 1002, education edits under 1001.
      if (career_type == 4) {
        selectedCareer = UserManager.instance.getCurrentUser().career.get(index);
        // The info id is passed as a string, e.g. 42 becomes "42".
        bean.index = selectedCareer.getInfoId() + "";
        bean.name = selectedCareer.getCareerCompany();
        bean.position = selectedCareer.getCareerPosition();
        bean.date_start = (selectedCareer.getStartTime());
        // An empty end time is sent as the till-now text, matching how the list displays it.
        bean.date_end = StringUtils.isEmpty(selectedCareer.getEndTime()) ? getString(
            R.string.user_text_till_now) : selectedCareer.getEndTime();
        AddProfileInfoActivity.Companion.start(EditProfileActivity.this, name, career_type, bean,
            1002);
      } else {
        selectedEducation = UserManager.instance.getCurrentUser().education.get(index);
        bean.index = selectedEducation.getInfoId()+"";
        bean.name = selectedEducation.getSchool();
        bean.date_start = (selectedEducation.getStartTime());
        bean.date_end = StringUtils.isEmpty(selectedEducation.getEndTime()) ? getString(
            R.string.user_text_till_now) : selectedEducation.getEndTime();
        AddProfileInfoActivity.Companion.start(EditProfileActivity.this, name, career_type, bean,
            1001);
      }
    } else if (action.equals(getString(R.string.album_delete))) {
      // Deletion fills only the index before asking for confirmation.
      if (career_type == 4) {
        selectedCareer = UserManager.instance.getCurrentUser().career.get(index);
        bean.index = selectedCareer.getInfoId() + "";
        showDeleteConfirmDialog(career_type, bean);
      } else {
        selectedEducation = UserManager.instance.getCurrentUser().education.get(index);
        bean.index = selectedEducation.getInfoId() + "";
        showDeleteConfirmDialog(career_type, bean);
      }
    }
    // The menu is closed after either action, and also when the choice matches neither label.
    if (editDeleteDialog != null) {
      editDeleteDialog.dismiss();
    }
  }

  @Override
  public void finish() {
    // Toolbar back and showSaveError both land here; only one's own profile with changes asks
    // before leaving, and all other cases close directly.
    if (trySaveProfile() && isSelfProfile) {
      showExitConfirmDialog();
    } else {
      super.finish();
    }
  }

  private void saveAndFinish() {
    // Nothing changed means close at once; otherwise upload and wait for onSaveSuccess or an
    // error.
    if (!trySaveProfile()) {
      super.finish();
    } else {
      saveProfile();
    }
  }

  private void showExitConfirmDialog() {
    AlertDialog dialog = DialogUtils.showConfirmDialog(this, null, getResources().getString(
        R.string.user_tip_edit_profile_exit_dialog_content), getResources().getString(
        R.string.user_text_discard), (dialog1, which) -> onDiscardClicked(dialog1, which),
        getResources().getString(R.string.user_text_cancel),
        (dialog12, which) -> onCancelExitClicked(dialog12, which), null);
    // The dialog is shown only while the activity is alive, so a late call during teardown does
    // nothing.
    if (dialog != null && ActivityHelper.isActivityAlive(EditProfileActivity.this)) {
      dialog.show();
    }
  }

  private void onDiscardClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Calls the base finish directly so the overridden finish does not ask again.
    super.finish();
  }

  private static void onCancelExitClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private void showDeleteConfirmDialog(int career_type, AddProfileInfoBean bean) {
    AlertDialog dialog = DialogUtils.showConfirmDialog(this, null,
        getResources().getString(R.string.user_tip_delete_dialog_content), getResources().getString(
            R.string.OK),
        (dialog13, which) -> onDeleteConfirmed(career_type, bean, dialog13, which),
        getResources().getString(R.string.user_text_cancel),
        (dialog1, which) -> onDeleteCancelled(dialog1, which), null);
    if (dialog != null && ActivityHelper.isActivityAlive(EditProfileActivity.this)) {
      dialog.show();
    }
  }

  private void onDeleteConfirmed(int career_type, AddProfileInfoBean bean, DialogInterface dialog,
      int which) {
    dialog.dismiss();
    // Shows loading before the presenter call; career deletes go through updateProfileInfo and
    // education deletes through saveProfileInfo, each with a bean that carries only the index.
    loadingDialog.show();
    if (career_type == 4) {
      getPresenter().updateProfileInfo(bean);
    } else {
      getPresenter().saveProfileInfo(bean);
    }
  }

  private static void onDeleteCancelled(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * No user means nothing to compare, so finish closes without asking.
   */
  private boolean trySaveProfile() {
    if (getPresenter().getUser() == null) {
      return false;
    }
    // Refreshes birthdayFormatted from the label first so the comparison uses the date currently
    // shown.
    formatBirthday();
    return getPresenter().isProfileChanged(
        mEtUsername.getText().toString().trim(),

        getPresenter().getUser().userID,
        mEtDesc.getText().toString().trim(),
        GenderType.Companion.getGenderType(mGenderTextView.getText().toString().trim()),
        birthdayFormatted,
        MaritalStatusType.Companion.getMaritalStatusType(
            mMaritalStatus.getText().toString().trim()),
        mHometown.getText().toString().trim());
  }

  private void saveProfile() {
    // Loading stays up until onSaveSuccess or an error callback dismisses it.
    loadingDialog.show();
    String name = mEtUsername.getText().toString().trim();
    String description = mEtDesc.getText().toString().trim();
    int gender = GenderType.Companion.getGenderType(
        mGenderTextView.getText().toString().trim());
    formatBirthday();
    int marriedStatus = MaritalStatusType.Companion.getMaritalStatusType(
        mMaritalStatus.getText().toString());
    String hometown = mHometown.getText().toString().trim();
    getPresenter().uploadProfile(name, description, gender, birthdayFormatted, marriedStatus,
        hometown);
  }

  /**
   * Turns the label into MMDD: "3.7 X" is cut to "3.7", split at the dot into "3" and "7", padded
   * to "03" and "07", giving "0307".
   */
  private void formatBirthday() {
    if (mBirthdayView != null && mBirthdayView.getText() != null) {
      birthdayFormatted = mBirthdayView.getText().toString().trim();
      if (!StringUtils.isEmpty(birthdayFormatted)) {
        try {
          // Anything after the first space, such as the formatter's text, is dropped.
          birthdayFormatted = birthdayFormatted.split(" ")[0];
          String[] birthdayArray = birthdayFormatted.split("\\.");
          String month = birthdayArray[0];
          String day = birthdayArray[1];
          // Single-digit parts get a leading zero so the result is always four characters when the
          // label is well formed.
          if (month.length() == 1) {
            month = "0" + month;
          }
          if (day.length() == 1) {
            day = "0" + day;
          }
          birthdayFormatted = month + day;
        } catch (Exception e) {
          // A label without a dot fails at birthdayArray[1] and leaves birthdayFormatted as the
          // first space-separated token.
          Logger2.error(e.getMessage());
        }
      }
    } else {
      // With no view, birthdayFormatted keeps whatever value it held before.
      Log.e(TAG, "mBirthdayView value is null.");
    }
  }

  @Override
  public void onSaveSuccess() {
    loadingDialog.dismiss();
    // Reports success to the caller and closes through the base finish, skipping the
    // unsaved-changes check.
    setResult(RESULT_OK);
    super.finish();
  }

  @Override
  public void onInvisibleChanged(boolean isInvisible) {
    loadingDialog.dismiss();
    // Posts the current user so other listeners pick up the new age-visibility flag.
    RxBus.getInstance().post(new UserModelHolder(UserManager.instance.getCurrentUser()));
  }

  @Override
  public void showErrorMessage(String message) {
    loadingDialog.dismiss();
    // Flips the visibility box back, undoing the toggle made in onBirthdayVisibleClicked before
    // the request; a refused save comes here too, with no birthday picker shown.
    if (birthdayVisibleCheckBox != null) {
      birthdayVisibleCheckBox.setChecked(!birthdayVisibleCheckBox.isChecked());
    }
    CommonUtils.showToast(EditProfileActivity.this, message);
  }

  @Override
  public void onInfoSaved() {
    postUserUpdate();
  }

  @Override
  public void onInfoUpdated() {
    postUserUpdate();
  }

  private void postUserUpdate() {
    // The loading dialog stays up until a later callback such as onUserEvent dismisses it.
    loadingDialog.show();
    RxBus.getInstance().post(new UserModelHolder(UserManager.instance.getCurrentUser()));
  }

  @Override
  public void showUser(UserModel user) {
    Logger2.debug("show user");
    if (user == null) {
      return;
    }
    // The default avatar shows while the image loads or if it fails.
    ImageLoader2.with(this)
        .load(user.avatar)
        .placeholder(R.drawable.user_avatar_default)
        .centerCrop()
        .into(mIvAvatar);

    mEtUsername.setText(ResourceUtils.nullToEmpty(user.stageName));
    mGenderTextView.setText(
        GenderType.Companion.getGenderTypeString(user.gender));
    // The "%s %s" layout matches what onBirthdayConfirmed writes, so formatBirthday can parse
    // both.
    if (!StringUtils.isEmpty(user.birthday)) {
      String birthday = StringUtils.formatDisplayDate(user.birthday);
      mBirthdayView.setText(String.format("%s %s", birthday, BirthdayFormatter.format(birthday)));
    }
    mMaritalStatus.setText(MaritalStatusType.Companion.getMaritalStatusString(user.maritalStatus));
    mHometown.setText(user.hometown);

    mEtDesc.setText(user.signature);
    mSidTextView.setText(String.valueOf(user.userID));
    // Runs after the fields are filled, so setting the stored text above triggers none of the
    // counter watchers.
    setupTextInputs();
  }

  @Override
  public void showErrorRes(int messageRes) {
    Logger2.debug("fail msg=" + getResources().getString(messageRes));
    loadingDialog.dismiss();
    CommonUtils.showToast(EditProfileActivity.this, messageRes);
  }

  @Override
  public void showToast(String message) {
    loadingDialog.dismiss();
    CommonUtils.showToast(EditProfileActivity.this, message);
  }

  @Override
  public void showAvatar(Bitmap avatar) {
    loadingDialog.dismiss();
    mIvAvatar.setImageBitmap(avatar);
  }

  @Override
  public void showSaveError(String message) {
    // parseIntent reports a missing user before onCreate makes the dialog.
    if (loadingDialog != null) loadingDialog.dismiss();
    CommonUtils.showToast(EditProfileActivity.this, message);
    // Goes through the overridden finish, so one's own profile with unsaved changes still gets the
    // exit prompt.
    finish();
  }

  protected void onLoad() {

  }

  private void showAvatarChooser() {
    String dialogTitle = getResources().getString(R.string.change_my_profile_photo);
    new ActionDialog(this, dialogTitle, new ActionDialog.ActionDialogListener() {
      @Override
      public void onTakePhoto() {
        // The returned path is kept for the camera result case below.
        photoFilePath = ImagePickUtils.takePhoto(EditProfileActivity.this);
      }

      @Override
      public void onPickImage() {
        ImagePickUtils.pickImage(EditProfileActivity.this);
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onDismiss() {
      }

      @Override
      public void onShow() {
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result other than RESULT_OK is ignored, whatever its request code.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // The picked image's Uri goes to a cropper limited to a 1:1 aspect ratio and a 640×640
        // requested size.
        case 1:
          if (data != null) {
            Uri resultUri = data.getData();
            if (resultUri != null) {
              com.theartofdev.edmodo.cropper.CropImage.activity(
                  resultUri).setAspectRatio(1, 1).setRequestedSize(640, 640).start(this);
            }
          } else {
            Logger2.debug("get gallery photo failed");
          }
          break;
        // The camera result is read from the path stored by onTakePhoto, not from the intent.
        case 2:
          Logger2.debug("get photo result");
          Uri cameraUri = FileUtils.getUriFromPath(photoFilePath);
          if (cameraUri != null) {
            com.theartofdev.edmodo.cropper.CropImage.activity(
                cameraUri).setAspectRatio(1, 1).setRequestedSize(640, 640).start(this);
          }
          break;
        // The crop result is handed to the presenter, which answers through showAvatar or an error
        // callback.
        case 203:
          if (data != null) {
            loadingDialog.show(false, false);
            getPresenter().handleCropResult(data);
          }
          break;
        // Codes 1001–1004 cover edit education, edit career, add education and add career; each
        // only refreshes the user.
        case 1001:
          if (data != null) {
            onEducationResult(data, true);
          }
          break;
        case 1002:
          if (data != null) {
            onCareerResult(data, true);
          }
          break;
        case 1003:
          if (data != null) {
            onEducationResult(data, false);
          }
          break;
        case 1004:
          if (data != null) {
            onCareerResult(data, false);
          }
          break;
      }
    }
  }

  private void onEducationResult(Intent data, boolean isEdit) {
    postUserUpdate();
  }

  private void onCareerResult(Intent data, boolean isEdit) {
    postUserUpdate();
  }

  private void refreshAlbumAsync() {
    // Posted to the row so it runs after layout, when getWidth returns the measured width the
    // thumbnail count depends on.
    mVgAlbum.post(() -> updateAlbumView());
  }

  private void updateAlbumView() {
    UserAlbum userAlbum = getPresenter().getUserAlbum();
    // INVISIBLE keeps the row's space while the choose button takes its place.
    if (userAlbum == null || userAlbum.photos == null || userAlbum.photos.size() <= 0) {
      mVgAlbum.setVisibility(View.INVISIBLE);
      mBtnCHooseAlbum.setVisibility(View.VISIBLE);
    } else {
      mVgAlbum.setVisibility(View.VISIBLE);
      mBtnCHooseAlbum.setVisibility(View.GONE);

      int childSize = DensityUtils.dip2px(35.0F);
      int imageSize = DensityUtils.dip2px(30.0F);
      int margin = DensityUtils.dip2px(5.0F);
      // Each slot is 35dp, a 30dp image plus a 5dp right margin, so a 300dp-wide row fits 8
      // thumbnails (300 / 35 = 8.57).
      int imageCount = mVgAlbum.getWidth() / childSize;
      // Old thumbnails are removed first so repeated onStart calls do not pile up images.
      mVgAlbum.removeAllViews();
      for (int i = 0, N = Math.min(userAlbum.photos.size(), imageCount); i < N; i++) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        params.rightMargin = margin;
        imageView.setLayoutParams(params);
        // Skips image loading once the activity is destroyed, but the empty ImageView is still
        // added.
        if (!ActivityHelper.isActivityDestroyed(EditProfileActivity.this)) {
          ImageLoader2.with(EditProfileActivity.this)
              .load(userAlbum.photos.get(i).cloudUrl)
              .dontAnimate()
              .into(imageView);
        }
        mVgAlbum.addView(imageView);
      }
    }
  }

  @Override
  public void onDateChanged(DatePicker view, int monthOfYear, int dayOfMonth) {
    // The picker reports a 0-based month, so month 11, day 25 becomes "12.25".
    birthdayString = (monthOfYear + 1) + "." + dayOfMonth;
    Logger2.debug("mBirthdayString:" + birthdayString);
  }

  @Override
  public String getPageName() {
    return "profile_info";
  }
}
