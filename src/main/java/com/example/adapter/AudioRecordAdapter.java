/*
 * Lists recordings and plays them on tap, with one MediaPlayer shared across the list. play
 * toggles: a tap on the playing row stops it, and a tap on any other row stops the current
 * playback and starts the new one. playingPosition drives the pause/play icon in bindViewHolder.
 * stopPlayback is public so the owner can release the player when the list goes away.
 */
package com.example.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.example.Bean.AudioBean;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.util.List;

/**
 * 录音列表：每行显示一条录音的时长，点击播放该录音（同时停止正在播放的）；再次点击正在播放的一条则停止。
 */
public class AudioRecordAdapter extends BaseListAdapter {

    /**
     * Non-null only while a recording is prepared or playing. Every path that ends playback
     * releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    // 正在播放的行，-1 表示没有
    private int playingPosition = -1;

    public AudioRecordAdapter(Context context, @LayoutRes int layoutResId, List<AudioBean> datas) {
        super(context, layoutResId, datas);
    }

    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, View convertView) {
        return new AudioHolder(convertView);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, Object data, final int position) {
        AudioHolder audioHolder = (AudioHolder) holder;
        AudioBean bean = (AudioBean) data;
        audioHolder.lengthText.setText(bean.getAudioLenInList() + "\"");
        audioHolder.playIcon.setImageResource(position == playingPosition
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The listener is reset on each bind, so a recycled row plays the item at its current
        // position, not the one it first showed.
        audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(position);
            }
        });
    }

    private void play(int position) {
        // This is read before stopPlayback, because stopPlayback resets playingPosition to -1.
        boolean isPlayingThis = position == playingPosition;
        // Always stopping first means at most one recording plays. For example, playing 2 and
        // tapping 5 releases 2's player and then starts 5.
        stopPlayback();
        if (isPlayingThis) {
            return;
        }
        AudioBean bean = (AudioBean) getItem(position);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback reaches the end, the player is released and the row icon goes back
                // to "play".
                stopPlayback();
            }
        });
        try {
            mediaPlayer.setDataSource(bean.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            // playingPosition is set only after start succeeds, and notifyDataSetChanged redraws
            // the rows so the pause icon moves to this row.
            playingPosition = position;
            notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.e("播放录音失败：" + bean.getPath(), e);
            // playingPosition is still -1 here, so this only releases the half-built player
            // without redrawing.
            stopPlayback();
        }
    }

    /**
     * 停止正在播放的录音
     */
    public void stopPlayback() {
        // Releasing here rather than only stopping frees the native player. play always creates a
        // fresh one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingPosition != -1) {
            playingPosition = -1;
            notifyDataSetChanged();
        }
    }

    class AudioHolder extends BaseViewHolder {
        private ImageView playIcon;
        private TextView lengthText;

        AudioHolder(View itemView) {
            super(itemView);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_audio_play);
            lengthText = (TextView) itemView.findViewById(R.id.tv_audio_length);
        }
    }
}
