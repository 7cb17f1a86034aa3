/*
 * View holder for one responding master's row. findView looks up every view once, builds three
 * rows of five star views and tags the choice box with this holder. setData fills in the name,
 * grade, type, skills, price, time and three ratings. It then shows whether this master is chosen.
 */
package com.bririvo.quickhelpclient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.MasterDetail;
import com.bririvo.quickhelpclient.model.MasterRespond;
import com.bririvo.quickhelpclient.model.Skill;
import com.example.baseprojct.interf.AbstractItem;

/**
 * 响应订单的师傅的一行。选择框和电话按钮的点击由布局的 android:onClick 交给
 * MasterRespondActivity.onClick：选择框的 tag 是本 holder，电话按钮的 tag 是师傅电话；
 * 只有选中的师傅才能拨打电话。
 */
public class ItemMasterRespond extends AbstractItem<MasterRespond> {
	/**
	 * Stars per rating row; showStars turns each score into 0 to STAR_MAX lit stars.
	 */
	private static final int STAR_MAX = 5;

	/**
	 * These fields are public so a click handler that gets this holder from the choice box tag can
	 * read the row's data and controls.
	 */
	public TextView mTxtChoice;
	public Button mBtnPhone;
	public MasterRespond mMasterRespond;

	private ImageView mImgHead;
	private ImageView mImgGrade;
	private TextView mTxtName;
	private TextView mTxtType;
	private TextView mTxtSkill;
	private TextView mTxtMakePrice;
	private TextView mTxtTime;
	private TextView[] mStarPrice, mStarTime, mStarPleased;

	@Override
	public void findView(View view) {
		mTxtChoice = (TextView) view.findViewById(R.id.item_master_respond_txt_choice);
		mBtnPhone = (Button) view.findViewById(R.id.item_master_respond_btn_phone);
		mImgHead = (ImageView) view.findViewById(R.id.item_master_respond_img_head);
		mImgGrade = (ImageView) view.findViewById(R.id.item_master_respond_img_grade);
		mTxtName = (TextView) view.findViewById(R.id.item_master_respond_txt_name);
		mTxtType = (TextView) view.findViewById(R.id.item_master_respond_txt_type);
		mTxtSkill = (TextView) view.findViewById(R.id.item_master_respond_txt_skill);
		mTxtMakePrice = (TextView) view.findViewById(R.id.item_master_respond_txt_make_price);
		mTxtTime = (TextView) view.findViewById(R.id.item_master_respond_txt_time);
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		mStarPrice = createStars(inflater, (LinearLayout) view.findViewById(R.id.item_master_respond_lly_server_price));
		mStarTime = createStars(inflater, (LinearLayout) view.findViewById(R.id.item_master_respond_lly_server_time));
		mStarPleased = createStars(inflater, (LinearLayout) view.findViewById(R.id.item_master_respond_lly_server_pleased));
		// Set only once, because the holder stays with its view; each bind replaces only
		// mMasterRespond.
		mTxtChoice.setTag(this);
	}

	@Override
	public void setData(MasterRespond data) {
		mMasterRespond = data;
		Common.loadImg(data.head_portrait, mImgHead);
		// The grade image depends on Integral, while the type text and its color both depend on
		// masterType.
		mImgGrade.setImageResource(MasterDetail.getMasterTypeImg(data.Integral));
		mTxtName.setText(data.masterName);
		mTxtType.setText(MasterDetail.getMasterType(data.masterType));
		mTxtType.setTextColor(mTxtType.getResources().getColor(MasterDetail.getMasterTypeColor(data.masterType)));
		StringBuilder skills = new StringBuilder();
		// A null skill list and an empty one both show the placeholder; names are joined with
		// single spaces, so [A, B] gives "A B".
		if (data.skilllist != null) {
			for (Skill skill : data.skilllist) {
				if (skills.length() > 0)
					skills.append(' ');
				skills.append(skill.skillName);
			}
		}
		mTxtSkill.setText(skills.length() == 0 ? "暂无" : skills.toString());
		mTxtMakePrice.setText(data.MakePrice + "元");
		mTxtTime.setText(data.MakeTime);
		showStars(mStarPrice, data.serverPrice);
		showStars(mStarTime, data.serverOntime);
		showStars(mStarPleased, data.serverPleased);

		// 选中的师傅：选择框显示已选择，电话可拨打
		mTxtChoice.setSelected(data.isChoice);
		mTxtChoice.setText(data.isChoice ? "已选择" : "选择");
		// The phone button is enabled only for the chosen master, and its tag is reset on every
		// bind, so the button always carries the number of the row now shown.
		mBtnPhone.setEnabled(data.isChoice);
		mBtnPhone.setTag(data.masterPhone);
	}

	/**
	 * Inflates STAR_MAX star views into the container and returns them in order. It runs once per
	 * container in findView; a second call would append five more.
	 */
	private TextView[] createStars(LayoutInflater inflater, LinearLayout layout) {
		TextView[] stars = new TextView[STAR_MAX];
		for (int i = 0; i < STAR_MAX; i++) {
			stars[i] = (TextView) inflater.inflate(R.layout.view_txt_start, layout, false);
			layout.addView(stars[i]);
		}
		return stars;
	}

	/** 评分四舍五入后点亮对应个数的星 */
	private void showStars(TextView[] stars, double score) {
		// For example, 3.5 rounds to 4 and lights stars 0 to 3, and 2.4 lights two. A score above
		// 5 lights all five; a negative one lights none.
		long lit = Math.round(score);
		for (int i = 0; i < STAR_MAX; i++) {
			stars[i].setSelected(i < lit);
		}
	}
}
