/*
 * Shows collab recordings in a RecyclerView, each row with a cover, song title and artist,
 * uploader, join count and a join button. The caller supplies the list through setItems() or the
 * public items field, and a CollabItemListener that receives row taps and join taps with the row's
 * position at tap time. Every bind also logs a show event under the page name and source given to
 * the constructor.
 */
package com.lorrenia.quasato.recommend.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lorrenia.common.view.tag.MultiTagTextView;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.playdetail.adapter.RecordingItem;

import java.util.List;

public class CollabRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private Context context;
   private CollabRecommendAdapter.CollabItemListener listener;
   public List<RecordingItem> items;
   private String pageName;
   private String pageSource;

   public CollabRecommendAdapter(Context context, String pageName, String pageSource, CollabRecommendAdapter.CollabItemListener listener) {
      // Only the application context is kept, so the adapter holds no reference to the activity
      // that creates it.
      this.context = context.getApplicationContext();
      this.listener = listener;
      this.pageName = pageName;
      this.pageSource = pageSource;
   }

   /**
    * Stores the reference only and signals no change to the RecyclerView, so the caller must call
    * a notify method afterwards.
    */
   public void setItems(List<RecordingItem> items) {
      this.items = items;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The parent is passed without attaching, so the layout_* attributes on the row's root view are kept.
      return new CollabRecommendAdapter.ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_collab_recommend, parent, false));
   }

   @Override
   public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      // getItemCount() reports 0 for both a null and an empty list, so rows are normally not bound
      // in either case.
      if(this.items != null) {
         if(!this.items.isEmpty()) {
            final CollabRecommendAdapter.ViewHolder viewHolder = (CollabRecommendAdapter.ViewHolder)holder;
            final RecordingItem item = this.items.get(position);
            if(item != null) {
               ImageLoader2.with(this.context).load(item.recording.cover_image).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).transform(new RoundedCorners(DensityUtils.dpToPx(2.0F))).into(viewHolder.songBgImg);
               // Fires on every bind, so a row scrolled off screen and back is logged again;
               // position is the index at bind time.
               EventLogger.getInstance().logShow(this.pageName, "collab", this.pageSource, CollectionUtils.mapOf("recording_id", item.recording.id, "show_song_position", Integer.valueOf(position)));
               // With no uploader name the app's name is shown instead; 0 is View.VISIBLE in both
               // branches.
               if(!TextUtils.isEmpty(item.user.getName())) {
                  viewHolder.uploaderView.setText(item.user.getName());
                  viewHolder.uploaderView.setVisibility(0);
               } else {
                  viewHolder.uploaderView.setText(R.string.app_name);
                  viewHolder.uploaderView.setVisibility(0);
               }

               if(!TextUtils.isEmpty(item.recording.joins)) {
                  viewHolder.singCountView.setText(String.valueOf(item.recording.joins));
                  viewHolder.singCountView.setVisibility(0);
               } else {
                  // 4 is View.INVISIBLE, which hides the count but keeps its space, so the rest of
                  // the row does not shift.
                  viewHolder.singCountView.setVisibility(4);
               }

               viewHolder.songName.setText(item.song.title);
               viewHolder.singerName.setText(item.song.artist);
               viewHolder.singBtn.setText(R.string.join);
               viewHolder.singBtn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     if(CollabRecommendAdapter.this.listener != null) {
                        // getAdapterPosition() is read at tap time, so it reflects moves since
                        // binding; it is -1 (NO_POSITION) if the row has been removed.
                        CollabRecommendAdapter.this.listener.onJoinClick(item, viewHolder.getAdapterPosition());
                     }

                  }
               });
               viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     if(CollabRecommendAdapter.this.listener != null) {
                        CollabRecommendAdapter.this.listener.onItemClick(item, viewHolder.getAdapterPosition());
                     }

                  }
               });
            }
         }
      }
   }

   @Override
   public int getItemCount() {
      int count;
      if(this.items != null) {
         count = this.items.size();
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Both callbacks get the row's recording and the adapter position read when the tap happens.
    */
   public interface CollabItemListener {
      void onItemClick(Recordings recording, int position);

      void onJoinClick(Recordings recording, int position);
   }

   static class ViewHolder extends RecyclerView.ViewHolder {
      public TextView singBtn;
      public TextView singCountView;
      public TextView singerName;
      public ImageView songBgImg;
      public MultiTagTextView songName;
      public TextView uploaderView;

      public ViewHolder(View view) {
         super(view);
         ButterKnife.bind(this, view);
         // Styling runs after ButterKnife.bind() because songName is only assigned by that call;
         // SongsRecommendAdapter's holder uses the same size, color and bold face.
         this.songName.setTextSize(14.0F);
         this.songName.setTextColor(ResourceUtils.getColor(R.color.follow_text_name));
         this.songName.setTypeFace(Typeface.DEFAULT_BOLD);
      }
   }
}
