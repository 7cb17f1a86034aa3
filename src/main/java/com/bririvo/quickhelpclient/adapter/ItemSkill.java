/*
 * Binds a Skill to a single text row that shows only skillName, through the same view ID ItemCity
 * uses.
 */
package com.bririvo.quickhelpclient.adapter;

import android.view.View;
import android.widget.TextView;

import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.Skill;
import com.example.baseprojct.interf.AbstractItem;

/**
 * 技能（或完成时间）的一行
 */
public class ItemSkill extends AbstractItem<Skill> {
	private TextView mTxtSkill;

	@Override
	public void findView(View view) {
		mTxtSkill = (TextView) view.findViewById(R.id.item_skill_txt);
	}

	@Override
	public void setData(Skill data) {
		mTxtSkill.setText(data.skillName);
	}
}
