/*
 * Shows a mixed list of group-title rows and subscription rows, choosing a layout per row from
 * each item's getType() value and reusing row views through holders kept in the view tag.
 * Subscription rows show order details, the first non-empty of three images and a recording-length
 * label. Tapping that label plays the row's downloaded audio file through one MediaPlayer shared
 * by the whole adapter. Starting a new clip releases the previous player and unselects the label
 * that was playing. mIntNowPlayingIndex and mTxtLastAudion carry that playing state across rows,
 * and stopMeadiaPlayer releases the player from outside.
 */
package com.bririvo.quickhelpclient.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.Group;
import com.bririvo.quickhelpclient.model.InterfaceGroup;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.bririvo.quickhelpclient.util.UtilQuickHelp;
import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.interf.MyCallBack;
import com.example.baseprojct.util.UtilDate;
import com.example.baseprojct.util.UtilLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

public class SubsrcibeAdapter extends BaseAdapter {
	/**
	 * Mixed list of Group titles and Subscribe items; every item must report one of the two types,
	 * because getView casts each item by its type.
	 */
	private List<InterfaceGroup> mListSubsrible;
	private LayoutInflater mInflater;
	private MediaPlayer mPlayer;
	/**
	 * Position of the row whose audio was last started; it starts at 0 and is compared with the
	 * clicked label's tag so a second tap can stop playback.
	 */
	private int mIntNowPlayingIndex;
	/**
	 * Label of the clip last started, kept across rows so that starting a clip in another row can
	 * clear its selected look.
	 */
	private TextView mTxtLastAudion;

	public SubsrcibeAdapter(Context context, List<InterfaceGroup> listSubsrible) {
		mInflater = LayoutInflater.from(context);
		mListSubsrible = listSubsrible;

	}

	@Override
	public int getCount() {
		return mListSubsrible.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		InterfaceGroup item = mListSubsrible.get(position);
		return item.getType();
	}

	/**
	 * Must cover every getType value: item types 0 and 1 fit in a count of 2, and ListView
	 * requires each view type to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * ListView only passes back recycled views from rows of the same view type, so the tag cast
	 * always matches the layout inflated for that type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemGroup groupTitle = null;
		ItemSubscribe subscribeItem = null;
		int type = getItemViewType(position);

		if (type == InterfaceGroup.GROUP_TYPE_TITLE) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_group, null);
				groupTitle = new ItemGroup();
				groupTitle.findView(convertView);
			} else {
				groupTitle = (ItemGroup) convertView.getTag();
			}
			groupTitle.setData((Group) mListSubsrible.get(position));
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_order, null);
				subscribeItem = new ItemSubscribe();
				subscribeItem.findView(convertView);
			} else {
				subscribeItem = (ItemSubscribe) convertView.getTag();
			}
			subscribeItem.setData((Subscribe) mListSubsrible.get(position));
		}
		return convertView;
	}

	/**
	 * Holder for a title row; findView stores it as the view's tag so getView can get it back from
	 * a recycled view.
	 */
	class ItemGroup extends AbstractItem<Group> {
		private TextView mTxtGroupName;

		@Override
		public void findView(View view) {
			view.setTag(this);
			mTxtGroupName = (TextView) view.findViewById(R.id.item_title_txt_title);
		}

		@Override
		public void setData(Group obj) {
			mTxtGroupName.setText(obj.groupName);
			UtilLog.log("position", obj.groupName);
		}

	}

	/**
	 * Holder for a subscription row. mFile holds the audio file downloaded for the row currently
	 * bound (mSubscribe).
	 */
	class ItemSubscribe extends AbstractItem<Subscribe> {
		private Subscribe mSubscribe;
		private ImageView mImg;
		private TextView mTxtType;
		private TextView mTxtPublishTime;
		private TextView mTxtEndTime;
		private TextView mTxtAddress;
		private TextView mTxtPeople;
		private TextView mTxtDescrible;
		private TextView mTxtAudion;
		private TextView mTxtStatus;
		private File mFile;

