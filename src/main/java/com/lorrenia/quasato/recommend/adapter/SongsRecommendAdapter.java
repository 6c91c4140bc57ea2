/*
 * Shows a list of songs in a RecyclerView, one row per song with cover, title with tags, artist,
 * uploader line and sing count. Each holder remembers the song it last bound, and the click
 * listeners read that field at tap time. A join tap wraps the song in a new Recordings before
 * handing it to the SongItemListener, while a row tap passes only the song's id and title. Every
 * bind also logs a show event with the song id and the bind position.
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
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.util.SongTagHelper;

import java.util.List;

public class SongsRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private Context context;
   private SongsRecommendAdapter.SongItemListener listener;
   private String pageName;
   private String pageSource;
   public List<SongList.Song> songs;

   public SongsRecommendAdapter(Context context, String pageName, String pageSource, SongsRecommendAdapter.SongItemListener listener) {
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
   public void setSongs(List<SongList.Song> songs) {
      this.songs = songs;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The parent is passed without attaching, so the layout_* attributes on the row's root view are kept.
      return new SongsRecommendAdapter.ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_songs_recommend, parent, false));
   }

   @Override
   public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      // getItemCount() reports 0 for both a null and an empty list, so rows are normally not bound
      // in either case.
      if(this.songs != null) {
         if(!this.songs.isEmpty()) {
            final SongsRecommendAdapter.ViewHolder viewHolder = (SongsRecommendAdapter.ViewHolder)holder;
            // Stored on the holder so the listeners below use the song from this bind even after
            // the holder is recycled for another row.
            viewHolder.song = this.songs.get(position);
            if(viewHolder.song != null) {
               ImageLoader2.with(this.context).load(viewHolder.song.cover_image).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).transform(new RoundedCorners(DensityUtils.dpToPx(2.0F))).into(viewHolder.songBgImg);
               EventLogger.getInstance().logShow(this.pageName, "song_show", this.pageSource, CollectionUtils.mapOf("song_id", viewHolder.song.id, "show_song_position", Integer.valueOf(position)));
               // A song with a description shows it with the uploader icon, otherwise the app name
               // with the official icon; the icon is set in both branches so a recycled row never
               // keeps the other case's icon.
               if(!TextUtils.isEmpty(viewHolder.song.description)) {
                  viewHolder.uploaderView.setText(viewHolder.song.description);
                  viewHolder.uploaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0);
                  viewHolder.uploaderView.setVisibility(0);
               } else {
                  viewHolder.uploaderView.setText(R.string.app_name);
                  viewHolder.uploaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_official, 0, 0, 0);
                  viewHolder.uploaderView.setVisibility(0);
               }

               // Only positive counts are shown: 12 shows "12", while 0 hides the view as
               // INVISIBLE (4) and keeps its space.
               if(viewHolder.song.sing_count > 0) {
                  viewHolder.singCountView.setText(String.valueOf(viewHolder.song.sing_count));
                  viewHolder.singCountView.setVisibility(0);
               } else {
                  viewHolder.singCountView.setVisibility(4);
               }

               viewHolder.songName.setText(viewHolder.song.title);
               // Only showScore and isSupoortCorrectAudio() vary per song here; the other
               // arguments are fixed for this list.
               SongTagHelper.INSTANCE.applyTags(viewHolder.songName, false, 0, false, viewHolder.song.showScore, viewHolder.song.isSupoortCorrectAudio(), false);
               viewHolder.singerName.setText(viewHolder.song.artist);
               viewHolder.singBtn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     if(SongsRecommendAdapter.this.listener != null && viewHolder.song != null) {
                        // onJoinClick needs a Recordings, so a new one is built with only its song
                        // set.
                        Recordings recordings = new Recordings();
                        recordings.song = viewHolder.song;
                        // The position is read at tap time and is -1 (NO_POSITION) if the row has
                        // left the adapter.
                        SongsRecommendAdapter.this.listener.onJoinClick(recordings, holder.getAdapterPosition());
                     }

                  }
               });
               viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     if(SongsRecommendAdapter.this.listener != null && viewHolder.song != null) {
                        // Row taps pass only the id and title, unlike join taps, which pass the
                        // wrapped song.
                        SongsRecommendAdapter.this.listener.onSongClick(viewHolder.song.id, viewHolder.song.title);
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
      if(this.songs != null) {
         count = this.songs.size();
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Join taps get a wrapped song and its position; row taps get only the song's id and title.
    */
   public interface SongItemListener {
      void onJoinClick(Recordings recording, int position);

      void onSongClick(String songId, String songTitle);
   }

   static class ViewHolder extends RecyclerView.ViewHolder {
      public TextView singBtn;
      public TextView singCountView;
      public TextView singerName;
      public ImageView songBgImg;
      public MultiTagTextView songName;
      // Song currently bound to this row.
      SongList.Song song;
      public TextView uploaderView;

      public ViewHolder(View view) {
         super(view);
         ButterKnife.bind(this, view);
         // Styling runs after ButterKnife.bind() because songName is only assigned by that call.
         this.songName.setTextSize(14.0F);
         this.songName.setTextColor(ResourceUtils.getColor(R.color.follow_text_name));
         this.songName.setTypeFace(Typeface.DEFAULT_BOLD);
      }
   }
}
