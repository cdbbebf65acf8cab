/*
 * Hosts a two-page settings pager, ServerSettingsFragment then WifiModeFragment, with one
 * indicator dot per page. onCreate builds the pages, hands them to PageFragmentAdapter and the
 * ViewPager, and adds the dots to pointsLayout. PagerLayoutListener and PagerPageListener receive
 * this activity and so can reach its pointsLayout, blackPoint and pageIndex fields.
 */
package com.belraren.android.mobileapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.PageFragmentAdapter;

public class AwesomePagerActivity extends AppCompatActivity {

  List pages;

  private Context context;
  private LayoutInflater inflater;
  
  private PageFragmentAdapter pagerAdapter;

  int pageIndex;
  LinearLayout pointsLayout;
  View blackPoint;

  androidx.fragment.app.FragmentManager fragmentHolder = null;
  
  private List createPages() {
    List pages = new ArrayList();

    inflater = getLayoutInflater();
    
    pages.add(ServerSettingsFragment.newInstance(context));
    pages.add(WifiModeFragment.newInstance(context));

    return pages;
  }
  
  /**
   * Writes an error-level entry only when logLimit is below 5; for example, counts 0 to 4 are
   * logged and 5 or more are dropped.
   */
  final void logLimited(String stringToLog, int logLimit) {
		if (logLimit < 5)
			Log.e(getClass().getSimpleName(), stringToLog);
	}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    //remove title
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_awesome_pager);
    overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
    
    // Must be set before createPages, which passes it to both fragment factories.
    context = this;
    
    pages = createPages();
    pagerAdapter = new PageFragmentAdapter(this.getSupportFragmentManager(), pages);
    
    ViewPager pageListView = (ViewPager) findViewById(R.id.viewpager);
    pageListView.setAdapter(pagerAdapter);

    this.pointsLayout = (LinearLayout) this.findViewById(R.id.ll_points);
    this.blackPoint = (View) this.findViewById(R.id.v_blackpoint);
    // Each dot is a 30x30 view and every dot after the first gets a left margin of 20, so with two
    // pages the second dot starts at 30 + 20 = 50 px.
    for (int i = 0; i < this.pages.size(); i++) {
        View point = new View(this.getApplicationContext());
        point.setBackgroundResource(R.drawable.radio_uncheck);
        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(30, 30);
        if (i != 0){
        	pointParams.leftMargin = 20;
        }
        point.setLayoutParams(pointParams);
        this.pointsLayout.addView(point,i);
    }
    pageListView.setCurrentItem(0);
   
    this.blackPoint.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this));
    pageListView.addOnPageChangeListener(new PagerPageListener(this));
  }

  
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}

}
