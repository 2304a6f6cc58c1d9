/*
 * Shows a single guide image in a ViewPager. The click handler opens WelcomeActivity and finishes
 * this activity.
 */
package com.example.si_aosclient_sys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.activity.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AbstractActivity {
	private GuideActivity guide;
	private ViewPager guidePager;
	private ImageView img1,img2,img3;
	private List<View> views;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guidePager = (ViewPager) findViewById(R.id.guide);
		guide = this;
		initPara();
	}
	
	/**
	 * Its public View-taking signature suits a view click handler. Calling finish means pressing
	 * back from WelcomeActivity does not return here.
	 */
	public void click(View view){
		Intent intent = new Intent(guide,WelcomeActivity.class);
		guide.startActivity(intent);
		finish();
	}
	private void initPara(){
		// Only one page is added, so the page-change callbacks below have nothing to react to.
		views = new ArrayList<>();
		img1 = new ImageView(guide);
		img1.setImageResource(R.drawable.page1);
		views.add(img1);
		
		guidePager.setAdapter(new GuidePagerAdapter(guide,views));
		guidePager.setCurrentItem(0);
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {}
		});
	}
}
