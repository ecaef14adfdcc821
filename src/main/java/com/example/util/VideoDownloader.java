/*
 * Downloads a file with the xUtils HTTP client and shows the percentage on a caller-supplied
 * button. It then encrypts the saved file to a second path with FileEncryptor and deletes the
 * plain copy. downloadFile works from bare paths. downloadVideo takes its paths from a VideoBean
 * and also records progress in the static downloadingVideos map, which every instance shares. On
 * error, onFailed restores the download label so the button can be pressed again.
 */
package com.example.util;

import android.content.Context;
import android.widget.Button;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.Bean.VideoBean;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.xutils.common.Callback;

public class VideoDownloader {
	private Context context;
	/**
	 * Last formatted percentage, overwritten by whichever request's onLoading ran most recently;
	 * every request started from this instance shares it.
	 */
	private String progress;
	private String tag = "VideoDownLoadUtil";
	// 加密密钥
	private String encryptKey = "YOUR_ENCRYPTION_KEY";

	/**
	 * Read and written only through getVideo and setVideo; downloadVideo works from its own
	 * parameter instead.
	 */
	private VideoBean video;
	/**
	 * Keyed by video ID. Each entry is a separate bean holding only the ID and the latest progress
	 * text. An entry is removed after encryption succeeds or when the download fails; a failed
	 * encryption leaves the last progress in the map.
	 */
	public static HashMap<String, VideoBean> downloadingVideos = new HashMap<String, VideoBean>();

	public VideoDownloader(Context context) {
		this.context = context;
	}

	public VideoBean getVideo() {
		return video;
	}

	public void setVideo(VideoBean video) {
		this.video = video;
	}

	/**
	 * Starts an asynchronous GET and returns at once; the callbacks run later, with savePath
	 * receiving the raw bytes and encryptPath the encrypted copy.
	 */
	public void downloadFile(final String sourceUrl, final String savePath, final String encryptPath, final Button button) {
		RequestParams params = new RequestParams(sourceUrl);
		params.setSaveFilePath(savePath);
		x.http().get(params, new Callback.ProgressCallback<File>() {

			@Override
			public void onSuccess(File result) {
				onDownloaded(result);
			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// The button stays unclickable until encryption succeeds or the download fails.
				button.setClickable(false);
				// The pattern "#" prints no decimals, so 512 of 2048 bytes gives 25.0 and the text
				// "25%", and 1 of 3 gives 33.33 and "33%".
				DecimalFormat df = new DecimalFormat("#");
				String percent = df.format((float) current / total * 100);
				progress = percent + "%";
				button.setText(progress);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				onFailed(button);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			// Runs only after the whole file is on disk; the plain file is deleted only when
			// encryption reports success, so otherwise it stays at savePath and the button stays
			// unclickable.
			public void onDownloaded(File result) {
				try {
					FileEncryptor encryptor = new FileEncryptor(encryptKey);
					encryptor.encrypt(savePath, encryptPath);
					if (encryptor.isSuccess()) {// 加密成功
						ImageFileUtils.deleteFile(savePath);
						System.out.println(result);
						button.setText(context.getResources().getString(R.string.delete));
						button.setClickable(true);
					} else {
						LogUtils.e(tag, "加密失败");
					}

				} catch (Exception e) {
					// An exception during encryption is only printed, so the button keeps showing
					// the last percentage.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Same flow as downloadFile, but the progress text is also written into the caller's bean and
	 * the shared map, where it can be looked up by video ID.
	 */
	public void downloadVideo(final VideoBean video, final Button button) {

		RequestParams params = new RequestParams(video.getVideoUrl());
		params.setSaveFilePath(video.getVideoSavePath());
		x.http().get(params, new Callback.ProgressCallback<File>() {

			@Override
			public void onSuccess(File result) {

				onDownloaded(result);
			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				button.setClickable(false);
				DecimalFormat df = new DecimalFormat("#");
				String percent = df.format((float) current / total * 100);
				progress = percent + "%";
				video.setDownLoadProgress(progress);
				button.setText(video.getDownLoadProgress());
				// Each tick puts a new bean under the same ID, replacing the previous entry.
				VideoBean downloading = new VideoBean();
				downloading.setVideoID(video.getVideoID());
				downloading.setDownLoadProgress(progress);
				downloadingVideos.put(video.getVideoID(), downloading);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				downloadingVideos.remove(video.getVideoID());
				onFailed(button);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			public void onDownloaded(File result) {
				try {
					FileEncryptor encryptor = new FileEncryptor(encryptKey);
					encryptor.encrypt(video.getVideoSavePath(), video.getVideoEncryptPath());
					if (encryptor.isSuccess()) {//加密成功
						ImageFileUtils.deleteFile(video.getVideoSavePath());
						System.out.println(result);
						button.setText(context.getResources().getString(R.string.delete));
						button.setClickable(true);
						downloadingVideos.remove(video.getVideoID());
					} else {
						LogUtils.e(tag, "加密失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/** A failed download gives the button back with the download label, so the user can retry. */
	private void onFailed(Button button) {
		ToastUtils.showShort("视频下载失败");
		button.setText(context.getResources().getString(R.string.download));
		button.setClickable(true);
	}
}
