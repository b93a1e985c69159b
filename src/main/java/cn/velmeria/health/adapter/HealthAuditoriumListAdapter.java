/*
 * Shows a list of audio talks with title, speaker, department, duration and a recommend badge, and
 * plays the tapped item through the audio player shared with FindFragment. The id of the item
 * being played is stored both in playingId and in FindFragment.mId, so a new adapter can restore
 * the highlighted row. getView binds each row and gives its layout an ItemClickListener that holds
 * this adapter, the position and the row's holder. selectItem stops any current playback, notifies
 * audioProgressListener, starts the new file and redraws the list. PlayCompleteListener receives
 * this adapter when each play starts.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.gif.GifImageView;
import cn.velmeria.health.entity.IVRInfo;
import cn.velmeria.health.ui.tab.FindFragment;
import cn.velmeria.health.util.AudioPlayer;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;

public class HealthAuditoriumListAdapter extends BaseAdapter {

	private static String TAG = "HealthAuditoriumListAdapter";

	private Context context;
	private ArrayList<IVRInfo> infoList;
	
	private LayoutInflater inflater;

	/**
	 * Starts at -1, so the first selectItem call always takes the branch that starts playback.
	 */
	private int selectedPosition = -1;
	/**
	 * Id of the highlighted item; getView compares it with each row's id, not its position.
	 */
	private int playingId = -1;

	private Animation discAnimation;
	
	/**
	 * Overwritten by every getView call, so it holds the file name of the most recently bound row.
	 */
	String fileName;
	
	AudioPlayer audioPlayer;

	public HealthAuditoriumListAdapter(Context context, ArrayList<IVRInfo> infoList) {
		this.context = context;
		this.infoList = infoList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Taken from FindFragment, so playback state outlives this adapter and other users of
		// FindFragment share it.
		audioPlayer = FindFragment.getAudioPlayer();
		
		discAnimation = AnimationUtils.loadAnimation(this.context, R.anim.disc_line_animation);
		// 设置插入器
		discAnimation.setInterpolator(new LinearInterpolator());
		
		// Restores the highlighted item from FindFragment.mId unless that field holds -2.
		if(FindFragment.mId != -2){
			playingId = FindFragment.mId;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only swaps the list reference; rows are not redrawn until notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<IVRInfo> infoList){
		this.infoList = infoList;
	}
	
	public AudioPlayer getAudioPlayer(){
		return audioPlayer;
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AuditoriumViewHolder viewHolder = null;
		// A recycled view without a holder tag is treated like no view and inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new AuditoriumViewHolder();
			convertView = inflater.inflate(R.layout.item_health_auditorium_list, null);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_health_auditorium_list_item);
			viewHolder.audioNameView = (TextView) convertView.findViewById(R.id.item_health_auditorium_list_audio_name);
			viewHolder.speakerNameView = (TextView) convertView.findViewById(R.id.item_health_auditorium_list_speaker_name);
			viewHolder.subjectView = (TextView) convertView.findViewById(R.id.item_health_auditorium_list_subjecttv);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_health_auditorium_list_timetv);
			viewHolder.recommendView = (TextView) convertView.findViewById(R.id.item_health_auditorium_list_recommendtv);
			viewHolder.uploadProgress = (ProgressBar)convertView.findViewById(R.id.item_health_auditorium_list_uploadpb);
			viewHolder.playingGif = (GifImageView) convertView.findViewById(R.id.play_gif_disc);
			viewHolder.discImage = (ImageView) convertView.findViewById(R.id.disc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AuditoriumViewHolder) convertView.getTag();
		}

		IVRInfo iVRInfo = infoList.get(position);
		
		viewHolder.audioNameView.setText(iVRInfo.getFileTitle());
		viewHolder.speakerNameView.setText(iVRInfo.getDoctorName());
		viewHolder.subjectView.setText(iVRInfo.getDoctorDepartment());
		// Turns a decimal duration into clock form: 3.5 gets a trailing zero to become "3.50" and
		// then "3:50", while 3.25 becomes "3:25". A value with no point is shown unchanged.
		String time = String.valueOf(iVRInfo.getFileDuration());
		if(time.contains(".")){
			String afterPointStr = time.substring(time.lastIndexOf(".") + 1, time.length());
			if(afterPointStr.length() == 1){
				time += "0";
			}
			time = time.replace(".", ":");
		}
		viewHolder.timeView.setText(time);
		
		// The badge shows only when the item is flagged 1 and the current time lies inside the
		// inclusive begin–end window; INVISIBLE keeps its space in the layout.
		if(iVRInfo.getIsRecommend() == 1 && (iVRInfo.getRecommendBeginDt() <= System.currentTimeMillis()) && (iVRInfo.getRecommendEndDt() >= System.currentTimeMillis())){
			viewHolder.recommendView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.recommendView.setVisibility(View.INVISIBLE);
		}
		
		fileName = infoList.get(position).getFileName();
		
		viewHolder.uploadProgress.setTag("");
		
		// 控制item样式
		if (playingId == infoList.get(position).getId()) {
			// Preparing is checked before playing, so while loading the row shows the spinner and
			// the static disc instead of the animated GIF.
			if(audioPlayer.isPrepare()){
				viewHolder.uploadProgress.setVisibility(View.VISIBLE);
				viewHolder.playingGif.setVisibility(View.INVISIBLE);
				viewHolder.discImage.setVisibility(View.VISIBLE);
			}else if(audioPlayer.isPlaying()){
				viewHolder.uploadProgress.setVisibility(View.INVISIBLE);
				viewHolder.playingGif.setVisibility(View.VISIBLE);
				viewHolder.discImage.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.uploadProgress.setVisibility(View.INVISIBLE);
				viewHolder.playingGif.setVisibility(View.INVISIBLE);
				viewHolder.discImage.setVisibility(View.VISIBLE);
			}
			viewHolder.audioNameView.setTextColor(Color.parseColor("#00ce98"));
			viewHolder.speakerNameView.setTextColor(Color.parseColor("#00ce98"));
			viewHolder.subjectView.setTextColor(Color.parseColor("#00ce98"));
			viewHolder.timeView.setTextColor(Color.parseColor("#00ce98"));
		} else {
			viewHolder.discImage.setVisibility(View.VISIBLE);
			viewHolder.playingGif.setVisibility(View.INVISIBLE);
			viewHolder.uploadProgress.setVisibility(View.INVISIBLE);
			viewHolder.audioNameView.setTextColor(Color.parseColor("#555555"));
			viewHolder.speakerNameView.setTextColor(Color.parseColor("#929292"));
			viewHolder.subjectView.setTextColor(Color.parseColor("#929292"));
			viewHolder.timeView.setTextColor(Color.parseColor("#929292"));
		}

		 viewHolder.itemLayout.setOnClickListener(new ItemClickListener(this, position, viewHolder));
		return convertView;
	}

	/**
	 * 选择item之后播放音频，改变按钮状态
	 * @param position
	 */
	final void selectItem(int position, String fileName, AuditoriumViewHolder viewHolder) {
		// A tap on the row already selected only reasserts its id and leaves playback alone.
		if (selectedPosition == position) {
			// 点击的当前位置：依靠id
			playingId = infoList.get(selectedPosition).getId();
			FindFragment.mId = playingId;
			Loger.log(TAG, selectedPosition+"");
		} else {
			selectedPosition = position;
			playingId = infoList.get(selectedPosition).getId();
			FindFragment.mId = playingId;
			// The shared player is stopped first, whether it is playing or still preparing, so two
			// files never run at once.
			if(audioPlayer.isPlaying() || audioPlayer.isPrepare()){
				audioPlayer.stop();
			}
			// 点击其它位置，播放音频，若在播放状态，停止播放
			if (audioProgressListener != null) {
				audioProgressListener.onClickNext();
			}
			playAudio(fileName);
			// Redraws the list so the old row loses its highlight and the new one shows the
			// preparing state.
			notifyDataSetChanged();
		}
	}
	
	private void playAudio(String fileName){
		audioPlayer.play(fileName, new PlayCompleteListener(this));
	}

	/**
	 * Forwards a seek-bar position straight to the shared player.
	 */
	public void seekToByChangeBar(int progress){
		audioPlayer.seekto(progress);
	}
	
	/**
	 * 播放进度监听接口.
	 */
	public interface OnAudioProgressListener {
		/**
		 * 当前播放位置
		 * @param progress
		 */
		void onProgress(int progress);
		/**
		 * 当前播放文件总长度
		 * @param total
		 */
		void onTotalLength(int total);
		/**
		 * 緩冲位置
		 * @param bufferProgress
		 */
		void onBufferProgress(int bufferProgress);
		/**
		 * 跳转完成监听
		 */
		void onSeekComplete();

		/**
		 * click another item
		 */
		void onClickNext();
	}

	/**
	 * Optional; selectItem checks it for null before calling onClickNext.
	 */
	OnAudioProgressListener audioProgressListener;

	public void setAudioProgressListener(OnAudioProgressListener audioProgressListener) {
		this.audioProgressListener = audioProgressListener;
	}

	// 避免重复加载的viewHolder
	class AuditoriumViewHolder {
		private RelativeLayout itemLayout;
		private TextView audioNameView;
		private TextView speakerNameView;
		private TextView subjectView;
		private TextView timeView;
		// 推荐
		private TextView recommendView;
		private ProgressBar uploadProgress;
		private ImageView discImage;
		private GifImageView playingGif;
	}

}
