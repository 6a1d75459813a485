package com.fenvotor.android.model.media;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.fenvotor.android.controller.activity.eventexplorer.model.BoundingBoxModel;
import com.fenvotor.android.controller.activity.eventplayer.EventPlayer;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.Constant;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.cloudaievent.CloudAiResponse;
import com.fenvotor.android.data.cloudaievent.CloudAiStatus;
import com.fenvotor.android.data.cloudaievent.DownloadCloudAiImage;
import com.fenvotor.android.data.downloadMedia.DownLoadMediaTaskAsync;
import com.fenvotor.android.data.downloadMedia.DownloadMediaTask;
import com.fenvotor.android.data.downloadMedia.GetMediaByJobId;
import com.fenvotor.android.data.events.EventImageCallback;
import com.fenvotor.android.data.events.EventImageDownloadResponse;
import com.fenvotor.android.data.events.EventImageDownloadTask;
import com.fenvotor.android.data.media.DeleteMediaDataResponse;
import com.fenvotor.android.data.media.DeleteMediaDataTask;
import com.fenvotor.android.data.media.GetImageUrlDataResponse;
import com.fenvotor.android.data.media.GetImageUrlDataTask;
import com.fenvotor.android.data.media.GetMediaDataResponse;
import com.fenvotor.android.data.media.GetMediaDataTask;
import com.fenvotor.android.data.media.GetVideoUrlDataResponse;
import com.fenvotor.android.data.media.GetVideoUrlDataTask;
import com.fenvotor.android.data.media.ImageDownloadResponse;
import com.fenvotor.android.data.media.ImageDownloadTask;
import com.fenvotor.android.data.schedule.ScheduleViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraControlOutputMapper;
import com.fenvotor.android.model.camera.CameraList;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.utilities.CCRange;
import com.fenvotor.android.utilities.CCUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Media Model is a repository for Camera media/timeline information. The model will allow concrete
 * implementations to create this data controller and have this class be the source for getting timeline data information
 * for visualizing and navigating a user in history.
 *
 * To get and look at different time slices use one or more of the loadMedia calls.
 */
public class MediaModel {
	public static final String TAG = "MediaModel";

	/**
	 * The number of carousel image requests started in the current pass, capped at 5 by
	 * callEventCarousel.
	 */
	public int eventCarouselCount;
	public EventImageCallback eventImageCallback;
	public ArrayList<EventItem> eventImageList;
	public ArrayList<EventItem> eventImageLocalList;
	/**
	 * In milliseconds. getImageUrl divides it by 1000 before building the ISO date.
	 */
	public long slectedEventStratTime;
	public CloudAiStatus cloudAiStatus;
	public static final int TIMELINE_DATA_REFRESH_MINIMUM_TIME_PERIOD = 5;
	/** The main model that contains backend information */
	public Model model = null;
	/** The context for creating intents and accessing system data */
	public Context context = null;
	/** The hostname for getting vod footage */
	public String vodHostname = null;
	/** If the data model has been fully loaded with information */
	public boolean isLoaded;
	/** If the data model is currently being updated or retrieving media data from the cloud */
	public boolean isRetrieving;
	/** If the data model is deleting media data from the cloud */
	public boolean isDeleting;
	/** Flag if all required apis for particular camera d data is loaded for valid integration*/
	public boolean allRequiredApiCalledstatus;
	/** Flag if record mode api called for particular camera*/
	public boolean recordingApiStatus;
	/** Flag if connection info api called for particular camera*/
	public boolean connectionApiStatus;
	/** Flag if image model api called for particular camera*/
	public boolean imageApiStatus;
	/** The list of listeners that get data change updates */
	public HashSet<MediaModelListener> listeners;
	/** The list of image download listeners */
	public HashSet<ImageDownloadListener> imageDownloadlisteners;
	/** The list of video download listeners */
	public HashSet<VideoDownloadListener> videoDownloadlisteners;
	/** The asynchronous task for getting latest data */
	public GetMediaDataTask getLatestMediaDataTask;
	/** The asynchronous task for getting media data in a range */
	public GetMediaDataTask getMediaDataTask;
	/** The list of pending get media requests in case we have to queue gets */
	public ArrayList<CCRange> queuedGetMediaRequests;
	/** The asynchronous delete media task performing deletes */
	public DeleteMediaDataTask deleteMediaDataTask;
	/** The asynchronous image task getting and storing images from provided urls */
	public ImageDownloadTask imageDownloadTask;
	/** The asynchronous media url task getting media urls for media objects */
	public GetImageUrlDataTask getImageUrlDataTask;
	public GetVideoUrlDataTask getVideoUrlDataTask;
	public DownloadMediaTask downloadMediaTask;
	/** The last time in which the latest list of media for CCMs on cameras were retrieved */
	public Date lastGetForNewestMedia;
	/** The latest mediaId for non-continuous recordings */
	public String newestMediaId;
	/** The latest mediaId for continuous recording cameras */
	public String newestCRMediaId;
	/** The mapping of media data for cameras by camera hash */
	public HashMap<String, CameraMediaContainer> cameraMedia;
	/** The list of date ranges for which we have already previously loaded. Normally there would just be one range, but to support fast user navigation
	 * through large media data in an async processing there may be more than one range */
	public ArrayList<CCRange> mediaDateRanges;
	/** The storage location of the last media load */
	public String lastStorageLocation;
	/** The camera hash of the last media load */
	public String lastCameraHash;
	public String downLoadJobId;
	public int apiCallCount;
	public Date timelineSelectedDate;
	public String selectedRecordValue;
	public JSONObject sdEventJson;
	public JSONObject nasEventJson;
	public String selectedCmaeaHash;
	public CameraList cameraList;
	/**
	 * Gets an empty string when the stream URL could not be fetched or parsed.
	 */
	public interface FetchCameraUrl{
		public void cameraLiveUrl(String url);
	}

	public interface UpdateTimelineAfterApiCall{
		public void timelineUpdate();
	}
	/**
	 * Defines the listener that will get events for getting image downloads and updates
	 */
	public interface ImageDownloadListener {
		/**
		 * Report back a downloaded image with it's response code
		 *
		 * @param image may be nil in failure cases on future responses
		 * @param responseCode the status code of the response
		 */
		void onImageDownload(final Bitmap image, final ResponseCode responseCode);

		/**
		 * Report back a retrieved image url with it's response code
		 *
		 * @param mediaId the media id for which the media url was retrieved from
		 * @param url the url for the media
		 * @param responseCode responseCode the status code of the response
		 */
		void onImageUrlRetrieved(final String mediaId, final String url, final ResponseCode responseCode);
	}

	/**
	 * Defines the listener that will get events for getting video downloads and updates
	 */
	public interface VideoDownloadListener {
		/**
		 * Report back a retrieved video url with it's response code
		 *
		 * @param mediaId the media id for which the media url was retrieved from
		 * @param url the url for the media
		 * @param responseCode responseCode the status code of the response
		 */
		void onVideoUrlRetrieved(final String mediaId, final String url, final ResponseCode responseCode);

		void onVideoUrlRetrieved(final String mediaId, final String url, final String mediaName, final String downloadUrl, final Boolean completed, final ResponseCode responseCode);
	}

	/**
	 * Defines the listeners that will get events when changes happen to the media model
	 */
	public interface MediaModelListener {
		/**
		 * Notify the user that the model was updated
		 */
		void onMediaModelUpdate();
		/**
		 * Report back any media model errors
		 *
		 * @param responseCode the response code that explains the error
		 */
		void onMediaModelError(final ResponseCode responseCode);
		/**
		 * Notify the user that a delete occurred
		 */
		void onMediaDeleted(final ResponseCode responseCode);
	}
	/**
	 * One callback carries both the in-progress message and failure messages.
	 */
	public interface DownloadCallback {
		public void onSuccessFail(String responseFail);
	}
	public DownloadCallback downloadCallback;

	/**
	 * Create a new Media Model
	 */
	public MediaModel() {
		new CameraControlOutputMapper();
		allRequiredApiCalledstatus=false;
		recordingApiStatus = false;
		imageApiStatus = false;
		connectionApiStatus=false;

		isLoaded = false;
		isRetrieving = false;
		isDeleting = false;

		listeners = new HashSet<MediaModelListener>();
		imageDownloadlisteners = new HashSet<ImageDownloadListener>();
		videoDownloadlisteners = new HashSet<VideoDownloadListener>();

		getLatestMediaDataTask = null;
		getMediaDataTask = null;
		queuedGetMediaRequests = new ArrayList<CCRange>();
		deleteMediaDataTask = null;
		imageDownloadTask = null;
		getImageUrlDataTask = null;
		getVideoUrlDataTask = null;
		downloadMediaTask = null;

		lastGetForNewestMedia = new Date();
		newestMediaId = null;
		newestCRMediaId = null;
		cameraMedia = new HashMap<String, CameraMediaContainer>();
		mediaDateRanges = new ArrayList<CCRange>();
		lastStorageLocation = null;
		lastCameraHash = null;
		downLoadJobId = "";
		// The retry counter for job lookups starts at 1, and the retry limit in getMediaFromJobId
		// counts from that.
		apiCallCount = 1;
		slectedEventStratTime = 0;
		eventImageDownloadTask = null;
		downloadCloudAiImage = null;
		eventImageList = new ArrayList<>();
		eventImageLocalList = new ArrayList<>();
		timelineSelectedDate = null;
		selectedRecordValue = "";
		sdEventJson=new JSONObject();
		nasEventJson=new JSONObject();
		eventCarouselCount = 0;

	}

	/**
	 * Create a new Media Model with a reference to a model and a context
	 *
	 * @param model the model
	 * @param context the context
	 */
	public MediaModel(final Model model, final Context context) {
		// The no-argument constructor runs first so all collections exist before model and context
		// are set.
		this();

		this.model = model;
		this.context = context;

	}