		@Override
		public void findView(View view) {
			view.setTag(this);
			mImg = (ImageView) view.findViewById(R.id.item_order_img);
			mTxtType = (TextView) view.findViewById(R.id.item_order_txt_type);
			mTxtPublishTime = (TextView) view.findViewById(R.id.item_order_txt_hint_publish_time);
			mTxtEndTime = (TextView) view.findViewById(R.id.item_order_txt_time);
			mTxtAddress = (TextView) view.findViewById(R.id.item_order_txt_address);
			mTxtPeople = (TextView) view.findViewById(R.id.item_order_txt_people);
			mTxtDescrible = (TextView) view.findViewById(R.id.item_order_txt_describe);
			mTxtAudion = (TextView) view.findViewById(R.id.item_order_txt_audion);
			mTxtStatus = (TextView) view.findViewById(R.id.item_order_txt_status);
			mTxtAudion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the item's list index, set in setData.
					int position = (Integer) v.getTag();
					// Until the download callback supplies a file, a tap does nothing.
					if (mFile != null) {
						boolean isPlaying = false;
						// isPlaying() throws on a null player or on one already released; the
						// catch leaves isPlaying false, so a new player is created.
						try {
							isPlaying = mPlayer.isPlaying();
						} catch (Exception e) {
							
						}
						// Tapping the label of the row that is playing stops it: the player is
						// released and the label is unselected.
						if (position == mIntNowPlayingIndex && mPlayer != null && isPlaying) {
							mPlayer.release();
							mTxtAudion.setSelected(false);
							return;
						}
						mIntNowPlayingIndex = position;
						// Any older player is released first so only one clip plays, and the label
						// of that older clip is unselected.
						if (mPlayer != null) {
							mPlayer.release();
							if(mTxtLastAudion!=null){
								mTxtLastAudion.setSelected(false);
							}
						}
						mPlayer = new MediaPlayer();
						// When the clip ends by itself, the label goes back to unselected.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mTxtAudion.setSelected(false);
								
							}
						});
						try {
							mPlayer.setDataSource(mFile.getPath());
							// prepare() loads the local file synchronously before start(); an
							// IOException leaves the label unselected and mTxtLastAudion
							// unchanged.
							mPlayer.prepare();
							mPlayer.start();
							mTxtLastAudion=mTxtAudion;
							mTxtAudion.setSelected(true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		
		@Override
		public void setData(final Subscribe obj) {
			try {
				mSubscribe = obj;
				// Reset before binding so a reused row never plays the previous item's audio while
				// the new download is pending.
				mFile = null;
				mTxtType.setText(obj.skillName);
				mTxtEndTime.setText(obj.EndTime);
				mTxtAddress.setText(obj.Address);
				// Shows username when it is non-empty and otherwise falls back to publishUserId.
				if (!"".equals(obj.username) || !"".equals(obj.clientName)) {
					if (obj.username == null || obj.username.length() == 0) {
						mTxtPeople.setText(obj.publishUserId);
					} else {
						mTxtPeople.setText(obj.username);
					}
				} else {
					mTxtPeople.setText(obj.publishUserId);
				}
				mTxtDescrible.setText(obj.describe);
				// The click handler reads this tag as the row's position.
				mTxtAudion.setTag(mListSubsrible.indexOf(obj));

				mTxtPublishTime.setText(UtilDate.strDateToDate(obj.publishTime));
				mTxtStatus.setText(obj.getStatusStr());

				// The first non-empty image field wins: with SubscribeImg1 empty and SubscribeImg2
				// set, SubscribeImg2 is loaded; with all three empty, the no_pic placeholder is
				// shown.
				if (obj.SubscribeImg1 != null && obj.SubscribeImg1.length() != 0) {
					Common.loadImg(obj.SubscribeImg1, mImg);
				} else if (obj.SubscribeImg2 != null && obj.SubscribeImg2.length() != 0) {
					Common.loadImg(obj.SubscribeImg2, mImg);
				} else if (obj.SubscribeImg3 != null && obj.SubscribeImg3.length() != 0) {
					Common.loadImg(obj.SubscribeImg3, mImg);
				} else {
					mImg.setImageResource(R.drawable.no_pic);
				}

				// A recording time of 12 shows as 12'' on a visible label; zero or less hides the
				// label, which leaves nothing to tap.
				if (obj.Recordingtime > 0) {
					if (mTxtAudion.getVisibility() != View.VISIBLE) {
						mTxtAudion.setVisibility(View.VISIBLE);
					}
					mTxtAudion.setText(obj.Recordingtime + "''");
				} else {
					if (mTxtAudion.getVisibility() != View.GONE) {
						mTxtAudion.setVisibility(View.GONE);
					}
				}
				// The file arrives through the callback. Until it does, clicks find no file; a late
				// file for an item the row no longer shows is dropped.
				UtilQuickHelp.downAacFile(obj.recording, new MyCallBack<File>() {

					@Override
					public Object callBack(File file) {
						if (mSubscribe == obj)
							mFile = file;
						return null;
					}
				});
				// Clears any selected look the reused view may carry from a row that was playing.
				mTxtAudion.setSelected(false);
			} catch (Exception e) {
				e.printStackTrace();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(baos));
				UtilLog.log("map", baos.toString());
			}
		}

	}

	/**
	 * Releases the shared player if one exists; mPlayer still points to it, and the click
	 * handler's caught isPlaying() check then counts it as not playing.
	 */
	public void stopMeadiaPlayer() {
		if (mPlayer != null) {
			mPlayer.release();
		}
	}
}