	/**
	 * Add a listener to the list of listeners waiting for media model updates
	 *
	 * @param listener the listener to register
	 */
	public void addListener(final MediaModelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addImageDownloadListener(final	ImageDownloadListener listener) {
		if (!imageDownloadlisteners.contains(listener)) {
			imageDownloadlisteners.add(listener);
		}
	}

	public void addVideoDownloadListener(final	VideoDownloadListener listener) {
		if (!videoDownloadlisteners.contains(listener)) {
			videoDownloadlisteners.add(listener);
		}
	}

	/**
	 * Cancel any image download
	 */
	public void cancelImageDownload() {
		// The URL request is cancelled before the image download so neither can deliver after this
		// call.
		cancelGetImageUrl();

		if (imageDownloadTask != null) {
			imageDownloadTask.cancel(true);
			imageDownloadTask = null;
		}
	}

	/**
	 * Cancel any active image url retrieval
	 */
	public void cancelGetImageUrl() {
		if (getImageUrlDataTask != null) {
			getImageUrlDataTask.cancel(true);
			getImageUrlDataTask = null;
		}
	}

	/**
	 * Cancel any active video url retrieval
	 */
	public void cancelVideoUrlTask() {
		if (getVideoUrlDataTask != null) {
			getVideoUrlDataTask.cancel(true);
			getVideoUrlDataTask = null;
		}
	}

	/**
	 * Clear out the model state for logging out
	 */
	public void clear() {
		if (getLatestMediaDataTask != null) {
			getLatestMediaDataTask.cancel(true);
			getLatestMediaDataTask = null;
		}

		if (getMediaDataTask != null) {
			getMediaDataTask.cancel(true);
			getMediaDataTask = null;
		}

		if (deleteMediaDataTask != null) {
			deleteMediaDataTask.cancel(true);
			deleteMediaDataTask = null;
		}

		if (imageDownloadTask != null) {
			imageDownloadTask.cancel(true);
			imageDownloadTask = null;
		}

		if (getImageUrlDataTask != null) {
			getImageUrlDataTask.cancel(true);
			getImageUrlDataTask = null;
		}

		cameraMedia.clear();
		mediaDateRanges.clear();
		newestMediaId = null;
		newestCRMediaId = null;
		queuedGetMediaRequests.clear();

		// Resetting the timestamp makes the last-request time count from this clear, not from the
		// previous session.
		lastGetForNewestMedia = new Date();
		isLoaded = false;
		isRetrieving = false;
		isDeleting = false;
	}

	/**
	 * Check if a video download listener is already added in the list
	 * @param listener with VideoDownloadListener listener
	 * @return whether the listener is registered
	 */

	public boolean containerVideoDownloadListener(final VideoDownloadListener listener) {
		if (videoDownloadlisteners.contains(listener)) {
			return true;
		}
		return false;
	}

	/**
	 * Delete a media item
	 *
	 * @param mediaItem the media item to delete
	 */
	public void deleteMedia(final MediaItem mediaItem) {
		if (deleteMediaDataTask != null) {
			deleteMediaDataTask.cancel(true);
			deleteMediaDataTask = null;
		}

		deleteMediaDataTask = new DeleteMediaDataTask(model, mediaItem);
		deleteMediaDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null); // Use the Async Task Thread Pool Executor concurrent way
	}

	/**
	 * Delete media relating to a camera hash from the media model
	 *
	 * @param camHash the camera hash to remove from the media model
	 */
	public void deleteMediaForCamera(final String camHash) {
		// Listeners are notified even when no media existed for the hash.
		cameraMedia.remove(camHash);

		invokeUpdateListeners();
	}

	/**
	 * Download an image from the provided url
	 *
	 * @param url the url of the image
	 */
	public void downloadImage(final String url) {
		if (imageDownloadTask != null) {
			imageDownloadTask.cancel(true);
			imageDownloadTask = null;
		}

		// A null URL only cancels the running download.
		if (url != null) {
			imageDownloadTask = new ImageDownloadTask(this, url);
			imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null); // Use the Async Task Thread Pool Executor concurrent way
		}
	}

	public void updateCameraList(CameraList cameraList){
		this.cameraList = cameraList;
	}

	public EventImageDownloadTask eventImageDownloadTask;



	public void callEventCarousel(final String hash, Date date, boolean isPlayback,List<EdgeAnalyticFilterItem> edgeAnalyticFilterItems,List<EdgeAnalyticFilterItem> edgeAnalyticCloudAiFilterItems){
		timelineSelectedDate = date;
		if(!getPlayBackStatus()){
			return;
		}
		// The carousel is rebuilt from scratch on each call. timelineSelectedDate is stored even
		// when playback is not allowed, so later lookups still see the chosen date.
		eventImageLocalList = new ArrayList<>();
		lastCameraHash = hash;
		if(eventImageList.size() > 0){
			eventCarouselCount = 0;
			// findClosest needs a non-empty eventImageList and a non-null timelineSelectedDate.
			int pos = findClosest(); //closest time of selected date
			if(pos > 0){
				// Image requests go backward from the closest event first, then forward from it,
				// until 5 have been started for the last camera that pass the filters.
				// eventCarouselCount counts requests, not images received.
				for(int i = pos; i >=0;i--){
					EventItem eventItem = eventImageList.get(i);
					boolean isFiter = getFilterResult(eventItem,edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
					if(eventCarouselCount < 5){
						if(eventItem.cameraHash.equalsIgnoreCase(lastCameraHash) && isFiter ){
							getEventImages(lastCameraHash, eventItem );
							eventCarouselCount++;
						}
					}
				}
			}
			if(pos > 0 && eventCarouselCount < 5){
				for(int i =pos + 1; i < eventImageList.size(); i++){
					EventItem eventItem = eventImageList.get(i);
					boolean isFiter = getFilterResult(eventItem,edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
					if(eventCarouselCount < 5){
						if(eventItem.cameraHash.equalsIgnoreCase(lastCameraHash) && isFiter ){
							getEventImages(lastCameraHash, eventItem );
							eventCarouselCount++;
						}
					}
				}
			}
			// When the closest event is at index 0, the list is simply walked from the start.
			if(pos == 0){
				for(int i =0; i < eventImageList.size(); i++){
					EventItem eventItem = eventImageList.get(i);
					boolean isFiter = getFilterResult(eventItem,edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
					if(eventCarouselCount < 5){
						if(eventItem.cameraHash.equalsIgnoreCase(lastCameraHash) && isFiter ){
							getEventImages(lastCameraHash, eventItem );
							eventCarouselCount++;
						}
					}
				}
			}
		}else{
			// With no fresh events, the saved carousel list is used instead. The callback gets a
			// null image with true when any saved event matched and false otherwise.
			eventImageLocalList = getEventByCameraHashReverseOrder(edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
			if(eventImageLocalList.size() > 0){
				eventImageCallback.returnImage(null,true);
			}else{
				eventImageCallback.returnImage(null,false);
			}

		}
	}

	public DownloadCloudAiImage downloadCloudAiImage;

	public void downloadCloudImageAi(String cameraHash, EventItem eventItem,CloudAiStatus cloudAiStatus) {
		this.cloudAiStatus=cloudAiStatus;
		List<BoundingBoxModel>  boundingBoxModels=new ArrayList<>();
		Map<String, Object> eventData = eventItem.eventData.get("cloudAi");
		JSONObject jsonObject = new JSONObject(eventData);
		ArrayList<BoundingBoxModel>  boundingBoxModels1 = CommonMethods.returnBoundingBoxArray(jsonObject.toString());
		CloudAiResponse eventImageDownloadResponse = new CloudAiResponse();
		// Event dates are in milliseconds. The server takes ISO 8601 built from seconds.
		long startTime = eventItem.date.getTime() / 1000;
		String fromDate = CommonMethods.returnISO8601Date(startTime);
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String cloudId = IdentityManager.getDeviceId(context);
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCloudAiImageWithBoundingBox(cameraHash, fromDate, cloudId, authorizationKey,boundingBoxModels1);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


				if (response.code() == 200) {
					Bitmap lCover = BitmapFactory.decodeStream(response.body().byteStream());
					eventImageDownloadResponse.setImage(lCover);
					eventImageDownloadResponse.setResponseCode(ResponseCode.SUCCESS);

				} else if (response.code() == 426) {
					eventImageDownloadResponse.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
				} else {
					eventImageDownloadResponse.setResponseCode(ResponseCode.FAILURE);
				}

				processCloudEventImageDownloadResponse(eventImageDownloadResponse,eventItem);

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

				Log.e("Error=>", t.getMessage() + "");
				cloudAiStatus.imageDownloadStatus(false,context.getResources().getString(R.string.image_download_fail_message), null);
			}

		});

	}

	public void processCloudEventImageDownloadResponse(CloudAiResponse response,EventItem eventItem) {
		switch (response.getResponseCode()) {
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED:
			{
				// Clear everything and notify all listeners of an authentication failure
				clear();
				model.invokeAuthenticationFailureListeners();
				break;
			}

			default: {
				if(response.getImage()!= null){
					try {
						// The display name carries the event's start in milliseconds, so each
						// event maps to its own file name.
						saveImage(response.getImage(),"Cloud_AI_"+eventItem.date.getTime());
					} catch (IOException e) {
						cloudAiStatus.imageDownloadStatus(false,context.getResources().getString(R.string.image_download_fail_message), null);
						e.printStackTrace();
					}
				}else{
					cloudAiStatus.imageDownloadStatus(false,context.getResources().getString(R.string.image_download_fail_message), null);
				}

			}
		}
	}

	private void saveImage(Bitmap finalBitmap, @NonNull String imageName) throws IOException {
		Uri image_uri;
		OutputStream output;
		// From Android 10 (Q) on, the image is inserted through MediaStore under Pictures, and the
		// MIME type decides the file type. Older versions write a .jpeg file straight into the
		// public Pictures directory and report no Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentResolver resolver = context.getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
			image_uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			output = resolver.openOutputStream(image_uri);
		} else {
			String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
			File image = new File(imagesDir, imageName + ".jpeg");
			output = new FileOutputStream(image);
			image_uri = null;
		}

		// Success or failure is reported to cloudAiStatus before the stream is flushed and closed.
		// The JPEG quality is 100.
		if (finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
			cloudAiStatus.imageDownloadStatus(true,context.getResources().getString(R.string.image_download_message),image_uri );
		} else {
			cloudAiStatus.imageDownloadStatus(false,context.getResources().getString(R.string.image_download_fail_message), null);
		}
		output.flush();
		output.close();
	}

	public void getEventImages(String cameraHash, EventItem eventItem) {
		List<BoundingBoxModel>  boundingBoxModels=new ArrayList<>();

		Map<String, Object> eventData = eventItem.eventData.get("cloudAi");
		JSONObject jsonObject = new JSONObject(eventData);
		ArrayList<BoundingBoxModel>  boundingBoxModels1 = CommonMethods.returnBoundingBoxArray(jsonObject.toString());
		EventImageDownloadResponse eventImageDownloadResponse = new EventImageDownloadResponse();
		long startTime = eventItem.date.getTime() / 1000;
		long endTime = eventItem.end.getTime() / 1000;
		long duration = endTime - startTime;
		Log.e("eventImageObject=>", (eventItem.date.getTime()) + "=>" + (eventItem.end.getTime()) + "=>" + CommonMethods.returnISO8601Date(startTime) + "=>" + CommonMethods.returnISO8601Date(endTime));
		// Widen short events to a window of at least 10 seconds around the event
		int diff = (int) (10 - duration);
		if (duration < 10) {
			// Example: an event from 100 to 103 s has duration 3, so diff is 7, div is 1 and quo
			// is 4. The window becomes 96 to 107 s, which is 11 seconds. An even gap splits
			// exactly: duration 4 gives quo 3 and a 10-second window. An end before the start
			// makes duration negative, and that window gets widened too.
			int div = diff % 2;
			long quo = (diff / 2) + div;
			startTime = startTime - quo;
			endTime = endTime + quo;
		}

		Log.e("eventImageObject1=>", (eventItem.date.getTime()) + "=>" + (eventItem.end.getTime()) + "=>" + CommonMethods.returnISO8601Date(startTime) + "=>" + CommonMethods.returnISO8601Date(endTime));
		String fromDate = CommonMethods.returnISO8601Date(startTime);
		String toDate = CommonMethods.returnISO8601Date(endTime);
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String cloudId = IdentityManager.getDeviceId(context);
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getEventCarouselImageWithBoundingBox(cameraHash, fromDate, toDate, 10, 300, cloudId, authorizationKey,boundingBoxModels1);

		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				if (response.code() == 200) {
					Bitmap lCover = BitmapFactory.decodeStream(response.body().byteStream());
					eventImageDownloadResponse.setImage(lCover);
					eventImageDownloadResponse.setResponseCode(ResponseCode.SUCCESS);

				} else if (response.code() == 426) {
					eventImageDownloadResponse.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
				} else {
					eventImageDownloadResponse.setResponseCode(ResponseCode.FAILURE);
				}
				processEventImageDownloadResponse(eventImageDownloadResponse,eventItem);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("storageObject=>", "error=>");

			}


		});

	}

	public interface VideoClipCallBack{
		public void startDownloadingVideoClip(String fileUriString, String fileName);
	}


	public void getMediaFromJobId(String jobId){
		if(jobId != null){
			downLoadJobId = jobId;
			GetMediaByJobId getMediaByJobId = new GetMediaByJobId(this,downLoadJobId, new VideoClipCallBack() {
				@Override
				public void startDownloadingVideoClip(String url, String fileName) {
					// While the job has no URL yet the lookup repeats at once, with no delay.
					// apiCallCount starts at 1 and goes up to 5, so the job is asked for 5 times
					// in total before the no-job message is sent.
					Log.e("fileUrl=>",url + "=>"+ URLUtil.guessFileName(url, null, null));
					if(url.isEmpty()){
						if(apiCallCount <= 4){
							apiCallCount = apiCallCount+1;
							getMediaFromJobId(jobId);
						}else{
							downloadCallback.onSuccessFail(context.getString(R.string.no_job_find));
						}
					}else{
						// The counter is reset on any non-empty URL so the next job gets the full
						// number of attempts.
						apiCallCount = 1;
						Context context = Model.getInstance().getContext();
						// Checking for "http" also matches https URLs.
						if(url.contains("http") || url.contains("https")){
							downloadCallback.onSuccessFail(context.getString(R.string.label_camera_media_downloading));
							startDownloading(url);
						}else{
							downloadCallback.onSuccessFail(context.getString(R.string.no_job_find));
						}
					}
				}
			});
			getMediaByJobId.execute("");

		}else{
			// A null job id fails straight away through downloadCallback, which must already be
			// set by downLoadMediaTask.
			downloadCallback.onSuccessFail(context.getString(R.string.no_job_find));
		}
	}

	public void downLoadMediaTask(long from,long to , String fileName , DownloadCallback callback){
		// The callback is kept on the model because getMediaFromJobId reports through it later.
		downloadCallback = callback;
		new DownLoadMediaTaskAsync(fileName,from,to , this).execute("");
	}

	public void startDownloading(String uri){
		try{
			String title = URLUtil.guessFileName(uri, null, null);
			DownloadManager downloadManager = (DownloadManager) Model.getInstance()
					.getContext()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri downloadUri = Uri.parse(uri);
			// The MIME type is guessed from the URL's extension and is null when the extension has
			// no known type. Any exception in this method is only logged.
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			// Before Android 10 (Q), zip downloads are given the package-archive MIME type. Every
			// other case keeps the guessed type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || mimeType == null || !mimeType.contains("zip")) {
				request.setMimeType(mimeType);
			} else {
				request.setMimeType("application/vnd.android.package-archive");
			}
			request.setDescription(context.getString(R.string.label_camera_media_downloading_file));
			if(downloadManager != null) {
				// All three branches queue the same request: saved to public Downloads under the
				// guessed file name, on Wi-Fi or mobile but not while roaming, with a notification
				// when done.
				if (mimeType != null && mimeType.contains("zip")) {
					downloadManager.enqueue(request
							.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
							.setAllowedOverRoaming(false)
							.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title)
							.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
				}else if(mimeType != null && mimeType.contains("mp4")){
					downloadManager.enqueue(request
							.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
							.setAllowedOverRoaming(false)
							.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title)
							.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
				}else{
					downloadManager.enqueue(request
							.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
							.setAllowedOverRoaming(false)
							.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title)
							.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
				}
			}
		}catch (Exception e){
			Log.e("exception=>",e.toString());
		}

	}

	public void getLiveStreamForCamera(String cameraHash, String fetchType, FetchCameraUrl callback){
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String cloudId = IdentityManager.getDeviceId(context);
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraStream(cameraHash,
				fetchType,
				cloudId,
				authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				// A 200 response passes the "uri" field on. A parse error or transport failure
				// passes "". Any other status code also passes "".
				try {
					if (response.code() == 200) {
						String responseString = response.body().string();
						JSONObject jsonObject = new JSONObject(responseString);
						String url = jsonObject.getString("uri");
						Log.e("streamResponse=>", "url=>" + url);
						callback.cameraLiveUrl(url);
					} else {
						callback.cameraLiveUrl("");
					}
				} catch (IOException | JSONException e) {
					Log.e("streamResponse=>", "url=>" + e.getMessage());
					callback.cameraLiveUrl("");
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("streamResponse=>", "url=>failure");
				callback.cameraLiveUrl("");

			}


		});
	}

	public String getVodHostname() {
		return vodHostname;
	}

	/**
	 * Getter to check if media data is loaded and has values
	 *
	 * @return has media been loaded
	 */
	public boolean isMediaDataLoaded() {
		return isLoaded;
	}

	/**
	 * Getter for media model status
	 *
	 * @return whether all required apis have completed
	 */
	public boolean isMediaModelLoaded() {
		// All four flags must be true. imageApiStatus and connectionApiStatus are set as soon as
		// their requests are queued, so only capability and record mode wait for a response.
		return (allRequiredApiCalledstatus && connectionApiStatus && imageApiStatus && recordingApiStatus);
	}

	/**
	 * Check if the media model is processing changes like deleting
	 *
	 * @return is changes processing happening, such as deleting, etc
	 */
	public boolean isProcessingChange() {
		return isDeleting;
	}

	/**
	 * Check if the media model is retrieving media data
	 *
	 * @return if data is being retrieved
	 */
	public boolean isRetrievingData() {
		return isRetrieving;
	}

	/**
	 * Check the last request for the latest media
	 *
	 * @return a date in which an attempted get of latest media information was made. Note requests may have returned
	 * errors and thus may not indicate success.
	 */
	public Date lastRequestForLatestMedia() {
		return lastGetForNewestMedia;
	}

	/**
	 * Load the latest media information by attempting to get the newest media ids associated with the cameras
	 *
	 * @param storageLocation the location of where media is in which it is stored
	 * @param hash the camera hash association with the media
	 */
	public void loadLatestMedia(final String storageLocation, final String hash) {
		// Only one latest-media request runs at a time. A second call while one is pending does
		// nothing, and lastGetForNewestMedia is not updated.
		if (getLatestMediaDataTask != null) {
			return;
		}

		isRetrieving = true;
		lastGetForNewestMedia = new Date();

		// Until some media has set a newest id, there is nothing to ask "newer than" for. So the
		// last hour is loaded as a range instead.
		if ((newestMediaId != null) || (newestCRMediaId != null)) {
			getLatestMediaDataTask = GetMediaDataTask.loadLatestMediaDataTask(this, newestMediaId, newestCRMediaId);
			getLatestMediaDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null); // Use the Async Task Thread Pool Executor concurrent way
		} else {
			final Long currentTime = CCUtils.INSTANCE.convertTimestampToSeconds((new Date()).getTime());
			final Long rangeSize = 3600L; // Default to an hour (60 minutes * 60 seconds)
			// The range runs from now - 3600 s with length 3600, so it ends one second before now.
			final CCRange range = new CCRange(currentTime - rangeSize, rangeSize);

			loadMediaInRange(range, storageLocation, hash);
		}
	}

	/**
	 * Load media based on the time interval currently selected/activated
	 *
	 * @param time the time to load media representing starting millis
	 * @param endTime the ending time millis for this load query
	 * @param storageLocation the location of where media is in which it is stored
	 * @param hash the camera hash association with the media
	 */
	public void loadMediaInRange(final long time, final long endTime, final String storageLocation, final String hash) {
		final Long startTime = CCUtils.INSTANCE.convertTimestampToSeconds(time);
		final Long stopTime = CCUtils.INSTANCE.convertTimestampToSeconds(endTime);
		// Example: a start of 100 s and a stop of 160 s give a length of 61. The private overload
		// passes location + length - 1 = 160 back out as the end.
		final CCRange range = new CCRange(startTime, (stopTime - startTime) + 1); // Have the length represent inclusive time

		// While a range task is running, new ranges wait in order in queuedGetMediaRequests.
		// processGetMediaResponse starts them one at a time.
		if (getMediaDataTask != null) {
			queuedGetMediaRequests.add(range);
		} else {
			isRetrieving = true;
			loadMediaInRange(range, storageLocation, hash);
		}
	}

	/**
	 * Load media based on the time interval currently selected/activated
	 *
	 * @param startDate the starting date for getting media
	 * @param endDate the ending date for this load query
	 */
	public void loadMediaInRange(final Date startDate, final Date endDate) {
		loadMediaInRange(startDate.getTime(), endDate.getTime(), null, null);
	}

	/**
	 * @param startDate the starting date for getting media
	 * @param endDate the ending date for this load query
	 * @param storageLocation the location of where media is in which it is stored
	 * @param hash the camera hash association with the media
	 */
	public void loadMediaInRange(final Date startDate, final Date endDate, final String storageLocation, final String hash) {
		loadMediaInRange(startDate.getTime(), endDate.getTime(), storageLocation, hash);
	}

	/**
	 * This overload always cancels any running range task instead of queueing. loadLatestMedia and
	 * the queue-draining code rely on that to replace the current range request.
	 */
	private void loadMediaInRange(final CCRange mediaRange, final String storageLocation, final String hash) {
		if (getMediaDataTask != null) {
			getMediaDataTask.cancel(true);
			getMediaDataTask = null;
		}

		getMediaDataTask = GetMediaDataTask.loadMediaDataTask(this, mediaRange.getLocation(), mediaRange.getLocation() + mediaRange.getLength() - 1, storageLocation, hash);
		getMediaDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null); // Use the Async Task Thread Pool Executor concurrent way

		// The hash and storage location are kept so follow-up and queued loads reuse them, and
		// processGetVideoUrlResponse checks lastStorageLocation.
		lastCameraHash = hash;
		lastStorageLocation = storageLocation;
	}

	/**
	 * receive a list of date ranges that have already been loaded into memory
	 *
	 * @return a list of ordered date ranges of what has already been loaded
	 */
	public ArrayList<CCRange> loadedMediaRanges() {
		final ArrayList<CCRange> loadedRanges = new ArrayList<CCRange>(mediaDateRanges.size());

		for (final CCRange mediaRange : mediaDateRanges) {
			// Copies are returned so callers can't change the loaded ranges.
			loadedRanges.add(mediaRange.clone());
		}

		return loadedRanges;
	}

	/**
	 * Get the media item specified by a unique id
	 *
	 * @param mediaId a media id unique to the media on a cloud location
	 * @return the media item, return null if the media item is not found
	 */
	public MediaItem getMediaItemForId(final String mediaId) {
		MediaItem mediaItem = null;

		// HashMap order is unspecified. If two cameras hold the same tagged id, which one is
		// returned is not fixed.
		for (final String camHash : cameraMedia.keySet()) {
			final CameraMediaContainer camMedia = cameraMedia.get(camHash);

			if (camMedia != null) {
				mediaItem = camMedia.rawMedia.get(mediaId);

				if (mediaItem != null) {
					break;
				}
			}
		}

		return mediaItem;
	}

	/**
	 * The search query that returns what media date range has not been covered in this media model
	 *
	 * @param startDate the starting date for getting media
	 * @param endDate the ending date for this load query
	 * @return the continuous date range that has not been covered. Returns null if the considered date range is already
	 * covered by the current media in memory.
	 */
	public CCRange getMissingMediaDateRange(final Date startDate, final Date endDate) {
		Long current = CCUtils.INSTANCE.convertTimestampToSeconds(startDate.getTime());
		Long last = CCUtils.INSTANCE.convertTimestampToSeconds(endDate.getTime());
		boolean firstInRange = false;
		boolean lastInRange = false;

		for (final CCRange aRange : mediaDateRanges) {
			if (aRange.locationInRange(current)) {
				current = aRange.getLocation() + aRange.getLength() - 1;
				firstInRange = true;
			}

			if (aRange.locationInRange(last)) {
				last = aRange.getLocation();
				lastInRange = true;
			}

			final Long padTime = (firstInRange && lastInRange) ? 0L : 5L;

			// Each range may push current forward to the end of a range that holds it, or pull
			// last back to the start of a range that holds it. Once the uncovered gap is no wider
			// than the pad, nothing is missing and null is returned. The pad is 0 only when both
			// ends sit inside loaded ranges. Example: a loaded range of location 100 and length
			// 101 covers 100..200. A query of 150..300 moves current to 200, and 205 is not past
			// 300, so the result is location 200 and length 101.
			if ((current + padTime) > last) {
				return null;
			}
		}

		// When mediaDateRanges is empty the loop never runs. The whole query then comes back as
		// missing, with length end - start + 1.
		return new CCRange(current, (last - current) + 1); // Have length be inclusive
	}

	/**
	 * Get the newest media item among normal and continuous recordings
	 *
	 * @return the most recent media object, or null if there are no media objects yet
	 */
	public MediaItem getNewestMediaItem() {
		MediaItem newestItem = null;

		if (newestMediaId != null) {
			final String taggedId = MediaItem.convertToTaggedMediaId(false, newestMediaId);
			newestItem = getMediaItemForId(taggedId);
		}

		if (newestCRMediaId != null) {
			final String taggedId = MediaItem.convertToTaggedMediaId(true, newestCRMediaId);
			final MediaItem crMedia = getMediaItemForId(taggedId);

			// The continuous-recording item replaces the normal one only when strictly newer, so
			// the normal item wins a tie.
			if ((crMedia != null) && ((newestItem == null) || (crMedia.date.getTime() > newestItem.date.getTime()))) {
				newestItem = crMedia;
			}
		}

		return newestItem;
	}

	public void getImageUrl(final String mediaId) {
		ArrayList<BoundingBoxModel>  boundingBoxModels=new ArrayList<>();

		ImageDownloadResponse imageDownloadResponse = new ImageDownloadResponse();
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String cloudId = IdentityManager.getDeviceId(context);
		long startTime = 0;
		String selectedDate ="";
		// From the event explorer, the date and camera come from the selected search item and the
		// player. Otherwise slectedEventStratTime, in milliseconds, is turned into seconds and the
		// camera is whatever selectedCmaeaHash last held.
		if(CommonMethods.playVideoFromEventExplorer){
			selectedDate = UtilsMethod.Companion.getSelectedSearchEventItem().getStart();
			selectedCmaeaHash = EventPlayer.Companion.getSelectedCameraHash();
		}else{
			startTime = slectedEventStratTime / 1000;
			selectedDate = CommonMethods.returnISO8601Date(startTime);
		}
		Log.e("imageData=>",selectedDate +"=>"+ selectedCmaeaHash);
		// An empty bounding box list is sent here, unlike the carousel and AI download calls.
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCloudAiImageWithBoundingBox(selectedCmaeaHash, selectedDate, cloudId, authorizationKey,boundingBoxModels);

		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


				if (response.code() == 200) {
					EventPlayer.Companion.resetAiCallRetryValues();
					Bitmap lCover = BitmapFactory.decodeStream(response.body().byteStream());
					imageDownloadResponse.setImage(lCover);
					imageDownloadResponse.setResponseCode(lCover != null ? ResponseCode.SUCCESS : ResponseCode.FAILURE);

				} else if (response.code() == 426) {
					imageDownloadResponse.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
				} else {
					imageDownloadResponse.setResponseCode(ResponseCode.FAILURE);
				}

				processImageDownloadResponse(imageDownloadResponse);
			}

			// Transport failures reach image listeners as FAILURE, so a waiting view is always
			// told.
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

				Log.e("Error=>", t.getMessage() + "");
				imageDownloadResponse.setResponseCode(ResponseCode.FAILURE);
				processImageDownloadResponse(imageDownloadResponse);
			}

		});
	}

	/**
	 * Launch the data retrieval for a media item's video url
	 */
	public void getVideoUrl(final MediaItem mediaItem, final int width, final Camera attributeCamera) {
		// Any previous video URL request is dropped, even when this call then returns early for a
		// null item.
		if (getVideoUrlDataTask != null) {
			getVideoUrlDataTask.cancel(true);
			getVideoUrlDataTask = null;
		}

		if (mediaItem == null) {
			return;
		}

		// && binds tighter than ||. The task starts when the media id is non-empty, or when the
		// item is storage-backed regardless of its id.
		if ((mediaItem.mediaId != null) && (mediaItem.mediaId.length() != 0) || (mediaItem.storage != null)) {
			getVideoUrlDataTask = new GetVideoUrlDataTask(this, mediaItem, width, attributeCamera);
			getVideoUrlDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null); // Use the Async Task Thread Pool Executor concurrent way
		}
	}

	/**
	 * Process a get image url data response back from the server
	 *
	 * @param getImageUrlDataResponse the data response from the server
	 */
	public void processGetImageUrlResponse(final GetImageUrlDataResponse getImageUrlDataResponse) {
		// Get the media item for this data response and update it if it exists
		final String taggedId = MediaItem.convertToTaggedMediaId(false, getImageUrlDataResponse.getMediaId());
		final MediaItem mediaItem = getMediaItemForId(taggedId);

		if (mediaItem != null) {
			mediaItem.setImageUrl(getImageUrlDataResponse.getUrl());
		}

		// Process the image url downloaded
		switch (getImageUrlDataResponse.getResponseCode()) {
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED:
			{
				// Clear everything and notify all listeners of an authentication failure
				clear();
				model.invokeAuthenticationFailureListeners();
				break;
			}

			default: {
				invokeImageUrlRetrievedListeners(getImageUrlDataResponse.getMediaId(), getImageUrlDataResponse.getUrl(), getImageUrlDataResponse.getResponseCode());
			}
		}
	}

	public void processEventImageDownloadResponse(EventImageDownloadResponse response,EventItem eventItem) {
			switch (response.getResponseCode()) {
				case AUTH_FAILURE:
				case UPGRADE_REQUIRED:
				{
					// Clear everything and notify all listeners of an authentication failure
					clear();
					model.invokeAuthenticationFailureListeners();
					break;
				}

				default: {
					if(response.getImage()!= null){
						eventItem.setImageCarousel(response.getImage());
						// New images are put at the front of the shared saved list, so the newest
						// downloads come first until the next sort.
						if(!containsSameTimeStamp(eventItem)){
							eventImageLocalList.add(eventItem);
							CommonMethods.eventSavedLis.add(0,eventItem);
						}

						eventImageCallback.returnImage(response.getImage(),true);
					}else if(eventImageLocalList.size() == 0){
						if(eventImageCallback!= null){
							eventImageCallback.returnImage(null,false);
						}
					}

				}
			}

	}

	/**
	 * Check if a saved event has the same time stamp as the given event for the last camera
	 *
	 * @param eventItem the event to look for
	 * @return whether a saved event with the same time stamp exists
	 */
	public boolean containsSameTimeStamp(EventItem eventItem) {
		boolean containsTimeStamp = false;
		if(CommonMethods.eventSavedLis.size() > 0){
			for(int i =0; i <CommonMethods.eventSavedLis.size(); i++ ){
				EventItem tempEventItem = CommonMethods.eventSavedLis.get(i);
				// The camera check compares the given event's hash with lastCameraHash, not the
				// saved event's hash. Any saved event with the same millisecond counts once the
				// given event belongs to the last camera.
				if(eventItem.date.getTime() == tempEventItem.date.getTime() && (eventItem.cameraHash.equalsIgnoreCase(lastCameraHash))){
					containsTimeStamp = true;
				}
			}
		}
		return containsTimeStamp;
	}

	public void processGetVideoUrlResponse(final GetVideoUrlDataResponse getVideoUrlDataResponse) {
		// Get the media item for this data response and update it if it exists
		final String taggedId = MediaItem.convertToTaggedMediaId(getVideoUrlDataResponse.getRecordMode(), getVideoUrlDataResponse.getMediaId());
		final MediaItem mediaItem = getMediaItemForId(taggedId);

		// The URL is stored only on items whose mediaType is true. Listeners are told in every
		// non-auth case either way.
		if ((mediaItem != null) && (mediaItem.mediaType)) {
			mediaItem.videoUrl = getVideoUrlDataResponse.getUrl();
		}

		// Process the video url downloaded
		switch (getVideoUrlDataResponse.getResponseCode()) {
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED:
			{
				// Clear everything and notify all listeners of an authentication failure
				clear();
				model.invokeAuthenticationFailureListeners();
				break;
			}

			default: {
				// A set storage location selects the richer callback that also carries name,
				// download URL and job completion.
				if(lastStorageLocation != null){
					invokeVideoUrlRetrievedListeners(getVideoUrlDataResponse.getMediaId(), getVideoUrlDataResponse.getUrl(), getVideoUrlDataResponse.getMediaName(), getVideoUrlDataResponse.getDownloadUrl(),getVideoUrlDataResponse.isJobStatusCompleted(),getVideoUrlDataResponse.getResponseCode());
				}else{
					invokeVideoUrlRetrievedListeners(getVideoUrlDataResponse.getMediaId(), getVideoUrlDataResponse.getUrl(), getVideoUrlDataResponse.getResponseCode());
				}
			}
		}
	}

	/**
	 * Process a get media data response back from the server
	 *
	 * @param getMediaDataResponse the media data from the server
	 */
	public void processGetMediaResponse(final GetMediaDataResponse getMediaDataResponse) {
		final CCRange mediaRange;

		// Connection type 0 is the latest-media task and 1 is the range task. The matching task
		// field is cleared first so a new request of that kind can start from inside this handler.
		switch (getMediaDataResponse.getConnectionType()) {
			case 0: // Latest media connection
			{
				getLatestMediaDataTask = null;
				break;
			}

			case 1: // Media range connection
			{
				getMediaDataTask = null;
				break;
			}

			default: {
				return;
			}
		}

		switch (getMediaDataResponse.getResponseCode()) {
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED:
			{
				// Clear everything and notify all listeners of an authentication failure
				clear();
				model.invokeAuthenticationFailureListeners();
				break;
			}

			case SUCCESS: {
				MediaItem convertingMediaItem;

				// Handle the media data retrieved from the media server

				final String vodHostname = getMediaDataResponse.getVodHostname();

				if (vodHostname != null) {
					this.vodHostname = vodHostname;
				}

				if (getMediaDataResponse.getConnectionType() == 0) {
					convertingMediaItem = null;

					// A latest-media response without an end time ends now, in seconds.
					if (getMediaDataResponse.getEndTime() == null) {
						getMediaDataResponse.setEndTime(CCUtils.INSTANCE.convertTimestampToSeconds((new Date()).getTime()));
					}

					if (getMediaDataResponse.getLastestMediaId() != null) {
						final String taggedId = MediaItem.convertToTaggedMediaId(false, getMediaDataResponse.getLastestMediaId());
						convertingMediaItem = getMediaItemForId(taggedId);
					}

					if (getMediaDataResponse.getLastestCRMediaId() != null) {
						final String taggedId = MediaItem.convertToTaggedMediaId(true, getMediaDataResponse.getLastestCRMediaId());
						final MediaItem crItem = getMediaItemForId(taggedId);

						if ((convertingMediaItem == null) || (crItem.date.getTime() < convertingMediaItem.date.getTime())) {
							convertingMediaItem = crItem;
						}
					}

					// The item looked up here is the newest one known before this response's media
					// is added, and when both ids resolve the older of the two is used. The range
					// recorded for this response then starts at that item's time and runs to the
					// end time. With no known item the range collapses to the end time alone.
					final long time = (convertingMediaItem == null) ? getMediaDataResponse.getEndTime() : CCUtils.INSTANCE.convertTimestampToSeconds(convertingMediaItem.date.getTime());
					getMediaDataResponse.setStartTime(time);
				}

				if (getMediaDataResponse.getEndTime() == null) {
					getMediaDataResponse.setEndTime(CCUtils.INSTANCE.convertTimestampToSeconds((new Date()).getTime()));
				}

				final Long startTime = (getMediaDataResponse.getStartTime() == null) ? 0 : getMediaDataResponse.getStartTime();
				final Long endTime = (getMediaDataResponse.getEndTime() == null) ? 0 : getMediaDataResponse.getEndTime();
				// The duration is clamped at 0, so the range length is always at least 1. Example:
				// start 1000 and end 1060 give length 61, covering both endpoints.
				final Long duration = Math.max(endTime - startTime, 0);

				mediaRange = new CCRange(startTime, duration + 1); // Have duration represent inclusive start and end times

				addMedia(getMediaDataResponse.getMediaList(), mediaRange);
				addEvents(getMediaDataResponse.getEventList());

				// If we potentially didn't finish the complete media data range in the query, then fill in the gasps with subsequent calls
				if ((!getMediaDataResponse.isCompleted()) && (getMediaDataResponse.getEndTime() != null) && (getMediaDataResponse.getRequestEndTime() != null)) {
					// Response times are in seconds, while this overload takes milliseconds and
					// converts back to seconds. That is why both are multiplied by 1000. The
					// follow-up load continues from where the server stopped to the end it was
					// asked for.
					loadMediaInRange((getMediaDataResponse.getEndTime() * 1000), (getMediaDataResponse.getRequestEndTime() * 1000), lastStorageLocation, lastCameraHash);
				}

				// If we have a queued up request after this request, then execute it next
				if ((getMediaDataResponse.getConnectionType() == 1) && (queuedGetMediaRequests.size() > 0)) {
					final CCRange queuedRange = queuedGetMediaRequests.get(0);
					queuedGetMediaRequests.remove(0);

					loadMediaInRange(queuedRange, lastStorageLocation, lastCameraHash);
				}

				break;
			}

			default:// Return an invocation of an error and broadcast all the listeners of such action
				invokeErrorListeners(getMediaDataResponse.getResponseCode());
		}

		// isRetrieving stays true while either task is outstanding or a range is still queued,
		// including a follow-up load started just above.
		if ((getLatestMediaDataTask == null) && (getMediaDataTask == null) && (queuedGetMediaRequests.size() == 0)) {
			isRetrieving = false;
		}

		// Listeners get an update after every handled response, including errors and
		// authentication failures. Unknown connection types return earlier and notify no one.
		invokeUpdateListeners();
	}

	/**add event from response for specific camereaHash
	 * @param eventsList
	 */
	private void addEvents(final ArrayList<EventItem> eventsList) {

		if (eventsList != null) {
			// A non-null list replaces both eventImageList and the shared allEventList, so only
			// the latest response's events remain. A null list keeps the previous ones.
			eventImageList = new ArrayList<>();
			CommonMethods.allEventList = new ArrayList<>();
			for (final EventItem aEvent : eventsList) {
				eventsList.indexOf(aEvent);

				if ((TimelineFragment.storageLocation == null) && ((aEvent.cameraHash == null) || (aEvent.date == null))) {
					continue;
				} else if ((TimelineFragment.storageLocation != null) &&
						((aEvent.cameraHash == null) || (aEvent.date == null) || (aEvent.eventId == null))) {

					continue;
				}
				CameraMediaContainer camMedia = cameraMedia.get(aEvent.cameraHash);

				if (camMedia == null) {
					camMedia = new CameraMediaContainer();
					cameraMedia.put(aEvent.cameraHash, camMedia);
				}

				// Events are de-duplicated by eventId only when a storage location is set. Without
				// one, the same event can be added to the timeline more than once.
				if (TimelineFragment.storageLocation != null) {
					if (camMedia.rawEvents.get(aEvent.eventId) != null) {
						continue;
					}

					camMedia.rawEvents.put(aEvent.eventId, aEvent);
				}

				final long time = aEvent.date.getTime();
				ArrayList<EventItem> courseEvents = camMedia.timelineEvents.get(time);

				if (courseEvents == null) {
					courseEvents = new ArrayList<EventItem>(1);
					camMedia.timelineEvents.put(time, courseEvents);
				}
				eventImageList.add(aEvent);
				CommonMethods.allEventList.add(aEvent);
				courseEvents.add(aEvent);


			}

		}

		isLoaded = true;
	}

	
	/**
	 * @param mediaList
	 * @param rangeIn the date range covered by the media list
	 */
		private void addMedia(final ArrayList<MediaItem> mediaList, final CCRange rangeIn) {
			CCRange range = rangeIn;

			if (mediaList != null) {
				for (final MediaItem aMedia : mediaList) {
					// Cloud items need a camera hash and date. With a storage location, an item
					// needs a camera hash, and either a date with an id or a storage reference.
					if ((TimelineFragment.storageLocation == null) && ((aMedia.cameraHash == null) || (aMedia.date == null))) {
						continue;
					} else if ((TimelineFragment.storageLocation != null) &&
							((aMedia.cameraHash == null) || (aMedia.date == null || aMedia.mediaId == null) && (aMedia.storage == null))) {
						continue;
					}

					CameraMediaContainer camMedia = cameraMedia.get(aMedia.cameraHash);

					if (camMedia == null) {
						camMedia = new CameraMediaContainer();
						cameraMedia.put(aMedia.cameraHash, camMedia);
					}

					// Storage-backed items take their timeline date from startDate and their id
					// from name. The tagged id and timeline key below depend on this being done
					// first.
					if (aMedia.storage != null) {
						aMedia.date = aMedia.startDate;
						aMedia.mediaId = aMedia.name;
					}

					if (TimelineFragment.storageLocation != null) {
						// A duplicate tagged id is skipped only for cloud items. A storage-backed
						// item replaces the stored entry and is added to the timeline again.
						if (camMedia.rawMedia.get(aMedia.getTaggedMediaId()) != null) {
							if(aMedia.storage == null){
								continue;
							}
						}

						camMedia.rawMedia.put(aMedia.getTaggedMediaId(), aMedia);
					}

					// A recordMode of false feeds newestMediaId and true feeds newestCRMediaId.
					// These ids are what the next loadLatestMedia asks for, so they only move to
					// ids that compare as newer.
					if (aMedia.recordMode != null) { // Determine the latest mediaId for CRs and normal continuous recordings
						if (!aMedia.recordMode) {
							if ((newestMediaId == null) || (CCUtils.INSTANCE.compareWholeNumberStrings(aMedia.mediaId, newestMediaId) == CCUtils.INSTANCE.getNUM_COMPARE_DESCENDING())) {
								newestMediaId = aMedia.mediaId;
							}
						} else {
							if ((newestCRMediaId == null) || (CCUtils.INSTANCE.compareWholeNumberStrings(aMedia.mediaId, newestCRMediaId) == CCUtils.INSTANCE.getNUM_COMPARE_DESCENDING())) {
								newestCRMediaId = aMedia.mediaId;
							}
						}
					}

					// Timeline entries are keyed by the item's date in milliseconds. Items that
					// share a millisecond share one list.
					final long time = aMedia.date.getTime();
					ArrayList<MediaItem> courseMedia = camMedia.timeline.get(time);

					if (courseMedia == null) {
						courseMedia = new ArrayList<MediaItem>(1);
						camMedia.timeline.put(time, courseMedia);
					}


					courseMedia.add(aMedia);
				}

				// The ranges are walked over a copy because mediaDateRanges is modified inside the
				// loop. Every old range that overlaps is removed and folded into range, so the
				// list keeps only disjoint ranges when a media list is present.
				final ArrayList<CCRange> oldRanges = new ArrayList<CCRange>(mediaDateRanges);

				// Compute any unions of date ranges in case we have overlapping ranges
				for (final CCRange oldRange : oldRanges) {
					final CCRange newRange = oldRange.union(range);

					if (newRange != null) {
						mediaDateRanges.remove(oldRange);
						range = newRange;
					}
				}
			}

			// With a null media list the range is added without the union step, and isLoaded is
			// still set.
			mediaDateRanges.add(range);
			isLoaded = true;
		}

	/**
	 * Process a delete media data response back from the server
	 *
	 * @param deleteMediaDataResponse the data response from the server
	 */
	public void processDeleteMediaResponse(final DeleteMediaDataResponse deleteMediaDataResponse) {
		final ResponseCode responseCode = deleteMediaDataResponse.getResponseCode();

		// isDeleting is cleared on every response. Delete listeners are told even after an
		// authentication failure has cleared the model.
		isDeleting = false;

		switch (deleteMediaDataResponse.getResponseCode()) {
			case SUCCESS:
			{
				// Remove the deleted media item from the model
				deleteMediaItem(deleteMediaDataResponse.getMediaItem());
				break;
			}

			case AUTH_FAILURE:
			case UPGRADE_REQUIRED:
			{
				// Clear everything and notify all listeners of an authentication failure
				clear();
				model.invokeAuthenticationFailureListeners();
				break;
			}

			default:
				break;
		}

		invokeDeleteListeners(responseCode);
	}

	/**
	 * Process an image download response
	 *
	 * @param imageDownloadResponse the image download response information that might need to be communicated to listeners
	 */
	public void processImageDownloadResponse(final ImageDownloadResponse imageDownloadResponse) {
		Log.e("responseCodeImage=>",imageDownloadResponse.getResponseCode().name());
		switch (imageDownloadResponse.getResponseCode()) {
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED:
			{
				// Clear everything and notify all listeners of an authentication failure
				clear();
				model.invokeAuthenticationFailureListeners();
				break;
			}

			default: {
				invokeImageDownloadListeners(imageDownloadResponse.getImage(), imageDownloadResponse.getResponseCode());
				break;
			}
		}
	}

	/** Remove an image download listener from the hash set */
	public void removeImageDownloadListener(final ImageDownloadListener listener) {
		if (imageDownloadlisteners.contains(listener)) {
			imageDownloadlisteners.remove(listener);
		}
	}

	/** Remove a listener from the hash set */
	public void removeListener(final MediaModelListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/** Remove a video download listener from the hash set */
	public void removeVideoDownloadListener(final VideoDownloadListener listener) {
		if (videoDownloadlisteners.contains(listener)) {
			videoDownloadlisteners.remove(listener);
		}
	}

	public TimelineEventArray timelineEventsForCameraHash(final String cameraHash) {
		final CameraMediaContainer camMedia = cameraMedia.get(cameraHash);

		if (camMedia != null) {
			return camMedia.timelineEvents;
		} else {
			return null;
		}
	}

	/** Get the media data for a camera indexed by timeline time. If nil is returned there is no media for the camera */
	public TimelineArray timelineForCameraHash(final String cameraHash) {
		final CameraMediaContainer camMedia = cameraMedia.get(cameraHash);

		if (camMedia != null) {
			return camMedia.timeline;
		} else {
			return null;
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Update all of the listeners of the data model, the model content has changed
	 */
	private void invokeUpdateListeners() {
		for (final MediaModelListener aListener : listeners) {
			aListener.onMediaModelUpdate();
		}
	}

	/**
	 * Update all of the listeners of the data model with an error
	 *
	 * @param errorCode the error code to report
	 */
	private void invokeErrorListeners(final ResponseCode errorCode) {
		for (final MediaModelListener aListener : listeners) {
			aListener.onMediaModelError(errorCode);
		}
	}

	/**
	 * Update all of the listeners of the deleted result for media
	 *
	 * @param responseCode the error code to report
	 */
	private void invokeDeleteListeners(final ResponseCode responseCode) {
		for (final MediaModelListener aListener : listeners) {
			aListener.onMediaDeleted(responseCode);
		}
	}

	/**
	 * Notify all image download listeners with the provided image download information
	 *
	 * @param image the image that was downloaded
	 * @param responseCode the response code with regards to downloading the image
	 */
	private void invokeImageDownloadListeners(final Bitmap image, final ResponseCode responseCode) {

		if (imageDownloadlisteners != null) {
			for (final ImageDownloadListener aListener : imageDownloadlisteners) {
				aListener.onImageDownload(image, responseCode);
			}
		}
	}

	/**
	 * Same as invokeImageDownloadListeners but without the null check on the set, which the
	 * constructor always creates.
	 */
	private void invokeEventImageDownloadListeners(final Bitmap image, final ResponseCode responseCode) {
		for (final ImageDownloadListener aListener : imageDownloadlisteners) {
			aListener.onImageDownload(image, responseCode);
		}
	}

	/**
	 * Notify all image download listeners with the provided image url information
	 *
	 * @param mediaId the media id for the image url
	 * @param imageUrl the image url for the url retrieved
	 * @param responseCode the response code with regards to downloading the image
	 */
	private void invokeImageUrlRetrievedListeners(final String mediaId, final String imageUrl, final ResponseCode responseCode) {
		for (final ImageDownloadListener aListener : imageDownloadlisteners) {
			aListener.onImageUrlRetrieved(mediaId, imageUrl, responseCode);
		}
	}

	/**
	 * Notify all video download listeners with the provided video url information
	 *
	 * @param mediaId the media id for the video url
	 * @param videoUrl the video url retrieved
	 * @param responseCode the response code with regards to retrieving the video url
	 */
	private void invokeVideoUrlRetrievedListeners(final String mediaId, final String videoUrl, final ResponseCode responseCode) {
		for (final VideoDownloadListener aListener : videoDownloadlisteners) {
			aListener.onVideoUrlRetrieved(mediaId, videoUrl, responseCode);
		}
	}

	/**
	 * Notify all video download listeners with the provided video url information
	 * @param mediaId the media id for the video url
	 * @param videoUrl the video url retrieved
	 * @param responseCode the response code with regards to retrieving the video url
	 */
	private void invokeVideoUrlRetrievedListeners(final String mediaId, final String videoUrl, String mediaName, final String downloadUrl ,final Boolean completed, final ResponseCode responseCode) {
		// The listener set is copied so listeners can add or remove themselves during the callback
		// without a ConcurrentModificationException.
		HashSet<VideoDownloadListener> listeners = new HashSet<>();
		listeners.addAll(videoDownloadlisteners);
		for (final VideoDownloadListener aListener : listeners) {
			aListener.onVideoUrlRetrieved(mediaId, videoUrl,mediaName,downloadUrl,completed, responseCode);
		}
	}

	private void handleMdAreas(JSONArray response, Camera attributeCamera) {
		attributeCamera.getCameraSettings().setMDAreaFromApiResponse(response);
	}

	public void getMdAreas(final Camera attributeCamera) {

		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);

		String hash = attributeCamera.getCameraSettings().getHash();
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getMdAreas(hash, deviceId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				try {
					if (response.code() == 200) {
						String responseString = response.body().string();
						JSONArray responseObject = new JSONArray(responseString);
						// An empty array leaves the camera's motion detection areas unchanged.
						if (responseObject.length() > 0) {
							MediaModel.this.handleMdAreas(responseObject, attributeCamera);
						}

					}
				} catch (IOException | JSONException e) {
					Log.e("cameraCapability=>", "exception=>" + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("cameraCapability=>", "error=>");

			}


		});
	}

	public void setEventImageCallback(EventImageCallback eventImageCallback) {
		this.eventImageCallback = eventImageCallback;
	}

	public int findClosest() {
		int position = 0;
		// Ties keep the earliest index because only a strictly smaller difference moves position.
		// Example: events at 10 s and 30 s with a selected time of 20 s return index 0.
		long d = Math.abs(eventImageList.get(0).date.getTime() - timelineSelectedDate.getTime());
		for (int c = 0; c < eventImageList.size(); c++) {
			long diff = Math.abs(eventImageList.get(c).date.getTime() - timelineSelectedDate.getTime());
			if (diff < d) {
				d = diff;
				position = c;
			}
		}
		return position;
	}

	public ArrayList<EventItem> getEventByCameraHash() {
		ArrayList<EventItem> localEventList = new ArrayList<>();
		if(lastCameraHash == null){
			return localEventList;
		}
		localEventList.addAll(eventImageLocalList);
		// Once more than 3 local events exist, the list starts empty and is refilled from the
		// saved events.
		if(localEventList.size() > 3){
			localEventList = new ArrayList<>();
		}
		// Up to 3 saved events for the last camera are taken. Those at or after the selected time
		// come first, then earlier ones. An event exactly at the selected time fits both passes,
		// and the timestamp check keeps it from being added twice.
		if (CommonMethods.eventSavedLis.size() > 0) {
			for (int i = 0; i < CommonMethods.eventSavedLis.size(); i++) {
				EventItem eventItem = CommonMethods.eventSavedLis.get(i);

				if (localEventList.size() < 3) {
					if ((lastCameraHash.equalsIgnoreCase(eventItem.cameraHash)) && timelineSelectedDate.getTime() <= eventItem.date.getTime()) {
						boolean isSameTine =   eventLocalListcontainsSameTimeStamp(eventItem, localEventList);
						if(!isSameTine){
							localEventList.add(eventItem);
						}
					}
				}

			}
			for (int i = 0; i < CommonMethods.eventSavedLis.size(); i++) {
				EventItem eventItem = CommonMethods.eventSavedLis.get(i);
				if (localEventList.size() < 3) {
					if ((lastCameraHash.equalsIgnoreCase(eventItem.cameraHash)) && timelineSelectedDate.getTime() >= eventItem.date.getTime()) {
						boolean isSameTine =   eventLocalListcontainsSameTimeStamp(eventItem, localEventList);
						if(!isSameTine){
							localEventList.add(eventItem);
						}
					}
				}

			}
			Log.e("savedEvent=>",lastCameraHash +"==>"+ localEventList.size());
		}
		return localEventList;
	}


	public ArrayList<EventItem> getEventByCameraHashReverseOrder(List<EdgeAnalyticFilterItem> edgeAnalyticFilterItems,List<EdgeAnalyticFilterItem> edgeAnalyticCloudAiFilterItems) {
		ArrayList<EventItem> localEventList = new ArrayList<>();
		if (CommonMethods.eventSavedLis.size() > 0) {
			// findClosestFromSaved sorts the shared saved list in place, so pos and every index
			// below refer to the sorted order.
			int pos = findClosestFromSaved(); //closest time of selected date
			// The three passes that start from pos accept only events at or after the selected
			// time. Only the second pass in the pos == 0 case takes earlier events.
			if(pos > 0){
				for(int i = pos; i >=0;i--){
					EventItem eventItem = CommonMethods.eventSavedLis.get(i);
					boolean isFiter = getFilterResult(eventItem,edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
					if(localEventList.size() < 3){
						if((eventItem.cameraHash.equalsIgnoreCase(lastCameraHash)) && timelineSelectedDate.getTime() <= eventItem.date.getTime()){
							boolean isSameTine =   eventLocalListcontainsSameTimeStamp(eventItem, localEventList);
							if(!isSameTine && isFiter){
								localEventList.add(eventItem);
							}
						}
					}
				}
			}
			if(pos > 0 && localEventList.size() < 3){
				for(int i =pos; i < CommonMethods.eventSavedLis.size(); i++){
					EventItem eventItem = CommonMethods.eventSavedLis.get(i);
					boolean isFiter = getFilterResult(eventItem,edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
					if(localEventList.size() < 3){
						if((eventItem.cameraHash.equalsIgnoreCase(lastCameraHash)) && timelineSelectedDate.getTime() <= eventItem.date.getTime()){
							boolean isSameTine =   eventLocalListcontainsSameTimeStamp(eventItem, localEventList);
							if(!isSameTine && isFiter){
								localEventList.add(eventItem);
							}
						}
					}
				}
			}
			if(pos == 0){
				for (int i = 0; i < CommonMethods.eventSavedLis.size(); i++) {
					EventItem eventItem = CommonMethods.eventSavedLis.get(i);
					boolean isFiter = getFilterResult(eventItem,edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
					if (localEventList.size() < 3) {
						if ((eventItem.cameraHash.equalsIgnoreCase(lastCameraHash)) && timelineSelectedDate.getTime() <= eventItem.date.getTime()) {
							boolean isSameTine =   eventLocalListcontainsSameTimeStamp(eventItem, localEventList);
							if(!isSameTine && isFiter){
								localEventList.add(eventItem);

							}
						}
					}

				}
				for (int i = 0; i < CommonMethods.eventSavedLis.size(); i++) {
					EventItem eventItem = CommonMethods.eventSavedLis.get(i);
					boolean isFiter = getFilterResult(eventItem,edgeAnalyticFilterItems,edgeAnalyticCloudAiFilterItems);
					if (localEventList.size() < 3) {
						if ((eventItem.cameraHash.equalsIgnoreCase(lastCameraHash)) && timelineSelectedDate.getTime() >= eventItem.date.getTime()) {
							boolean isSameTine =   eventLocalListcontainsSameTimeStamp(eventItem, localEventList);
							if(!isSameTine && isFiter){
								localEventList.add(eventItem);
							}
						}
					}

				}
			}
		}
		return localEventList;
	}

	public int findClosestFromSaved() {
		int position = 0;
		// This reorders CommonMethods.eventSavedLis for every other user of that list. The list
		// must not be empty, because index 0 is read next.
		sortEventWithDate1();
		long d = Math.abs(CommonMethods.eventSavedLis.get(0).date.getTime() - timelineSelectedDate.getTime());
		for (int c = 0; c < CommonMethods.eventSavedLis.size(); c++) {
			long diff = Math.abs(CommonMethods.eventSavedLis.get(c).date.getTime() - timelineSelectedDate.getTime());
			if (diff < d) {
				d = diff;
				position = c;

			}
		}
		return position;
	}

	public boolean getAnalyticFilter(EventItem item,List<EdgeAnalyticFilterItem> filterList){
		return item.containsEdgeCloudAiFilters(filterList);
	}

	public boolean getFilterResult(EventItem item, List<EdgeAnalyticFilterItem> edgeAnalyticFilterItems, List<EdgeAnalyticFilterItem> edgeAnalyticCloudAiFilterItems){
		boolean isAnalytic = item.containsEdgeAnalyticFilters(edgeAnalyticFilterItems);
		boolean isCloudAI = item.containsEdgeCloudAiFilters(edgeAnalyticCloudAiFilterItems);
		// An event passes when it matches either the edge analytic filters or the cloud AI
		// filters.
		if(isAnalytic || isCloudAI){
			return true;
		}else{
			return false;
		}
	}

	public boolean eventLocalListcontainsSameTimeStamp(EventItem eventItem, ArrayList<EventItem> localEventList) {
		boolean isSameTimeStamp = false;
		if(localEventList.size() > 0){
			for(int i =0;i < localEventList.size();i++){
				EventItem tempItem = localEventList.get(i);
				// As in containsSameTimeStamp, the camera check compares the given event with
				// lastCameraHash, not the listed item.
				if(eventItem.date.getTime() == tempItem.date.getTime() && eventItem.cameraHash.equalsIgnoreCase(lastCameraHash)){
					isSameTimeStamp = true;
				}
			}
		}
		return isSameTimeStamp;
	}

	public void sortEventWithDate() {
		Collections.sort(eventImageLocalList, new Comparator<EventItem>() {
			@Override
			public int compare(EventItem obj1, EventItem obj2) {

				// An event without a date compares equal to anything. Collections.sort is stable,
				// so such events keep their relative order.
				if (obj1.date != null && obj2.date != null) {
					return obj1.compareTo(obj2);
				}
				return 0;

			}
		});

	}

	public void sortEventWithDate1() {
		Collections.sort(CommonMethods.eventSavedLis, new Comparator<EventItem>() {
			@Override
			public int compare(EventItem obj1, EventItem obj2) {

				if (obj1.date != null && obj2.date != null) {
					return obj1.compareTo(obj2);
				}
				return 0;

			}
		});

	}






	/** Get a camera's capabilities and set them on the model appropriately
	 **/
	public void getCameraCapability(final Camera attributeCamera, final UpdateTimelineAfterApiCall updateTimelineAfterApiCall) {
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String cloudId = IdentityManager.getDeviceId(context);
		String hash = attributeCamera.getCameraSettings().getHash();
		RetrofitClient retrofitClient = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL());
		Call<ResponseBody> call = retrofitClient.getMyApi().getCameraCapability(hash, cloudId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.code() == 200) {
						String responseBody = response.body().string();

						JSONObject capabilityObject = new JSONObject(responseBody);
						// The flag is reset before parsing. handleCameraCapabilityObject sets it
						// back to true only after a "recording" section is handled, or after any
						// exception.
						allRequiredApiCalledstatus = false;
						MediaModel.this.handleCameraCapabilityObject(capabilityObject, attributeCamera,updateTimelineAfterApiCall);
					}
				} catch (IOException | JSONException e) {
					Log.e("cameraCapability=>", "exception=>" + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("cameraCapability=>", "error=>");

			}


		});
	}

	private void deleteMediaItem(final MediaItem mediaItem) {
		if (mediaItem != null) {
			if (mediaItem.cameraHash != null) {
				CameraMediaContainer mediaContainer = cameraMedia.get(mediaItem.cameraHash);

				if (mediaContainer != null) {
					removeMediaItemFromMediaContainer(mediaItem, mediaContainer);
				}
			}
		}
	}
	/** Apply a camera's capabilities response to its camera settings
	 **/

	public void handleCameraCapabilityObject(JSONObject capabilityObject, Camera attributeCamera, UpdateTimelineAfterApiCall updateTimelineAfterApiCall) {
		try {
			attributeCamera.getCameraSettings().setMdaSupport(false);
			JSONObject oldcapabilitiesObject = attributeCamera.getCameraSettings().getCapabilities();
			if(oldcapabilitiesObject == null){
				oldcapabilitiesObject = new JSONObject();
			}

			JSONObject newCapabilitiesObject = attributeCamera.getCameraSettings().getOldCapabilityObject(oldcapabilitiesObject, capabilityObject, attributeCamera.getCameraSettings());
			boolean audioSupport = false;
			attributeCamera.getCameraSettings().set_camera_position_supported(audioSupport);
			// The fisheye flag overrides the default of false set just above.
			if(capabilityObject.has("image")){
				JSONObject imageObje = capabilityObject.getJSONObject("image");
				boolean isFeeyeEnabled = imageObje.getBoolean("fisheye");
				attributeCamera.getCameraSettings().set_camera_position_supported(isFeeyeEnabled);
			}

			// getBoolean throws when "autoSetup" is missing. That lands in the catch below, which
			// still marks the required APIs as called.
			final boolean portraitMode = capabilityObject.getBoolean("autoSetup");

			attributeCamera.getCameraSettings().set_auto_config(portraitMode);
			attributeCamera.getCameraSettings().setAnalyticInCapabilityObject(newCapabilitiesObject);
			CameraSettings settings = attributeCamera.getCameraSettings();
			attributeCamera.setCameraSettings(settings);
			if (capabilityObject.has("recording")) {
				final JSONObject recordingObject = capabilityObject.getJSONObject("recording");
				JSONObject cloudeEventObject = new JSONObject();
				// An existing cloud_event attribute is kept as the base, so only capture_mode is
				// replaced.
				if(attributeCamera.getCameraSettings().getAttributes().containsKey("cloud_event")){
					FenvotorEvent fenvotorEventLocal = new FenvotorEvent((String) attributeCamera.getCameraSettings().getAttributes().get("cloud_event"));
					 cloudeEventObject = fenvotorEventLocal.toJSON();
				}
				if (recordingObject.has("captureFormats")) {
					final JSONArray jArray = recordingObject.getJSONArray("captureFormats");

					if (jArray.length() > 0) {
						// Only the first capture format is used. UNKNOWN is stored as VIDEO, and
						// all values are uppercased.
						String temp = jArray.getString(0);

						if (temp.equalsIgnoreCase("UNKNOWN")) {
							temp = "VIDEO";
						}
						temp = temp.toUpperCase();
						cloudeEventObject.put("capture_mode", temp);
					}
				}

				settings.set_cloud_event(cloudeEventObject);
				allRequiredApiCalledstatus = true;

			}

		} catch (Exception e) {
			allRequiredApiCalledstatus = true;
			Log.e("attributes=>", "error" + e.getMessage());
		}

	}

	/** Remove the media item from the media containers information. This function will only remove the provided mediaItem, other
	 * media objects that may be considered to represent the same unique mediaId will not be deleted. So if there are non-unique
	 * ids as the vod.mediaId implies it is unique in a group of cameras, but while deleting it may be better to consider all
	 * contained media objects, not just the one provided.
	 *
	 * @param mediaItem the media item to remove from the media model
	 * @param mediaContainer the media container for the media item's camera
	 */
	private void removeMediaItemFromMediaContainer(final MediaItem mediaItem, final CameraMediaContainer mediaContainer) {
		// A media item missing any of these fields is left in the model. The rawMedia key and
		// timeline key can't be built without them.
		if ((mediaItem == null) || (mediaItem.cameraHash == null) || (mediaItem.mediaId == null) || (mediaItem.date == null)) {
			return;
		}

		// Remove from the raw media items
		mediaContainer.rawMedia.remove(mediaItem.getTaggedMediaId());

		// Remove from the timeline items
		final long aTime = mediaItem.date.getTime();
		final ArrayList<MediaItem> courseMedia = mediaContainer.timeline.get(aTime);

		if (courseMedia != null) {
			int mediaIndex = -1;

			for (int index = 0; index < courseMedia.size(); index++) {
				final MediaItem indexMediaItem = courseMedia.get(index);

				if (Objects.equals(indexMediaItem.getTaggedMediaId(), mediaItem.getTaggedMediaId())) {
					mediaIndex = index;
					break;
				}
			}

			if (mediaIndex > -1) {
				if (courseMedia.size() > 1) {
					courseMedia.remove(mediaIndex);
				} else {
					// When the item is the last one at that time, the whole key is removed, so the
					// timeline never keeps an empty list.
					mediaContainer.timeline.remove(aTime); // Remove the only item in a timeline index list, so just remove the list on the time index;
				}
			}
		}
	}

	public void handleCameraRecordMode(JSONObject jsonObject, Camera attributeCamera, UpdateTimelineAfterApiCall updateTimelineAfterApiCall) {
		try {

			String selectedSegment = jsonObject.getString("recordMode");
			selectedRecordValue = selectedSegment.toUpperCase();
			Boolean enabled = jsonObject.getBoolean("recordEnabled");
			JSONObject jsonObjectNew = new JSONObject();
			// Starts from the stored cloud_event so fields not in this response are kept.
			if(attributeCamera.getCameraSettings().getAttributes().containsKey("cloud_event")){
				FenvotorEvent fenvotorEvent = new FenvotorEvent((String) attributeCamera.getCameraSettings().getAttributes().get("cloud_event"));
				jsonObjectNew = fenvotorEvent.toJSON();
			}

			jsonObjectNew.put("record_mode", selectedSegment.toUpperCase());
			jsonObjectNew.put("enabled", enabled);
			// The storage location is always CLOUD here, because this handler only serves the
			// "cloud" record mode request.
			jsonObjectNew.put("storage_location", "CLOUD");
			JSONObject qualityObject = null;
			if(jsonObject.has("quality") && !jsonObject.isNull("quality") ){
				qualityObject = jsonObject.getJSONObject("quality");
				JsonObject qualityJson = CommonMethods.returnJsonObject(qualityObject);
				sendQualityToServer(attributeCamera, qualityJson,0);
				attributeCamera.getCameraSettings().set_video_quality(qualityObject);
			}
			if(jsonObject.has("events") && !jsonObject.isNull("events")){
				JSONArray cloudEventArray = jsonObject.getJSONArray("events");
				JSONArray events = new JSONArray();
				if(cloudEventArray.length() > 0){
					for (int i = 0 ; i < cloudEventArray.length();i++){
						// Media triggers are uppercased to match the record mode values.
						String mediaTrigger = cloudEventArray.get(i).toString();
						events.put(mediaTrigger.toUpperCase());
					}
				}
				jsonObjectNew.put("media_triggers", events);
			}
			// The camera keeps the SD and NAS events its own SD and NAS responses have stored so
			// far. Those requests run concurrently with this one, so they may still be absent and
			// are then kept empty.
			JSONObject sdRecording = attributeCamera.getCameraSettings().getStoredEvent(Constant.KEY_SD_EVENT);
			JSONObject nasRecording = attributeCamera.getCameraSettings().getStoredEvent(Constant.KEY_NAS_EVENT);
			Log.e("storgeData=>","sd=>"+ sdRecording.toString()+ "\n nas=>"+nasRecording.toString());
			attributeCamera.getCameraSettings().set_camera_record_mode(selectedSegment.toUpperCase(),jsonObjectNew,sdRecording,nasRecording);
			attributeCamera.getCameraSettings().getCapabilities();
			boolean isCanZoom = attributeCamera.getCameraSettings().canZoom();
			boolean isPanTilt = attributeCamera.getCameraSettings().canPanTilt();

			updateTimelineAfterApiCall.timelineUpdate();




		} catch (Exception e) {
			Log.e("capabilityObject=>","exception=>"+ e.getMessage());
			updateTimelineAfterApiCall.timelineUpdate();
		}
		// Record mode counts as loaded even after a parse failure. The timeline callback runs on
		// both success and exception, but not when the HTTP call fails or returns a non-200 code.
		recordingApiStatus = true;
	}
	public void handleCameraTokenProperty(JSONObject capabilityObject, Camera attributeCamera) {
		try {
			String toke = "";
			String username = null;
			// A missing or null token is stored as "", while a missing username is stored as null.
			// Any exception leaves the settings partly updated.
			if(capabilityObject.has("token") && !capabilityObject.isNull("token")){
				toke = capabilityObject.getString("token");
			}

			attributeCamera.getCameraSettings().set_camera_token(toke);
			if(capabilityObject.has("username") && !capabilityObject.isNull("username")){
				username = capabilityObject.getString("username");
			}

			attributeCamera.getCameraSettings().set_camera_user(username);
			attributeCamera.getCameraSettings().setConnectionInfo(capabilityObject);

		}catch (Exception e){

		}



	}

	public void callAllRequiredApiForCamera(Camera attributeCamera, UpdateTimelineAfterApiCall updateTimelineAfterApiCall) {

		// The capability request goes out first. The rest are posted 100 ms later on the Handler
		// of the calling thread's Looper, so this must run on a Looper thread. The delay gives
		// capability a head start but does not order the responses.
		getCameraCapability(attributeCamera,updateTimelineAfterApiCall);
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ScheduleViewModel scheduleViewModel = new ScheduleViewModel(Model.getInstance().getScheduleModel());
				scheduleViewModel.getEventScheduleForCamera(attributeCamera);
				MediaModel.this.getImageProperty(attributeCamera);
				MediaModel.this.getCameraToken(attributeCamera);
				MediaModel.this.getMdAreas(attributeCamera);
				MediaModel.this.getCameraRecordingWithSd(attributeCamera);
				MediaModel.this.getCameraRecordingWithNas(attributeCamera);
				MediaModel.this.getCameraRecordModel(attributeCamera,updateTimelineAfterApiCall);

			}
		}, 100);
	}

	/**
	 * Posted 10 ms later on the calling thread's Looper. Capability and cloud record mode are not
	 * requested here, so isMediaModelLoaded can't become true from this call alone.
	 */
	public void callAllRequiredApiForHanwha(Camera attributeCamera) {

		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				MediaModel.this.getImageProperty(attributeCamera);
				MediaModel.this.getCameraToken(attributeCamera);
				MediaModel.this.getMdAreas(attributeCamera);
				MediaModel.this.getCameraRecordingWithSd(attributeCamera);
				MediaModel.this.getCameraRecordingWithNas(attributeCamera);

			}
		}, 10);
	}

	public void getImageProperty(Camera attributeCamera) {
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);
		String hash = attributeCamera.getCameraSettings().getHash();
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraImageProperty(hash, deviceId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.code() == 200) {
						String responseBody = response.body().string();
						final JSONObject imagesObject = new JSONObject(responseBody);
						MediaModel.this.handleCameraImageProperty(imagesObject, attributeCamera);
					}
				} catch (IOException | JSONException e) {
					Log.e("cameraCapability=>", "exception=>" + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("cameraCapability=>", "error=>");

			}


		});
		// Set right after queueing, before any response. handleCameraImageProperty sets it again
		// once one arrives.
		imageApiStatus = true;
	}

	public void handleCameraImageProperty(JSONObject jsonObject, Camera attributeCamera) {
		try {
			// onScreenDisplay is required. Without it, the image parameters are not stored, but
			// imageApiStatus is still set below.
			boolean onScreenDisplay = jsonObject.getBoolean("onScreenDisplay");
			attributeCamera.getCameraSettings().set_camera_osd(onScreenDisplay);
			attributeCamera.getCameraSettings().setImageApiParameter(jsonObject);
		} catch (Exception e) {

		}
		imageApiStatus = true;
	}

	public void getCameraRecordModel(Camera attributeCamera, UpdateTimelineAfterApiCall updateTimelineAfterApiCall) {
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);
		String hash = attributeCamera.getCameraSettings().getHash();
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraRecordModel(hash, "cloud", deviceId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.code() == 200) {
						String responseBody = response.body().string();
						final JSONObject imagesObject = new JSONObject(responseBody);
						MediaModel.this.handleCameraRecordMode(imagesObject, attributeCamera,updateTimelineAfterApiCall);
					}
				} catch (IOException | JSONException e) {
					Log.e("cameraCapability=>", "exception=>" + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("cameraCapability=>", "error=>");

			}


		});

	}

	public void getCameraRecordingWithNas(Camera attributeCamera) {
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);
		String hash = attributeCamera.getCameraSettings().getHash();
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraRecordModel(hash, "nas", deviceId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				try {
					if (response.code() == 200) {
						String responseBody = response.body().string();
						final JSONObject imagesObject = new JSONObject(responseBody);
						Log.e("storageObject=>","nas=>" +imagesObject.toString());
						nasEventJson = CommonMethods.nasEvent(imagesObject);
						attributeCamera.getCameraSettings().setNasEvent(nasEventJson);
						// The quality sent is read from the raw response, not from the nasEvent
						// result it was checked on.
						if(nasEventJson.has("quality") && !nasEventJson.isNull("quality")) {
							JSONObject qualityObject = imagesObject.getJSONObject("quality");
							JsonObject qualityJson = CommonMethods.returnJsonObject(qualityObject);
							sendQualityToServer(attributeCamera,qualityJson,2);
						}

					}
				} catch (IOException | JSONException e) {
					Log.e("storageObject=>","exception=>"+ e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("storageObject=>","error=>");

			}


		});
	}

	/** Get a camera's SD card recording settings and set them on the camera and the model
	 */
	public void getCameraRecordingWithSd(Camera attributeCamera) {
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);
		String hash = attributeCamera.getCameraSettings().getHash();
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraRecordModel(hash, "sd", deviceId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				try {
					if (response.code() == 200) {
						String responseBody = response.body().string();
						final JSONObject imagesObject = new JSONObject(responseBody);
						sdEventJson = CommonMethods.sdEvent(imagesObject);
						attributeCamera.getCameraSettings().setSdEvent(sdEventJson);
						if(sdEventJson.has("quality") && !sdEventJson.isNull("quality")) {
							JSONObject qualityObject = imagesObject.getJSONObject("quality");
							JsonObject qualityJson = CommonMethods.returnJsonObject(qualityObject);
							sendQualityToServer(attributeCamera,qualityJson,1);
						}


						Log.e("storageObject=>","sd=>" +imagesObject.toString());
					}
				} catch (IOException | JSONException e) {
					Log.e("storageObject=>","exception=>"+ e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("storageObject=>","error=>");

			}


		});
	}

	public void getCameraToken(Camera attributeCamera) {
		String authorizationKey = "Bearer " + IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);
		String hash = attributeCamera.getCameraSettings().getHash();
		Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraToken(hash, deviceId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.code() == 200) {
						String responseBody = response.body().string();
						JSONObject capabilityObject = new JSONObject(responseBody);
						MediaModel.this.handleCameraTokenProperty(capabilityObject, attributeCamera);
					}
				} catch (IOException | JSONException e) {
					Log.e("cameraCapability=>", "exception=>" + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("cameraCapability=>", "error=>");

			}


		});

		// Set right after queueing, before any response arrives.
		connectionApiStatus = true;
	}

	public void sendQualityToServer( Camera camera, JsonObject qualityObject, int type ) {
		// Unlike the other calls, the token is sent without the "Bearer " prefix, through the
		// second Retrofit instance.
		String authorizationKey =  IdentityManager.getAccessToken(context);
		String cloudId = IdentityManager.getDeviceId(context);
		String hash = camera.getCameraSettings().getHash();
		final CameraSettings cameraSettings = camera.getCameraSettings();
		Call<ResponseBody> call = RetrofitClient.getInstanceSecond(UtilsMethod.Companion.getBASE_URL()).getMyApi().sendQuality(hash, qualityObject,cloudId, authorizationKey);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.code() == 200) {
						String responseBody = response.body().string();
						if(responseBody != null){
							Log.e("qaulityStr=>",type +"=>"+responseBody);
							// Type 0 comes from the cloud record mode, 1 from SD and 2 from NAS.
							// Types 0 and 1 also write the SD quality. All three then fall through
							// to the NAS update below, and any other type stops before it. The quality
							// goes into this camera's own SD and NAS events, not the model-wide ones
							// of whichever camera replied last.
							JSONObject cameraSdEvent = cameraSettings.getStoredEvent(Constant.KEY_SD_EVENT);
							JSONObject cameraNasEvent = cameraSettings.getStoredEvent(Constant.KEY_NAS_EVENT);
							switch (type) {
								case 0:
									JSONObject cloudEvent = new JSONObject();
									if(camera.getCameraSettings().getAttributes().containsKey("cloud_event")){
										FenvotorEvent fenvotorEventLocal = new FenvotorEvent((String) camera.getCameraSettings().getAttributes().get("cloud_event"));
										cloudEvent = fenvotorEventLocal.toJSON();
										cloudEvent.put(Constant.KEY_QUALITY, responseBody);
										cameraSettings.setCloudEvent(cloudEvent);
									}
									cameraSdEvent.put(Constant.KEY_QUALITY, responseBody);
									cameraSettings.setSdEvent(cameraSdEvent);
									break;
								case 1:
									cameraSdEvent.put(Constant.KEY_QUALITY, responseBody);
									cameraSettings.setSdEvent(cameraSdEvent);
									break;
								case 2:
									break;
								default:
									return;

							}
							cameraNasEvent.put(Constant.KEY_QUALITY, responseBody);
							cameraSettings.setNasEvent(cameraNasEvent);
						}

					}
				} catch (IOException | JSONException e) {
					Log.e("MediaModel", "qualityException=>"+e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("MediaModel", "qualityResponseError=>");

			}


		});

	}

	public boolean getPlayBackStatus(){
		String playBackLimitedValue = model.getUserModel().getUser().getUserPermissionResponse().getType();
		boolean isPlayBackValue = false;
		// Only a "limited" permission type consults the playback flag. Every other type allows
		// playback.
		if(playBackLimitedValue.equalsIgnoreCase("limited")){
			isPlayBackValue = model.getUserModel().getUser().getUserPermissionResponse().getPlayback();
		}else{
			return true;
		}
		return isPlayBackValue;
	}
}
